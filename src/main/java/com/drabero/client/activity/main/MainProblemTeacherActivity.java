/*
 * Lets a user write a post of up to 140 characters, attach photos and publish it to a class feed
 * or a public square. onCreate reads the intent extras, resets the shared Bimp selection and
 * temporary image files, and wires the title buttons, the visibility switch, the photo grid and
 * the character counter. The confirm button checks the input. Text-only posts go straight to
 * question. With photos, each path in Bimp.realpaths goes through handlerRequest; the results are
 * collected in imageUrlmodels and registered by uploadImage, whose image ids are then passed to
 * question. The fields slide, tag, isCancelRequest, isuploadimg and uploadnum link these
 * asynchronous steps, and showDialog lets the user abort while the loading dialog is showing.
 */
package com.drabero.client.activity.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.alibaba.fastjson.JSON;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseImageActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.activity.image.PhotoWallTeacherAdapter;
import com.drabero.client.bean.serverRetObj.QuestionResult;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoResult;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoTeacherResult;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.client.event.DeletePostEvent;
import com.drabero.client.event.Event_RefreshMaincollege;
import com.drabero.client.event.PublishEvent;
import com.drabero.client.event.TagEvent;
import com.drabero.client.interfaces.TeacherUploadInter;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.Logger;
import com.drabero.client.utils.ServiceConfigManager;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.UploadUtils;
import com.drabero.client.view.PromptDialog;
import com.drabero.client.view.SlideSwitch;
import com.drabero.client.widget.SelectTagPopupWindow;
import com.drabero.client.widget.WeiXinLoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.photos.Bimp;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.norvelin.core.scaleview.ScaleButton;
import com.norvelin.core.scaleview.ScaleImageView;
import com.norvelin.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class MainProblemTeacherActivity extends BaseImageActivity {

	/**
	 * Intent extra keys. onCreate reads the same names as string literals, so renaming a constant
	 * here does not change which extra is read.
	 */
	public static final String IFFINISH = "iffinish";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final String INFO = "content";
	public static final String NEWCLASSID = "newclassid";
	public static final String NEWSCHOOLID = "newschoolid";
	public static final String USENEW = "usenew";

	private static int COREPOOLSIZE = 10;

	private static int MAXIMUMPOOLSIZE = 64;

	private static int KEEPALIVETIME = 1;

	/**
	 * Shared by all instances and used for the blocking, non-qiniu storage uploads. The work queue
	 * is an unbounded LinkedBlockingQueue, so ThreadPoolExecutor only adds threads up to the core
	 * size of 10, and the maximum of 64 is never reached.
	 */
	public static ThreadPoolExecutor executor = new ThreadPoolExecutor(COREPOOLSIZE, MAXIMUMPOOLSIZE, KEEPALIVETIME, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>());

	/**
	 * Set in onCreate from the "runtime"/"image" preference: the value 2 gives false and any other
	 * value gives true. A PhoneManufacturer of "H30_L01" then forces it to false.
	 */
	private static boolean iscrop = false;

	PhotoWallTeacherAdapter adapter;

	String useridOther;

	AQuery aq;

	GridView photo_wall;

	EditText input;
	ScaleImageView xuan;

	ScaleImageView image_default;

	ScaleButton cannel;

	ScaleButton b = null;
	ScaleButton b1 = null;

	TextView tv_num;

	int screenWidth;
	int screenHeight;

	/**
	 * Starts at 20, and onCreate replaces it with 20 dp converted to pixels for the current screen
	 * density.
	 */
	int imagetop = 20;

	int count = 0;

	/**
	 * Page the post targets, read from the "currentpage" extra: 0 is titled as the class feed and
	 * 1 as the square. Any other value, including the default of -1, takes the non-zero branches
	 * in onCreate and question.
	 */
	private int currentpage = -1;

	private boolean usenew = false;
	private String newschoolid;
	private String newclassid;

	private boolean iffinish = false;

	private TextView publish_area;

	private boolean ifFromCollege;

	private SlideSwitch slideSwitch;
	/**
	 * 话题
	 */
	private String theme = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_problemteacher_layout);

		Bimp.paths.removeAll(Bimp.paths);// 先清空，保证此Activity全新开始
		select.buildSelectObj(1, null);
		aq = new AQuery(this);
		currentpage = getIntent().getIntExtra("currentpage", -1);
		usenew = getIntent().getBooleanExtra("usenew", false);
		newschoolid = getIntent().getStringExtra("newschoolid");
		newclassid = getIntent().getStringExtra("newclassid");
		iffinish = getIntent().getBooleanExtra("iffinish", false);
		// Runs off the main thread and deletes the temporary files named select.s, select.s1 and
		// select.s3 under ImageUtils.getSDTPath. This stops an earlier session's files from
		// leaking into this one. select.s1 is the file that the xuan rotate button rewrites.
		AQUtility.postAsync(new Runnable() {
			@Override
			public void run() {
				System.out.println("onCreate---del-----");
				String path = ImageUtils.getSDTPath(MainProblemTeacherActivity.this) + select.s;
				File f = new File(path);
				if (f.exists()) {
					System.out.println("onCreate---del---s--");
					f.delete();
				}
				String path1 = ImageUtils.getSDTPath(MainProblemTeacherActivity.this) + select.s1;
				File f1 = new File(path1);
				if (f1.exists()) {
					System.out.println("onCreate---del---s1--");
					f1.delete();
				}
				String path3 = ImageUtils.getSDTPath(MainProblemTeacherActivity.this) + select.s3;
				File f3 = new File(path3);
				if (f3.exists()) {
					System.out.println("onCreate---del---s3--");
					f3.delete();
				}
			}
		});
		theme = getIntent().getStringExtra("theme");// 从话题进入
		tag = getIntent().getIntExtra("tag", 0);// 问题标签
		ifFromCollege = getIntent().getBooleanExtra("ifFromCollege", false);
		// ADJUST_RESIZE shrinks the layout above the keyboard instead of panning it, and
		// STATE_HIDDEN keeps the keyboard closed when the screen opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		useridOther = getIntent().getStringExtra("other_user_id");
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		EventBus.getDefault().register(this);
		String title = "";
		slideSwitch = (SlideSwitch) findViewById(R.id.slide_switch);
		publish_area = (TextView) findViewById(R.id.publish_area);
		// On the class feed with no tag chosen and schooltype not 1, the right title text becomes
		// "next step", because confirmListener will open the tag picker before it publishes.
		if (currentpage == 0) {
			title = "班级圈";
			if (currentpage == 0 && tag == 0 && GlobalConstants.schooltype != 1) {
				aq.id(R.id.right_title_txt).text("下一步");
			}
		} else if (currentpage == 1) {
			title = "广场";
		}
		// An explicit "title" extra overrides the page title chosen above.
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
		}
		initHander(false, "取消", 0, cancelListener, title, 0, null, "发帖", getResources().getColor(R.color.titlecolor), confirmListener);
		// Opening the switch sets slide to 2 and closing it sets slide to 1. While slide is 2,
		// confirmListener skips the tag picker, and question sends questype "0" and includes the
		// class and school ids.
		slideSwitch.setSlideListener(new SlideSwitch.SlideListener() {
			@Override
			public void open(SlideSwitch v) {
				if (currentpage == 0 && tag == 0) {
					aq.id(R.id.right_title_txt).text("发帖");
				}
				slide = 2;
			}
			@Override
			public void close(SlideSwitch v) {
				if (currentpage == 0 && tag == 0 && GlobalConstants.schooltype != 1) {
					aq.id(R.id.right_title_txt).text("下一步");
				}
				slide = 1;
			}
		});
		// Initial switch state. On the class feed the switch offers publishing to the square and
		// starts off, except that schooltype 1 starts it on. Any other page offers publishing to
		// the class feed and starts on.
		if (currentpage == 0) {
			publish_area.setText("公开到广场");
			slideSwitch.setState(false, true);
			if (GlobalConstants.schooltype == 1) {
				slideSwitch.setState(true, true);
			}
		} else {
			publish_area.setText("发布到班级圈");
			slideSwitch.setState(true, true);
		}
		photo_wall = (GridView) findViewById(R.id.photo_wall);
		// The trailing "+" entry is appended after the picked paths, so the grid always holds one
		// more cell than there are photos.
		select.paths.addAll(Bimp.paths);
		select.paths.add("+");

		adapter = new PhotoWallTeacherAdapter(this, 0, select.paths, photo_wall, new TeacherUploadInter() {

			@Override
			public void showUpload() {
				Logger.i("点击了我！！");
				useDialogselect();
			}
		});
		select.adapter = adapter;
		photo_wall.setAdapter(select.adapter);

		input = (EditText) findViewById(R.id.input);
		tv_num = (TextView) findViewById(R.id.num_text);
		xuan = (ScaleImageView) findViewById(R.id.xuan);
		xuan.setClickable(true);
		// Rotates the current bitmap by 90 degrees, overwrites select.s1 at quality 100 and hands
		// the new bitmap to handler as message 15. adjustPhotoRotation recycles its input, so
		// select.currentbitmap must be replaced at once. flag stops a second tap from starting a
		// rotation while one is running.
		xuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (select.currentbitmap != null && !select.currentbitmap.isRecycled() && flag) {
					flag = false;
					Bitmap bitmap = adjustPhotoRotation(select.currentbitmap, 90);
					ImageUtils.dumpBitmap(bitmap, ImageUtils.getSDTPath(MainProblemTeacherActivity.this) + select.s1, 100);
					select.currentbitmap = bitmap;
					Message m = handler.obtainMessage();
					m.obj = bitmap;
					m.what = 15;
					handler.sendMessage(m);
					flag = true;
				}
			}
		});
		if (!TextUtils.isEmpty(theme)) {
			input.setHint("参与话题为：" + theme);
		}
		input.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;// 记录光标的位置
			private int selectionEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Remaining count is 140 minus the length, so for example 150 characters shows -10
				// until the trim below runs.
				int number = 140 - s.length();
				tv_num.setText("剩余输入字数" + number);
				selectionStart = input.getSelectionStart();// 光标的起始位置和终点位置
				selectionEnd = input.getSelectionEnd();
				// When the text goes past 140 characters, the character just before the cursor is
				// removed. For example, typing the 141st character at cursor 141 deletes the range
				// 140 to 141. setText fires this watcher again, but the length is then 140, so no
				// further deletion happens.
				if (temp.length() > 140) {
					s.delete(selectionStart - 1, selectionEnd);// 超过光标位置的最后一个字符，将视为无效输入，并将其删除
					int tempSelection = selectionStart;
					input.setText(s);
					input.setSelection(tempSelection);// 如果未将光标设置到最初光标位置，则会导致光标都定位在EditText的最后
				}
			}
		});
		imagetop = Commons.dip2px(this, 20);
		int imgflag = SharedPreferencesUtil.getInt("runtime", "image", 1);
		if (imgflag == 2) {
			iscrop = false;
		} else {
			iscrop = true;
		}
		if (GlobalConstants.PhoneManufacturer != null && !GlobalConstants.PhoneManufacturer.equals("")) {
			// HUAWEI H30-L01   --==--  H30_L01
			if (GlobalConstants.PhoneManufacturer.equals("H30_L01")) {
				iscrop = false;
			}
		}
		System.out.println("MainProblemTeacherActivity    iscrop=" + iscrop);

		ServiceConfigManager cm = ServiceConfigManager.getInstanse(this);
		// The permission reminder is shown only for usertype 1, and only when the config manager
		// reports the first launch of this screen.
		if (GlobalConstants.usertype == 1 && cm.isFirstLauncheProblemActivity()) {
			new PromptDialog(this, "亲~为了功能的【正常使用】，记得【允许】访问您的摄像头等设备哦~").show();
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops TagEvent and PublishEvent from reaching a finished activity.
		// The shared Bimp state and the current bitmap are released next.
		EventBus.getDefault().unregister(this);
		Bimp.clearOpts();
		if (select.currentbitmap != null && !select.currentbitmap.isRecycled()) {
			select.currentbitmap.recycle();
			select = null;
		}
		super.onDestroy();
	}

	/**
	 * Rotates about the centre with filtering, and Bitmap.createBitmap sizes the result to the
	 * rotated bounds. For example, a 400x300 bitmap turned by 90 degrees becomes 300x400. The
	 * source is recycled only when creation succeeds. On OutOfMemoryError the method returns null
	 * and leaves the source untouched.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		Bitmap bitmap;
		try {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			if (bm != null) {
				bm.recycle();
			}
		} catch (OutOfMemoryError ex) {
			bitmap = null;
		}
		return bitmap;
	}

	

	/**
	 * Null becomes "". Otherwise each CR and each LF becomes a space and the ends are trimmed. For
	 * example, "  hi\r\nyou " becomes "hi  you", with two spaces because CR and LF are replaced
	 * separately.
	 */
	public String handlerS(String s) {
		if (s == null) {
			return "";
		} else {
			return replaceBlank(s).trim();
		}
	}

	/**
	 * The pattern is compiled on every call. A null input returns "" rather than null.
	 */
	public static String replaceBlank(String str) {
		String dest = "";
		if (str != null) {
			Pattern p = Pattern.compile("\r|\n");
			Matcher m = p.matcher(str);
			dest = m.replaceAll(" ");
		}
		return dest;
	}

	/**
	 * 取消按钮的点击监听
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Empty or whitespace-only text closes the screen without asking. Otherwise the user
			// must confirm. finish() does not stop this method, so Bimp.paths is still cleared
			// after it.
			if (input == null || TextUtils.isEmpty(input.getText().toString().trim())) {
				StatUtil.onEvent(MainProblemTeacherActivity.this, "ask_step_4");
				finish();
				Bimp.paths.removeAll(Bimp.paths);
				return;
			} else {
				new AlertDialog.Builder(MainProblemTeacherActivity.this).setTitle("确认取消吗？")// 设置对话框标题
						.setIcon(android.R.drawable.ic_dialog_info)// 设置对话框图标
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
								StatUtil.onEvent(MainProblemTeacherActivity.this, "ask_step_4");
								finish();
								Bimp.paths.removeAll(Bimp.paths);
							}

						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}
	};

	/**
	 * 下一步的点击监听
	 */
	public View.OnClickListener nextListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The checks here use Bimp.paths, while confirmListener checks Bimp.realpaths.
			String info = handlerS(input.getText().toString());
			File f = new File(ImageUtils.getSDTPath(MainProblemTeacherActivity.this) + select.s1);
			if (f.exists()) {
				String ss = ImageUtils.getSDTPath(MainProblemTeacherActivity.this) + select.s1;
			}
			// With no photos, the text must be non-blank and at least 5 characters after handlerS.
			// For example, "abc" alone is rejected, but "abc" with one photo passes.
			if (Bimp.paths.size() == 0 && StringUtils.isBlank(info)) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "图片和问题描述不能同时为空");
				return;
			} else if (Bimp.paths.size() == 0 && info.length() < 5) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "主题内容不能少于5个字");
				return;
			}
			// isClickTag set to true makes onPause skip its slide-down animation, so the
			// left-slide transition below is used instead. The same activity is started for result
			// 18 and carries the cleaned text as "content".
			isClickTag = true;
			Intent intent = new Intent(MainProblemTeacherActivity.this, MainProblemTeacherActivity.class);
			intent.putExtra("content", info);
			if (!(useridOther == null || "".equals(useridOther))) {
				intent.putExtra("other_user_id", useridOther);
			}
			StatUtil.onEvent(MainProblemTeacherActivity.this, "ask_step_3");
			startActivityForResult(intent, 18);
			overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
		}
	};

	/**
	 * 0 until the switch listener fires, then 1 when closed or 2 when open. The value is sent as
	 * the area parameter in question.
	 */
	private int slide = 0;


	/**
	 * 问题标签
	 */
	private int tag = 0;

	Toast mToast = null;

	/**
	 * Set by showDialog when the user aborts. Upload callbacks check it before they report success
	 * or continue.
	 */
	boolean isCancelRequest;
	/**
	 * Becomes false after the first failed image or after the last image succeeds, so later
	 * callbacks from the same batch are ignored. uploadnum counts the successful images in the
	 * current batch.
	 */
	public boolean isuploadimg = true;
	int uploadnum = 0;

	/**
	 * 提交作品的点击监听
	 */
	public View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isCancelRequest = false;
			final String info = handlerS(input.getText().toString());
			// Checks run in order: network, then empty content, then text shorter than 5
			// characters when there are no photos. Each failure shows one toast and stops.
			if (!(SystemInfoUtil.isNetworkAvailable())) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				return;
			} else if (Bimp.realpaths.size() == 0 && StringUtils.isBlank(info)) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "图片和问题描述不能同时为空");
				return;
			} else if (Bimp.realpaths.size() == 0 && info.length() < 5) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "主题内容不能少于5个字");
				return;
			}
			// The tag popup is the end of this click. A later PublishEvent stores the chosen tag
			// and clicks the right title view again, and this check then passes because tag is
			// non-zero.
			if (currentpage == 0 && slide != 2 && tag == 0 && GlobalConstants.schooltype != 1) {
				SelectTagPopupWindow popwindow = new SelectTagPopupWindow(MainProblemTeacherActivity.this, v);
				return;
			}
			setWeixinCancelable(true);
			weixinDialogInit("正在处理中...");
			// Pressing back while the loading dialog is showing asks whether to abort. Returning
			// false leaves the key event to its default handling.
			weixinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {// 监控back Key的按下事件
							showDialog();
						}
					}
					return false;
				}
			});
			if (Bimp.realpaths.size() > 0) {
				isuploadimg = true;
				uploadnum = 0;

				// One slot per photo. Each upload keeps its loop index c, so results fill the
				// array in selection order whatever order they finish in. For example, if the
				// second of three images finishes first, it goes into slot 1.
				imageUrlmodels = new ImageUrlMode[Bimp.realpaths.size()];
				
				int c = 0;
				for (final String imagepath : Bimp.realpaths) {
					handlerRequest(c++, imagepath, new UploadimgInter() {
						@Override
						public void uploadImg(final boolean isflag, final int opt, final String url, final String imagepath, final int w,
								final int h) {
							// Reposted to the main thread because executor threads also report
							// here. This keeps uploadnum, isuploadimg and imageUrlmodels on a
							// single thread.
							AQUtility.post(new Runnable() {
								@Override
								public void run() {
									Log.i("devtest", isflag + "====" + opt + "===" + url + "===" + imagepath + "=====" + w + "===="
											+ h + "=======" + uploadnum + "========" + Bimp.realpaths.size());
									if (isuploadimg) {
										// The first failure shows a toast, closes the loading
										// dialog and sets isuploadimg to false, so the remaining
										// images are dropped from this attempt.
										if (!isflag && isuploadimg) {
											CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败");
											weixinDialog.cancel();
											isuploadimg = false;
										} else if (isflag) {
											imageUrlmodels[opt] = new ImageUrlMode();
											imageUrlmodels[opt].imgheight = h;
											imageUrlmodels[opt].imgurl = url;
											imageUrlmodels[opt].imgwidth = w;
											imageUrlmodels[opt].type = "2";
											uploadnum++;
											// When every image has a URL, the array is serialised
											// with fastjson and registered through uploadImage.
											// isuploadimg is then cleared so the batch cannot be
											// submitted twice.
											if (uploadnum == Bimp.realpaths.size()) {
												uploadImage(JSON.toJSONString(imageUrlmodels));
												isuploadimg = false;
											}
										}
									}
								}
							});

						}
					});

				}

			} else {
				// Text-only post: the image id list is empty and the tag is sent as the question
				// type.
				question("", info, tag + "", useridOther, theme);
			}
		}
	};

	/**
	 * Any exception while loading is swallowed and gives null.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Reuses one Toast, so quick messages replace the visible text instead of queuing several
	 * toasts.
	 */
	public void showToast(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	/**
	 * Shows the bitmap in a dialog with no title and a transparent background. The dialog is
	 * anchored at the point ImageUtils.calcPopupXY computes from anchor, and LEFT|TOP gravity
	 * makes x and y offsets from the top-left corner. A null bitmap shows nothing.
	 */
	private void useDialog(ImageView anchor, Bitmap bitmap) {
		if (bitmap != null) {
			ViewGroup rootView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.main_problem_imageshow, null);
			rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView vimg = (ImageView) rootView.findViewById(R.id.vimg);// 显示图片的控件
			vimg.setImageBitmap(bitmap);
			Dialog dialog = new Dialog(this);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			// 去掉Dialog周围的空白出现。
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(rootView);

			int[] xy = ImageUtils.calcPopupXY(rootView, anchor);
			dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
			params.x = xy[0];
			params.y = xy[1];
			dialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatUtil.onResume in onResume.
		StatUtil.onPause(this);
		if (!isClickTag) {// 只有不是点击标签的时候，才加入此动画
			overridePendingTransition(R.anim.activity_out_fixed, R.anim.activity_out_slide_down);
		}
	}

	boolean isClickTag = false;

	private boolean flag = true;

	/**
	 * A closed event finishes this screen. Any other TagEvent resets isClickTag, so the next pause
	 * plays the slide-down animation again.
	 */
	public void onEventMainThread(TagEvent event) {
		if (event.isColsed) {
			finish();
		} else {
			isClickTag = false;
		}
	}

	/**
	 * Stores the chosen tag and clicks the right title view, the one whose text onCreate switches
	 * between "next step" and "publish".
	 */
	public void onEventMainThread(PublishEvent event) {
		if (event != null) {
			tag = event.tagIndex;
			aq.id(R.id.right_title_txt).getView().performClick();
		}
	}

	/**
	 * Creates the dialog lazily as non-cancelable, and shows it only if it is not already visible,
	 * so repeated calls do not stack dialogs.
	 */
	@Override
	public void weixinDialogInit() {
		if (weixinDialog == null) {
			weixinDialog = new WeiXinLoadingDialog(this);
			weixinDialog.setCanceledOnTouchOutside(false);
			weixinDialog.setCancelable(false);
		}
		if (!weixinDialog.isShowing()) {
			weixinDialog.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("dev", "onResume======" + select.paths);
		StatUtil.onResume(this);
	}

	/**
	 * Confirming marks the request as cancelled, closes the loading dialog and cancels whichever
	 * server requests exist. Storage uploads already running are not stopped, but their success
	 * callbacks check isCancelRequest.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String Mymessage = "你是否终止此次上传";
		String title = "提示";
		String btnName = "是";

		builder.setTitle(title); // 标题
		builder.setMessage(Mymessage);
		builder.setCancelable(false);
		builder.setPositiveButton(btnName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				StatUtil.onEvent(MainProblemTeacherActivity.this, "ask_error_2");
				isCancelRequest = true;
				weixinDialog.cancel();
				dialog.dismiss();
				if (uploadImageRequest != null) {
					uploadImageRequest.cancelRequest();
				}
				if (questionRequest != null) {
					questionRequest.cancelRequest();
				}
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	ImageUrlMode[] imageUrlmodels;
	private BaseProtocol<UploadSelectResult> uploadSelectRequest;

	/**
	 * Upload result callback. isflag is the success flag, opt is the image's slot in
	 * imageUrlmodels, and w and h are the pixel size from getWH.
	 */
	interface UploadimgInter {
		void uploadImg(boolean isflag, int opt, String url, String imagepath, int w, int h);
	}

	/**
	 * fastjson writes these public fields as JSON keys with the same names. type is always set to
	 * "2" in confirmListener.
	 */
	class ImageUrlMode {
		public String imgurl;
		public int imgheight;
		public int imgwidth;
		public String type;

	}

	/**
	 * For each image, first asks the server which storage to use, then uploads the file there.
	 * "qiniu" uses that SDK's asynchronous uploader. "upyun", "alioss" and "msbyun" run blocking
	 * uploads on executor. uploadSelectRequest is overwritten for every image, so it holds only
	 * the most recent request.
	 */
	private void handlerRequest(final int c, final String imagepath, final UploadimgInter inter) {
		uploadSelectRequest = IwaaApi.uploadselect("image");
		uploadSelectRequest.callback(new AjaxCallback<UploadSelectResult>() {
			@Override
			public void callback(String url, final UploadSelectResult object, AjaxStatus status) {
				// The config is accepted only with status 0 and a non-empty master.storage.
				// Anything else takes the failure branch at the end.
				if (this != null && object != null && object.status == 0 && object.master != null && object.master.storage != null
						&& !object.master.storage.equals("")) {
					// Only the bounds are decoded here, so the size reported with a successful
					// upload costs no pixel memory.
					final int[] i = getWH(imagepath);
					final int imgw = i[0];
					final int imgh = i[1];
					if (object.master.storage.equals("qiniu")) {
						// qiniu 七牛上传
						UploadUtils.uploadByQiniu(0, new Date(Long.parseLong(object.master.date)), imagepath, new UpCompletionHandler() {

							@Override
							public void complete(String key, ResponseInfo info, JSONObject response) {

								// The public URL is the storage base plus "/" plus the returned
								// key. For example, base "b" and key "k1" give "b/k1".
								String url = object.master.url + "/" + key;
								System.out.println("FileUploadService----callback---222---UploadSelectResult=" + String.valueOf(object)
										+ "  url=" + url);
								// Success needs a response, no error and HTTP 200. A cancelled
								// request reports nothing on success, but a failure is still
								// reported.
								if (info != null && info.error == null && info.statusCode == 200) {
									if (!isCancelRequest && inter != null) {
										inter.uploadImg(true, c, url, imagepath, imgw, imgh);
									}
								} else {
									if (inter != null) {
										inter.uploadImg(false, c, "", imagepath, imgw, imgh);
									}
								}
							}
						});
					} else {
						executor.execute(new Runnable() {
							@Override
							public void run() {
								// An empty URL counts as failure. This includes a storage name
								// none of the branches match, which leaves url as "".
								String url = "";
								if (object.master.storage.equals("upyun")) {// 又拍云
									url = UploadUtils.uploadUpyun(0, imagepath, object.master.url);
								} else if (object.master.storage.equals("alioss")) {// 阿里云
									url = UploadUtils.uploadAlioss(0, object.master.aid, object.master.sid, object.master.bucket, imagepath,
											object.master.node, new Date(Long.parseLong(object.master.date)), object.master.url);
								} else if (object.master.storage.equals("msbyun")) {
									url = UploadUtils.uploadMsbyun(0, object.master.aid, object.master.sid, object.master.bucket, imagepath,
											object.master.node, new Date(Long.parseLong(object.master.date)), object.master.url);
								}
								if (url == null || "".equals(url)) {
									if (inter != null) {
										inter.uploadImg(false, c, "", "", 0, 0);
									}
								} else {
									if (!isCancelRequest) {
										if (inter != null) {
											inter.uploadImg(true, c, url, imagepath, imgw, imgh);
										}
									} else {
										weixinDialog.cancel();
									}
								}
							}
						});
					}

				} else {
					// Shows the server's message when there is one, closes the loading dialog and
					// reports this slot as failed, so the batch stops.
					if (object != null && object.msg != null && !object.msg.equals("")) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "" + object.msg);
					}
					weixinDialog.cancel();
					inter.uploadImg(false, c, "", "", 0, 0);
				}
			};
		});
		uploadSelectRequest.execute(aq, -1);
	}

	/**
	 * 获取图片的宽和高
	 */
	private int[] getWH(String imagepath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagepath, options);
		int[] wh = new int[] { options.outWidth, options.outHeight };
		return wh;
	}

	/**
	 * Reads the stored rotation and applies the negative angle. Only 90, 180 and 270 are handled.
	 * Any other value returns the bitmap unchanged.
	 */
	private Bitmap handlerDegree(String path, Bitmap bitmap) {
		int dree = ImageUtils.readPictureDegree(path);
		if (dree != 0) {
			if (dree == 90) {
				bitmap = ImageUtils.adjustPhotoRotation(bitmap, -90);
			} else if (dree == 180) {
				bitmap = ImageUtils.adjustPhotoRotation(bitmap, -180);
			} else if (dree == 270) {
				bitmap = ImageUtils.adjustPhotoRotation(bitmap, -270);
			}
		}
		return bitmap;
	}

	String useSchoolId = "";
	String useClassId = "";

	private BaseProtocol<QuestionResult> questionRequest;

	/**
	 * 提交问题并跳转
	 */
	public void question(final String imgid, final String text, final String questype, final String teacherid, final String theme) {
		// With usenew, the school and class come from the "newschoolid" and "newclassid" extras.
		// Otherwise the user's current ones in GlobalConstants are used.
		if (usenew) {
			useSchoolId = newschoolid;
			useClassId = newclassid;
		} else {
			useSchoolId = GlobalConstants.uschoolid;
			useClassId = GlobalConstants.classid;
		}
		StatUtil.onEvent(this, "ask_step_5");
		AQUtility.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("question    questype =" + questype);
				// Class feed: questype is "0" when the switch is open and the tag otherwise, and
				// slide is sent as the area. Any other page always sends questype "0" and area
				// "2", and includes the ids only when slide is 2. For example, currentpage 1 with
				// slide 1 sends empty school and class ids.
				if (currentpage == 0) {
					questionRequest = IwaaApi.question(imgid, text, slide == 2 ? "0" : questype, useClassId, useSchoolId, theme, slide + "");
				} else {
					if (slide == 2) {
						questionRequest = IwaaApi.question(imgid, text, "0", useClassId, useSchoolId, theme, "2");
					} else {
						questionRequest = IwaaApi.question(imgid, text, "0", "", "", theme, "2");
					}
				}
				questionRequest.callback(new AjaxCallback<QuestionResult>() {
					@Override
					public void callback(String url, final QuestionResult object, AjaxStatus status) {
						Log.i("devt", object + "===");
						if (this != null && object != null) {
							// The server message is shown only with a non-zero status.
							if ((object.msg != null && !object.msg.equals("")) && object.status != 0) {
								CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
							}
							if (object.status != 0) {
								StatUtil.onEvent(MainProblemTeacherActivity.this, "ask_error_1");
								weixinDialog.cancel();
							} else {
								// From the college screen, success only posts a refresh event and
								// closes. Otherwise it clears the selection, resets select.cnum
								// and posts DeletePostEvent. Unless iffinish is set, it also opens
								// MainActivity with CLEAR_TOP and a RefreshControl before closing.
								if (ifFromCollege) {
									EventBus.getDefault().post(new Event_RefreshMaincollege());
									finish();
								} else {
									Bimp.clearOpts();
									select.cnum = 0;
									EventBus.getDefault().post(new DeletePostEvent());// 发送通过事件
									if (!iffinish) {
										weixinDialog.cancel();
										Intent intent = new Intent();
										intent.setClass(MainProblemTeacherActivity.this, MainActivity.class);
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.putExtra("mainRefresh", new RefreshControl(1, true, false, false, false, false));
										startActivity(intent);
									}
									finish();
								}
								CommonUtil.toast(Toast.LENGTH_SHORT, "提交成功!");
							}
						} else {
							StatUtil.onEvent(MainProblemTeacherActivity.this, "ask_error_1");
							weixinDialog.cancel();
							if (!(SystemInfoUtil.isNetworkAvailable())) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
								return;
							}
						}
					}
				});
				questionRequest.execute(aq, -1);
			}
		});

	}

	private BaseProtocol<UpLoadPhotoTeacherResult> uploadImageRequest;

	/**
	 * 提交作品并跳转
	 */
	public void uploadImage(final String data) {
		AQUtility.post(new Runnable() {
			@Override
			public void run() {
				Log.i("devt", data);
				uploadImageRequest = IwaaApi.uploadImageTest(data, "2");
				uploadImageRequest.callback(new AjaxCallback<UpLoadPhotoTeacherResult>() {
					@Override
					public void callback(String url, UpLoadPhotoTeacherResult object, AjaxStatus status) {
						String info = handlerS(input.getText().toString());
						if (this != null && object != null) {
							if ((object.msg != null && !object.msg.equals("")) && object.status != 0) {
								CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
							}
							if (object.status != 0) {
								weixinDialog.cancel();
							} else if (!isCancelRequest) {
								Log.i("dvet", object.imgs + "");
								// The number of returned ids must equal the number of picked
								// photos. The ids are joined with commas and the trailing comma is
								// removed, so 11 and 12 become "11,12".
								if (object.imgs != null && object.imgs.size() == Bimp.realpaths.size()) {
									List<UpLoadPhotoResult> res = object.imgs;
									StringBuffer ids = new StringBuffer("");
									for (UpLoadPhotoResult r : res) {
										ids.append(r.imgid).append(",");
									}
									ids.deleteCharAt(ids.length() - 1);
									question(ids.toString(), info, tag + "", useridOther, theme);
								} else {
									CommonUtil.toast(Toast.LENGTH_SHORT, "问题提交失败!");
									weixinDialog.cancel();
								}
							}
						} else {
							weixinDialog.cancel();
							if (!(SystemInfoUtil.isNetworkAvailable())) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
								return;
							}
						}
					}
				});
				uploadImageRequest.execute(aq, -1);
			}
		});
	}
}
