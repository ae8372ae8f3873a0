/*
 * Lets the user take or pick one image, shows it, and sends its file path and pixel size on to the
 * tagging screen. useDialogselect launches the camera or gallery with a request code.
 * onActivityResult either passes the photo to a crop step or starts a background thread that
 * decodes a file into currentbitmap, records currentFileName and posts message 15. The handler
 * then switches between the capture placeholder (pai1) and the image with its delete button, and
 * places that button. TagEvent posts from EventBus either finish this screen or clear isClickTag.
 */
package com.drabero.client.activity.teacher;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.event.TagEvent;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.client.utils.ServiceConfigManager;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.view.PromptDialog;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.norvelin.core.scaleview.ScaleButton;
import com.norvelin.core.scaleview.ScaleImageView;
import com.norvelin.core.scaleview.ScaleRelativeLayout;
import com.norvelin.core.scaleview.ScaleTextView;
import com.norvelin.utils.ThreadUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TeacherMainProblemActivity extends BaseActivity {
	public static final String INFO = "content";
	public static final String IMAGEPATH = "imgpath";
	ScaleButton takePhotoButton = null;
	ScaleButton pickPhotoButton = null;
	ScaleImageView image_default, image_it, image_delete;
	ScaleRelativeLayout l4;
	private Bitmap currentbitmap;
	int screenWidth, screenHeight;
	ScaleRelativeLayout pai1;
	/**
	 * Pixel inset of the delete button from the image's right edge; the default 20 is replaced by
	 * 18dp in onCreate.
	 */
	int imagetop = 20;
	/**
	 * photoFileName is the shared target for camera output, gallery output and re-encoded gallery
	 * bitmaps, so each new pick overwrites the previous file.
	 */
	String photoFileName = "a.jpg";// 拍摄原图
	/**
	 * Until a decode thread sets it to photoFileName or croppedFileName, the next button looks for
	 * a file named "a1".
	 */
	String currentFileName = "a1";// 当前展示图
	String croppedFileName = "a3.jpg";// 裁剪图
	ScaleTextView tv_num;
	Dialog dialog;
	ScaleButton cannel;
	/**
	 * Static, so the value is shared by all instances; each onCreate recomputes it from the
	 * preference and the manufacturer check.
	 */
	private static boolean iscrop;// 设备是否支持裁剪功能
	/**
	 * True from the moment the tag screen is started; onPause then skips the slide-down exit
	 * animation. A request-12 result or a non-closing TagEvent resets it.
	 */
	boolean isClickTag = false;// 是否跳转下一页

	String useridOther;

	private boolean flag = true;

	// 取消
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the positive button logs ask_step_4 and finishes; the negative button just lets
			// the dialog close.
			AlertDialog.Builder builder = new AlertDialog.Builder(TeacherMainProblemActivity.this).setTitle("确认取消吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					StatUtil.onEvent(TeacherMainProblemActivity.this, "ask_step_4");
					finish();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}
			}).show();
		}
	};

	// 标记
	public View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// imgpath stays empty unless the file exists on disk.
			File file = new File(ImageUtils.getSDPath(TeacherMainProblemActivity.this) + currentFileName);
			String imgpath = "";
			if (file.exists()) {
				imgpath = ImageUtils.getSDPath(TeacherMainProblemActivity.this) + currentFileName;
			}
			// A visible placeholder also counts as no image, because deleting an image hides it
			// and recycles the bitmap but leaves its file on disk.
			if (imgpath == null || imgpath.equals("") || pai1.getVisibility() == View.VISIBLE) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "图片不能为空");
			} else {
				isClickTag = true;
				Intent intent = new Intent(TeacherMainProblemActivity.this, TeacherProbleamTagActivity.class);
				if (pai1.getVisibility() != View.VISIBLE) {
					// The width and height come from the file's header via getWH, not from
					// currentbitmap, so they describe the image as stored.
					intent.putExtra("imgpath", imgpath);
					int[] wh = getWH(ImageUtils.getSDPath(TeacherMainProblemActivity.this) + currentFileName);
					if (wh != null) {
						intent.putExtra("imgw", wh[0]);
						intent.putExtra("imgh", wh[1]);
					}
				} else {
					intent.putExtra("imgpath", "");
					intent.putExtra("imgw", 0);
					intent.putExtra("imgh", 0);
				}
				// other_user_id is forwarded only when it was received and is non-empty.
				if (useridOther != null && !"".equals(useridOther)) {
					intent.putExtra("other_user_id", useridOther);
				}

				StatUtil.onEvent(TeacherMainProblemActivity.this, "ask_step_3");
				startActivity(intent);

				// isClickTag was set above, so the onPause that follows keeps this slide-left
				// animation.
				overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);

			}
		}
	};
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every decode thread posts 15 after setting currentbitmap; a null or recycled bitmap
			// means decoding failed, so the placeholder is shown again.
			if (msg.what == 15) {
				if (currentbitmap == null || currentbitmap.isRecycled()) {
					pai1.setVisibility(View.VISIBLE);
					image_it.setVisibility(View.GONE);
					image_delete.setVisibility(View.GONE);
				} else {
					pai1.setVisibility(View.GONE);
					image_it.setVisibility(View.VISIBLE);
					image_delete.setVisibility(View.VISIBLE);
				}

				int[] location = new int[2];
				l4.getLocationOnScreen(location);
				// The available area is the full screen width by the height from l4's top edge to
				// the bottom of the screen.
				int nw = screenWidth;
				int nh = screenHeight - location[1];
				if (currentbitmap != null && currentbitmap instanceof Bitmap) {
					// suan yields the displayed width and height, or null, in which case the
					// delete button is left where it was.
					int[] wh = ImageUtils.suan(image_it, currentbitmap, nw, nh, true, 0, 0, true);
					if (wh != null) {
						int w = wh[0];
						int h = wh[1];

						int left = 0, top = 0;
						// Wide images are treated as starting at the left edge; tall ones as
						// centred. Example: nw=1080, nh=1500, imagetop=54; w=1080, h=720 gives
						// left=1026, top=390; w=600, h=900 gives top=300, left=240+600-54=786.
						if (w >= h) {
							left = w - imagetop;
							top = (nh - h) / 2;
						} else {
							top = (nh - h) / 2;
							left = (nw - w) / 2 + w - imagetop;
						}
						// image_delete
						RelativeLayout.LayoutParams l = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						l.leftMargin = left;
						l.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						l.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						l.topMargin = top;
						image_delete.setLayoutParams(l);
						image_delete.setBackgroundResource(R.drawable.my_selectun);
					}
				}

				// The loading dialog cannot be cancelled by the user, so this is where it is
				// closed once decoding has finished, whether or not a bitmap was produced.
				if (weixinDialog != null && weixinDialog.isShowing()) {
					weixinDialog.cancel();
				}
			}
			// flag is reset on every message, not only on 15.
			flag = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 无标题

		setContentView(R.layout.teacher_problem_layout);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 软键盘默认隐藏，弹出时调整布局
		useridOther = getIntent().getStringExtra("other_user_id");

		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// These raw pixel sizes bound the image area computed in the handler.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		// Must be paired with the unregister in onDestroy; registration is what delivers TagEvent
		// to onEventMainThread.
		EventBus.getDefault().register(this);

		// Wires cancelListener and nextListener into the header built by the base class.
		initHander(false, "取消", 0, cancelListener, "上传作品", 0, null, "下一步", getResources().getColor(R.color.titlecolor), nextListener);

		image_it = (ScaleImageView) findViewById(R.id.image_it);
		image_it.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		image_delete = (ScaleImageView) findViewById(R.id.image_delete);
		tv_num = (ScaleTextView) findViewById(R.id.num_text);
		image_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After confirming, the image is hidden, its bitmap recycled and the chooser
				// reopened; the file on disk stays.
				AlertDialog.Builder builder = new AlertDialog.Builder(TeacherMainProblemActivity.this).setTitle("是否删除该图片？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 展示拍摄按钮
						pai1.setVisibility(View.VISIBLE);
						image_it.setVisibility(View.GONE);
						image_delete.setVisibility(View.GONE);

						image_it.destroyDrawingCache();

						// The field is nulled after recycling so the handler and onDestroy treat
						// it as absent.
						if (currentbitmap != null && !currentbitmap.isRecycled()) {
							currentbitmap.recycle();
							currentbitmap = null;
						}

						useDialogselect();
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).show();
			}
		});

		l4 = (ScaleRelativeLayout) findViewById(R.id.l4);
		pai1 = (ScaleRelativeLayout) findViewById(R.id.pai1);
		pai1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				useDialogselect();
			}
		});

		imagetop = Commons.dip2px(this, 18);

		// A stored value of 2 disables cropping; any other value, including the default 1, enables
		// it.
		if (SharedPreferencesUtil.getInt("runtime", "image", 1) == 2) {
			iscrop = false;
		} else {
			iscrop = true;
		}

		// 设备兼容性处理
		if (GlobalConstants.PhoneManufacturer != null && !GlobalConstants.PhoneManufacturer.equals("") && GlobalConstants.PhoneManufacturer.equals("H30_L01")) {
			iscrop = false;
		}
		ServiceConfigManager cm = ServiceConfigManager.getInstanse(this);
		// The camera permission prompt appears only for usertype 1, and only when
		// ServiceConfigManager reports the first launch.
		if (GlobalConstants.usertype == 1 && cm.isFirstLauncheProblemActivity()) {
			PromptDialog mDialog = new PromptDialog(this, "亲~为了功能的【正常使用】，记得【允许】美术宝访问您的摄像头等设备哦~");
			mDialog.show();

		}
		System.out.println("TeacherMainProblemActivity-------useDialogselect--------");
		// The chooser opens straight away, so the user lands on the camera or gallery choice.
		useDialogselect();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Recycles the bitmap still on display; the delete path already recycled and nulled it
		// otherwise.
		if (currentbitmap != null && !currentbitmap.isRecycled())
			currentbitmap.recycle();
		super.onDestroy();
	}

	/**
	 * Rotates about the centre into a new filtered bitmap and recycles the source on success; a
	 * 90° turn of 400x300 yields 300x400. On OutOfMemoryError it returns null and the source is
	 * left untouched.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			if (bm != null)
				bm.recycle();
		} catch (OutOfMemoryError e) {
		}
		return bitmap;
	}

	/**
	 * Null becomes ""; otherwise line breaks become spaces and the ends are trimmed, so "a\r\nb "
	 * becomes "a  b".
	 */
	public String handlerS(String s) {
		return s == null ? "" : replaceBlank(s).trim();
	}

	/**
	 * 将回车、换行替换为空格
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			// Each \r and each \n is replaced separately, so \r\n yields two spaces.
			Pattern p = Pattern.compile("\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll(" ");
		}
		return dest;
	}

	/**
	 * A bounds-only decode reads the size without allocating pixels; Android reports -1 for both
	 * values when the file cannot be decoded.
	 */
	private int[] getWH(String imagepath) {
		// 首先，设置inJustDecodeBounds=true，这样decode函数返回空，但是options将返回实际的图像尺寸参数。
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagepath, options);
		int[] wh = { options.outWidth, options.outHeight };
		return wh;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result closes the chooser dialog, since onActivityResult runs once the picker or
		// camera has returned.
		if (dialog != null) {
			dialog.cancel();
		}
		Uri imageUri;
		// Code 10 is the camera path used when cropping is on: the photo is handed to the system
		// crop activity, which writes croppedFileName and returns code 14.
		if (requestCode == 10 && resultCode == RESULT_OK) {
			// 拍照剪切
			imageUri = Uri.fromFile(new File(ImageUtils.getSDPath(this), photoFileName));
			Uri imageUri2 = Uri.fromFile(new File(ImageUtils.getSDPath(this), croppedFileName));
			Intent intent2 = new Intent("com.android.camera.action.CROP");
			intent2.setDataAndType(imageUri, "image/*");
			if (iscrop) {
				intent2.putExtra("crop", "true");
			}
			intent2.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri2);
			startActivityForResult(intent2, 14);
		} else if (requestCode == 11 && resultCode == RESULT_OK) {
			imageUri = null;
			if (data != null) {
				imageUri = data.getData();
			}
			weixinDialogInit();

			// The background thread sets currentbitmap and currentFileName, then posts 15 so the
			// view changes happen on the main thread in handler.
			ThreadUtils.startRunInThread(new Runnable() {
				@Override
				public void run() {
					Bitmap bit = ImageUtils.imageOptimize(ImageUtils.getSDPath(TeacherMainProblemActivity.this) + photoFileName);
					currentbitmap = bit;
					currentFileName = photoFileName;
					Message m = handler.obtainMessage();
					m.what = 15;
					handler.sendMessage(m);
				}
			});

		} else if (requestCode == 13 && resultCode == RESULT_OK) {
			// 从相册选取
			imageUri = null;
			if (data != null) {
				imageUri = data.getData();
			}
			weixinDialogInit();
			final Uri uri = imageUri;
			ThreadUtils.startRunInThread(new Runnable() {
				@Override
				public void run() {
					Bitmap b = null;
					if (uri != null) {
						b = getBitmapFromUri(uri);
					}
					Bitmap bit = null;
					if (b != null) {
						ImageUtils.dumpBitmap(b, ImageUtils.getSDPath(TeacherMainProblemActivity.this) + photoFileName, 100);
						bit = ImageUtils.imageOptimize(ImageUtils.getSDPath(TeacherMainProblemActivity.this) + photoFileName);
					}
					currentbitmap = bit;
					currentFileName = photoFileName;
					Message m = handler.obtainMessage();
					m.what = 15;
					handler.sendMessage(m);
				}
			});
		} else if (requestCode == 14 && resultCode == RESULT_OK) {
			imageUri = null;

			if (data != null) {
				imageUri = data.getData();
			}
			weixinDialogInit();

			ThreadUtils.startRunInThread(new Runnable() {
				@Override
				public void run() {
					Bitmap bit = ImageUtils.imageOptimize(ImageUtils.getSDPath(TeacherMainProblemActivity.this) + croppedFileName);
					currentbitmap = bit;
					currentFileName = croppedFileName;
					Message m = handler.obtainMessage();
					m.what = 15;
					handler.sendMessage(m);

				}
			});

		} else if (requestCode == 12 && resultCode == RESULT_OK) {
			isClickTag = false;
		}
	}

	/**
	 * A reported 90, 180 or 270 degrees is undone by rotating the same amount negatively; 0 or any
	 * other value returns bit as given.
	 */
	private Bitmap handlerDegree(String name, Bitmap bit) {
		int dree = ImageUtils.readPictureDegree(name);
		if (dree != 0) {
			if (dree == 90) {
				bit = ImageUtils.adjustPhotoRotation(bit, -90);
			} else if (dree == 180) {
				bit = ImageUtils.adjustPhotoRotation(bit, -180);
			} else if (dree == 270) {
				bit = ImageUtils.adjustPhotoRotation(bit, -270);
			}
		}
		return bit;
	}

	/**
	 * Any exception while loading is printed and yields null, which the caller treats as a failed
	 * pick.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Builds a fresh chooser dialog on each call and stores it in the dialog field, which
	 * onActivityResult and the cancel button close. It logs ask_step_2. Camera uses request code
	 * 10 with cropping on and 11 without; gallery uses 11 with cropping and 13 without; both
	 * target photoFileName.
	 */
	private void useDialogselect() {
		StatUtil.onEvent(this, "ask_step_2");
		dialog = new Dialog(this);
		android.view.WindowManager.LayoutParams lpp = dialog.getWindow().getAttributes();
		lpp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		lpp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		// Requested before setContentView below, as Android requires.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_problem_select, null);
		takePhotoButton = (ScaleButton) rootView.findViewById(R.id.b);
		pickPhotoButton = (ScaleButton) rootView.findViewById(R.id.b1);
		cannel = (ScaleButton) rootView.findViewById(R.id.cannel);
		cannel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		pickPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri imageUri = Uri.fromFile(new File(ImageUtils.getSDPath(TeacherMainProblemActivity.this), photoFileName));
				Intent intent1 = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				if (iscrop) {
					intent1.putExtra("crop", "true");
				}
				intent1.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent1.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent1, iscrop ? 11 : 13);
				dialog.dismiss();
			}
		});
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri imageUri = Uri.fromFile(new File(ImageUtils.getSDPath(TeacherMainProblemActivity.this), photoFileName));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, iscrop ? 10 : 11);
				dialog.dismiss();
			}
		});

		dialog.setContentView(rootView);
		dialog.show();
	}

	/**
	 * Shows the bitmap in a borderless dialog placed at the screen position calcPopupXY computes
	 * relative to image; a null bitmap shows nothing.
	 */
	private void useDialog(ImageView image, Bitmap bitmap) {
		if (bitmap != null) {
			ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_problem_imageshow, null);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView vimg = (ImageView) rootView.findViewById(R.id.vimg);
			vimg.setImageBitmap(bitmap);
			Dialog dialog = new Dialog(this);
			android.view.WindowManager.LayoutParams lpp = dialog.getWindow().getAttributes();
			lpp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lpp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(rootView);
			int[] XY = ImageUtils.calcPopupXY(rootView, image);
			dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
			// x and y are offsets from the top-left corner because gravity is LEFT|TOP.
			lpp.x = XY[0];
			lpp.y = XY[1];

			dialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
		// The slide-down exit animation applies unless the user is moving on to the tag screen.
		if (!isClickTag) {
			overridePendingTransition(R.anim.activity_out_fixed, R.anim.activity_out_slide_down);
		}
	}

	/**
	 * A closing TagEvent ends this screen too; any other TagEvent means the user came back, so a
	 * later pause animates normally.
	 */
	public void onEventMainThread(TagEvent event) {
		if (event.isColsed) {
			finish();
		} else {
			isClickTag = false;
		}
	}

	/**
	 * Each call creates a new loading dialog and replaces the weixinDialog reference; it cannot be
	 * dismissed by touch or the back key.
	 */
	public void weixinDialogInit() {
		weixinDialog = new WeiXinLoadingDialog(this);
		weixinDialog.setCanceledOnTouchOutside(false);
		weixinDialog.setCancelable(false);
		weixinDialog.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}

}
