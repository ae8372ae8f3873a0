/*
 * Shows the signed-in user's profile, read from the "runtime" preferences and GlobalConstants, and
 * lets the user edit it. Nickname, sex and mobile edits go to child activities started for a
 * result; onActivityResult then saves the change through updateData or, for the mobile number,
 * shows the returned value. A new avatar goes from a camera or gallery pick, through a crop step,
 * is compressed, is sent to the storage chosen by the server, and is then registered by
 * uploadImage. The handler shows the new bitmap on the main thread. Logout clears the stored
 * profile and the global state, and every way out posts a UserEditEvent.
 */
package com.drabero.client.activity.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.OpenAppNoticeActivity;

import cn.jpush.android.api.JPushInterface;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoResult;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.client.event.FragmentRefreshEvent;
import com.drabero.client.event.LoginEvent;
import com.drabero.client.event.LoginOutEvent;
import com.drabero.client.event.UserEditEvent;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.ImageUtils;
import com.drabero.framework.util.Logger;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.UploadUtils;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.norvelin.core.scaleview.ScaleButton;
import com.norvelin.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Request codes 14–20 tell apart the results that come back to onActivityResult; camera capture
 * and crop use the literal codes 10 and 11.
 */
public class UserInfoActivity extends BaseActivity {
	private final static int REQUESNIKENAMECODE = 14;
	private final static int REQUESSEXCODE = 15;
	private final static int REQUESIMGCODE = 16;
	private final static int REQUEST_PROVINCE = 17;
	private final static int REQUEST_MOBILE = 20;
	private final static int CANNELCODE = 16;

	RelativeLayout iconLayout, nicknameLayout, sexLayout, aboutLayout, logoutLayout, noticeLayout,rl_pwd,rl_mobile;
	ImageView myicon,mybg;
	/**
	 * Set only after a storage upload succeeds; it stays null if no avatar was uploaded and is
	 * sent in the UserEditEvent on exit.
	 */
	private String tempUrl; //上传时临时保存。
	/**
	 * Files in ImageUtils.getSDPath: the camera capture target, the crop output and the compressed
	 * upload file. Each path is built by plain string concatenation or as a File child of that
	 * directory.
	 */
	String iconCaptureFileName = "b.jpg",iconCompressedFileName="b_";
	String bgCaptureFileName ="c.jpg";
	String cropOutputFileName = "s3.jpg",bgCompressedFileName = "c_";
	private AQuery aq;
	private String nickname;
	private String icon,phone;
	private String content;
	private int gender;
	ScaleButton takePhotoButton = null, pickFromGalleryButton = null;
	ScaleButton cannel;
	private BaseProtocol<MsbUserLoginResult> request;
	private BaseProtocol<UpLoadPhotoResult> uploadImageRequest;
	private BaseProtocol<UploadSelectResult> uploadSelectRequest;
	/**
	 * currenttype is compared with these two values to pick the capture file name, the crop aspect
	 * ratio and the ImageView that receives the uploaded bitmap.
	 */
	int myicontype = 1, mybgtype = 2;
	int currenttype = 1;
	/**
	 * Used as the header's cancel action; like onBackPressed, it tells listeners the current
	 * avatar URL and nickname before closing.
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(
					new UserEditEvent(tempUrl, GlobalConstants.nickname));
			finish();
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.my_info);
		aq = new AQuery(this);
		// Sets up the shared header from BaseActivity with the back listener and the title "个人信息".
		initHander(true, "", 0, cancelListener, "个人信息", 0, null, "", 0, null);
		this.iconLayout = (RelativeLayout) this.findViewById(R.id.l1);
		this.nicknameLayout = (RelativeLayout) this.findViewById(R.id.l2);
		this.sexLayout = (RelativeLayout) this.findViewById(R.id.l3);
		this.aboutLayout = (RelativeLayout) this.findViewById(R.id.l6);
		this.logoutLayout = (RelativeLayout) this.findViewById(R.id.l7);
		this.noticeLayout = (RelativeLayout) this.findViewById(R.id.l8);
		this.rl_pwd=(RelativeLayout)findViewById(R.id.rl_pwd);
		this.rl_mobile=(RelativeLayout)findViewById(R.id.rl_mobile);
		// These values come from the "runtime" preferences and fill the labels below; gender 1 is
		// shown as "男" and any other value as "女".
		this.gender = SharedPreferencesUtil.getInt(
				"runtime", "gender", 0);
		this.nickname = SharedPreferencesUtil.getString(
				"runtime", "nickname", "");
		this.icon = SharedPreferencesUtil.getString(
				"runtime", "usericon", "");
		this.phone = SharedPreferencesUtil.getString(
				"runtime", "userphone", "");
		this.nicknameLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(UserInfoActivity.this,
								UserInfoNikenameActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra("nickname", nickname);
						// The returned "nickname" extra is handled in onActivityResult under
						// REQUESNIKENAMECODE.
						startActivityForResult(i, REQUESNIKENAMECODE);
						overridePendingTransition(R.anim.activity_in_slide_left,
								R.anim.activity_out_slide_left);
					}
				});
		this.sexLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent();
						i.setClass(UserInfoActivity.this,
								UserInfoSexActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						i.putExtra("sex", gender);
						startActivityForResult(i, REQUESSEXCODE);
						overridePendingTransition(R.anim.activity_in_slide_left,
								R.anim.activity_out_slide_left);
					}
				});
		this.iconLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Marks the avatar as the target before the source dialog opens, because
						// later steps read currenttype to choose files and the image view.
						currenttype = myicontype;
						useDialogselect();
					}
				});
		this.aboutLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserInfoActivity.this,
								AboutActivity.class);
						startActivity(intent);
					}
				});
		this.rl_pwd.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserInfoActivity.this,
								UpdatePwdActivity.class);
						startActivity(intent);
					}
				});
		this.rl_mobile.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(UserInfoActivity.this,
								UpdatePhoneActivity.class);
						// The new number comes back as the "name" extra and is only shown on
						// screen here, not saved.
						startActivityForResult(intent, REQUEST_MOBILE);
					}
				});
		this.logoutLayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logout asks for confirmation first; the negative button does nothing and
						// just lets the dialog close.
						new AlertDialog.Builder(UserInfoActivity.this)
								.setTitle("确认退出吗？")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												SharedPreferences mShared = AQUtility
														.getContext()
														.getSharedPreferences(
																"runtime",
																Context.MODE_PRIVATE);
												// Every profile key, including the UU parameters, is
												// removed, and commit() writes them synchronously
												// before the in-memory globals are reset below.
												SharedPreferences.Editor editor = mShared
														.edit();
												editor.remove("userid");
												editor.remove("usertype");
												editor.remove("nickname");
												editor.remove("userphone");
												editor.remove("usericon");
												editor.remove("gender");
												editor.remove("province");
												editor.remove("grade");
												editor.remove("city");
												editor.remove("studio");
												editor.remove("school");
												editor.remove("profession");// 专业
												editor.remove("schoolname");
												editor.remove("schooltype");
												editor.remove("uschoolid");
												editor.remove("classid");
												editor.remove("uu_one");
												editor.remove("uu_two"); // 清除UU参数
												editor.commit();
												GlobalConstants.userid = null;
												GlobalConstants.usertype = 0;
												GlobalConstants.nickname = null;
												GlobalConstants.gender = 0;
												GlobalConstants.icon = null;
												GlobalConstants.number = null;
												GlobalConstants.profession = "";
												GlobalConstants.uschoolid = "";
												GlobalConstants.schoolname="";
												GlobalConstants.classid = "";
												GlobalConstants.schooltype = 0;
												Set<String> set = new HashSet<String>();
												// An empty alias and an empty tag set are registered
												// with JPush in place of the user's alias.
												JPushInterface.setAliasAndTags(
														UserInfoActivity.this,
														"", set, null);
												// Three events tell subscribers that the login state
												// has changed before the screen is left.
												EventBus.getDefault().post(
																new FragmentRefreshEvent());
												EventBus.getDefault().post(
																new LoginEvent());
												EventBus.getDefault().post(
																new LoginOutEvent());
												// Drops MainActivity's references to these two
												// fragments.
												MainActivity.getMainActivity().kinderGartenFragment = null;
												MainActivity.getMainActivity().mMeFragment = null;
												StatUtil.onEvent(
														UserInfoActivity.this,
														"user_logout");

												Intent intent =new Intent();
												intent.setClass(UserInfoActivity.this, MainActivity.class);
												// CLEAR_TOP brings the existing MainActivity to the
												// front and closes the activities above it; the
												// RefreshControl extra tells it what to refresh.
												intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												intent.putExtra("mainRefresh",new RefreshControl(1,false,false,false,false,true));
												startActivity(intent);
												finish();
											}
										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
											}
										}).show();

					}
				});
		this.noticeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(UserInfoActivity.this,
						OpenAppNoticeActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in_slide_left,
						R.anim.activity_out_slide_left);
			}
		});
		this.myicon = (ImageView) findViewById(R.id.myicon);
		aq.id(R.id.myname).getTextView().setText(nickname);
		aq.id(R.id.mysex).getTextView().setText(gender == 1 ? "男" : "女");
		aq.id(R.id.tv_mobile).getTextView().setText(phone);
		aq.id(R.id.tv_province).text(GlobalConstants.province);
		aq.id(R.id.tv_role).text(GlobalConstants.grade);
		// The avatar is loaded from the stored icon URL; an empty string is passed when none was
		// saved.
		BitmapUtil.loadImage(aq.id(R.id.myicon), icon, new ImageOptions());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 10：拍照返回，11：裁剪/相册返回
		if (requestCode == 10
				&& resultCode == RESULT_OK) {
			// Code 10 means the camera has written its photo; that file is handed to the system
			// crop activity, which writes cropOutputFileName and reports back with code 11.
			Uri imageUri = Uri.fromFile(new File(ImageUtils
					.getSDPath(UserInfoActivity.this),
					(currenttype == myicontype) ? iconCaptureFileName : bgCaptureFileName));
			Uri imageUri1 = Uri.fromFile(new File(ImageUtils
					.getSDPath(UserInfoActivity.this), cropOutputFileName));
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(imageUri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("outputFormat", "JPEG");
			intent.putExtra("output", imageUri1);
			startActivityForResult(intent, 11);
		} else if (requestCode == 11
				&& resultCode == RESULT_OK) {
			// Code 11 covers both the camera crop and a gallery pick with crop; both leave the
			// image at the path chosen for the current target.
			if (!SystemInfoUtil.isNetworkAvailable()) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			} else {
				// Only the avatar target is uploaded; for the background target nothing happens
				// after the crop.
				if(currenttype == myicontype)
				{
          // The SD path is needed for every file below, so a blank path ends the flow before the
          // progress dialog opens.
          if (StringUtils.isBlank(ImageUtils.getSDPath(this)))
        	  return;
					// The dialog is opened before compression because every later failure branch
					// and the final handler message cancel weixinDialog.
					weixinDialogInit("正在上传中...");
					Object[] objs = null;
					// 头像压缩为200*200
					int compresswidth = 200;
					int compressheight = 200;
						// 压缩成用于上传的iconCompressedFileName
						objs = ImageUtils.getimage(
								null,
								ImageUtils.getSDPath(this)
										+ cropOutputFileName,
								compresswidth, compressheight, ImageUtils.xk);

					if (objs != null) {
						// Kept in a field because the storage callback later passes this bitmap
						// and its size to uploadImage.
						cameraBitmap = (Bitmap) objs[0];
						Integer opts = (Integer) objs[1];
                        ImageUtils.dumpBitmap(cameraBitmap,ImageUtils.getSDPath(this)+iconCompressedFileName,opts);
						
						// The crop output is deleted only once a bitmap was produced, so a failed
						// decode leaves the file in place.
						if(cameraBitmap!=null)
						{
							ImageUtils.delete(ImageUtils.getSDPath(this)
									+ cropOutputFileName);
						}
					}					
					// With no bitmap there is nothing to upload, so the dialog closes and a
					// failure toast is shown.
					if (objs == null || objs[0] == null) {
						weixinDialog.cancel();
						CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败");
						return;
					}
					// First asks the server which storage to upload to; the reply carries the
					// storage name, a base URL and a timestamp.
					uploadSelectRequest =IwaaApi .uploadselect("image");
					uploadSelectRequest.callback(new AjaxCallback<UploadSelectResult>() {
						@Override
						public void callback(String url, final UploadSelectResult object,
								AjaxStatus status) {
							// Any missing or failed reply closes the dialog, and the server's
							// message is shown as a toast only when it is non-empty.
							if (UserInfoActivity.this == null || object == null
									|| object.status != 0 || object.master == null
									|| object.master.storage == null|| object.master.storage .equals("")) 
							{
								if (object != null && object.msg != null && !object.msg .equals("")) 
								{
									CommonUtil.toast(Toast.LENGTH_SHORT, ""+ object.msg);
								}
								weixinDialog.cancel();
								return;
							} 
							else 
							{
								// Only the "qiniu" storage starts an upload in this callback; any
								// other storage shows a failure and closes the dialog.
								if (object.master.storage.equals("qiniu")) 
								{
									// master.date is parsed as epoch milliseconds; a non-numeric
									// value would throw NumberFormatException inside this
									// callback.
									Date createAt = new Date(Long.parseLong(object.master.date));
									UploadUtils.uploadByQiniu(0, createAt, ImageUtils.getSDPath(UserInfoActivity.this) + iconCompressedFileName, new UpCompletionHandler() 
									{
										@Override
										public void complete(String key, ResponseInfo info, JSONObject response) 
										{
											// The public URL is the server's base URL plus "/"
											// plus the storage key, e.g. base "a/b" and key
											// "k.jpg" give "a/b/k.jpg".
											String url = object.master.url+ "/" + key;
											System.out.println("FileUploadService----callback---222---UploadSelectResult="+ object+"  url="+ url);
											// Success needs a response with no error and HTTP 200;
											// only then is the URL recorded and registered with
											// the app server.
											if (info != null && info.error == null && info.statusCode == 200) 
											{
												if (url == null || "".equals(url)) 
												{
													weixinDialog.cancel();
													CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片有问题 url 是空");
												} 
												else
												{
													tempUrl=url;
													// The bitmap and its real width and height are sent
													// so the server stores the image size with the URL.
													uploadImage(cameraBitmap, url,cameraBitmap.getWidth(),cameraBitmap.getHeight());
												}
											}
											else
											{
												// The failure path is posted through AQUtility so
												// the toast and the dialog dismissal run on the main
												// thread.
												AQUtility.post(new Runnable() 
												{
													@Override
													public void run()
													{
														CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败");
														weixinDialog.cancel();
													}
												});
											}
										}
									});
								} 
								else
								{
									CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败");
									weixinDialog.cancel();
								}
							}
						}
					});
					uploadSelectRequest.execute(aq, -1L);					
				}
			}
		}else if (requestCode == REQUESNIKENAMECODE) {
			// A null intent, for example when the child is closed without a result, leaves the
			// profile unchanged.
			if (data != null) {
				String nikename = data.getStringExtra("nickname");
				// Type 0 selects the nickname/gender update; an empty gender string is passed
				// alongside the new nickname.
				updateData(nikename, "", 0);
			}
		} else if (requestCode == REQUESSEXCODE) {
			if (data != null) {
				String nikename = "";
				// Falls back to 1 ("男") if the extra is missing; it is sent as a string so
				// updateData can parse it back when storing.
				int sex = data.getIntExtra("sex", 1);
				updateData(nikename, String.valueOf(sex), 0);
			}
		} else if (requestCode == REQUESIMGCODE) {
			if (data != null) {
				// Only the chosen image index is stored; no server call is made for this result.
				int img = data.getIntExtra("image", 1);
				Log.i("jindan", img + "=img");
				SharedPreferencesUtil.setInt("runtime",
						"image", img);
			}
		} else if (requestCode == REQUEST_PROVINCE) {
			if (data != null) {
				content = data.getStringExtra("name");
				aq.id(R.id.tv_province).text(content);
				// Type 1 sends the province text kept in content, and updateData reads it back
				// from the label once the server agrees.
				updateData("", "", 1);
			}
		} else if (requestCode == REQUEST_MOBILE) {
			if (data != null) {
				aq.id(R.id.tv_mobile).text(data.getStringExtra("name"));
			}
		}
		
	}
	Bitmap cameraBitmap = null;
	/**
	 * Receives the success message from uploadImage and shows the uploaded bitmap in the target
	 * view at that view's current size.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUESIMGCODE:
				// Closes the upload dialog opened in onActivityResult whether or not a bitmap came
				// with the message.
				if (weixinDialog != null)
					weixinDialog.cancel();
				if (msg.obj != null && msg.obj instanceof Bitmap) {
					if(currenttype==myicontype)
					{
	
					   ImageUtils.suan(myicon, (Bitmap) msg.obj,myicon.getWidth(),myicon.getHeight(),false);
					} 
					else if(currenttype==mybgtype){
					    ImageUtils.suan(mybg, (Bitmap) msg.obj,mybg.getWidth(),mybg.getHeight(),false);	 
					}
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Second step of an avatar change: registers the uploaded URL and size with the app server
	 * through uploadImageTest, and only on status 0 stores the URL as "usericon" and shows the
	 * bitmap.
	 */
	public void uploadImage(final Bitmap bitmap, final String imgurl,final int imgwidth,final int imgheight) {
		ImageUrlMode mode = new ImageUrlMode();
		mode.imgheight = imgheight;
		mode.imgurl = imgurl;
		mode.imgwidth = imgwidth;
		mode.type = "2";
		uploadImageRequest =IwaaApi .uploadImageTest(imgurl, imgwidth + "", imgheight + "", "1");
		uploadImageRequest.callback(new AjaxCallback<UpLoadPhotoResult>() {
		
			@Override
			public void callback(String url, UpLoadPhotoResult object,
					AjaxStatus status) {
				// A missing reply closes the dialog, and "无网络连接" is shown only when the network is
				// actually down.
				if (UserInfoActivity.this == null || object == null) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					weixinDialog.cancel();
				} else {
					if (object.msg != null && !object.msg.equals("")) {
					}
					// A non-zero status counts as a failed save; the stored icon and the on-screen
					// image stay as they were.
					if (object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT,"保存失败");
						weixinDialog.cancel();
					} else {
						// The bitmap goes through the handler so the image view is updated from
						// its message queue.
						Message m=handler.obtainMessage();
						m.obj=bitmap;
						m.what=REQUESIMGCODE;
						handler.sendMessage(m);
						SharedPreferencesUtil.setString(
								"runtime", "usericon", imgurl);
						CommonUtil.toast(Toast.LENGTH_SHORT,"保存成功");
					}
				}
			}
		});
		uploadImageRequest.execute(aq, -1L);
	}

	/**
	 * Shows the bitmap in a borderless, transparent popup placed next to anchor; a null bitmap
	 * shows nothing.
	 */
	private void useDialog(ImageView anchor, Bitmap bitmap) {
		if (bitmap != null) {
			// 得到加载view
			ViewGroup menuView = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.main_problem_imageshow, null);
			menuView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView vimg = (ImageView) menuView.findViewById(R.id.vimg);
			vimg.setImageBitmap(bitmap);
			final Dialog dialog = new Dialog(this);
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow()
					.setBackgroundDrawable(
							new ColorDrawable(getResources().getColor(android.R.color.transparent)));
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(menuView);
			// calcPopupXY works out screen coordinates from the menu view and the anchor; with
			// LEFT|TOP gravity, x and y are offsets from the top-left corner.
			int[] xy = ImageUtils.calcPopupXY(menuView, anchor);
			dialog.getWindow().setGravity(Gravity.LEFT | Gravity.TOP);
			params.x = xy[0];
			params.y = xy[1];
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sets the slide-right transition used when this screen goes away.
		overridePendingTransition(R.anim.activity_in_slide_right,
				R.anim.activity_out_slide_right);
	}

	/**
	 * Sends a profile update and, on status 0, copies the changed fields to the labels, the
	 * "runtime" preferences and GlobalConstants. Type 0 sends nickname and gender. Any other type
	 * sends the content field; types 1 and 3 then save the province or the school taken from their
	 * labels.
	 */
	private void updateData(final String nickname, final String genders,
			final int type) {
		if (type==0) {
			request = IwaaApi.getUpdateuserResultTest(nickname, genders);
		} else {
			request = IwaaApi.updateuser(type, content);
		}
		request.callback(new AjaxCallback<MsbUserLoginResult>() {
			@Override
			public void callback(String url, MsbUserLoginResult object,
					AjaxStatus status) {
				// The dialog is cancelled before any check, so it closes on success, failure and a
				// missing reply alike.
				weixinDialog.cancel();
				if (UserInfoActivity.this == null || object == null) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						Log.i("jindanc", "toast=");
						CommonUtil.toast(Toast.LENGTH_SHORT,"无网络连接");
					}
				} else {
					if (object.status == 0) {
						// Each field is applied only when it is non-empty by
						// StringUtils.equalsNull, so a nickname-only update leaves the gender
						// untouched and the other way round.
						if (!StringUtils.equalsNull(nickname)) {
							aq.id(R.id.myname).getTextView().setText(nickname);
							SharedPreferencesUtil
									.setString(
											"runtime",
											"nickname", nickname);
							GlobalConstants.nickname = nickname;
						}
						if (!StringUtils.equalsNull(genders)) {
							aq.id(R.id.mysex)
									.getTextView()
									.setText(
											genders.equals("1") ? "男" : "女");
							// The gender string is parsed here; a non-numeric value would throw
							// NumberFormatException.
							SharedPreferencesUtil
									.setInt(
											"runtime",
											"gender", Integer.parseInt(genders));
						}
						if (type == 1) {
							GlobalConstants.province = aq.id(R.id.tv_province).getText()
									.toString();
							SharedPreferencesUtil
									.setString(
											"runtime",
											"province", aq.id(R.id.tv_province)
													.getText().toString());
						} else if(type == 3){
							GlobalConstants.school = aq.id(R.id.tv_school).getText()
									.toString();
							SharedPreferencesUtil
									.setString(
											"runtime",
											"school", aq.id(R.id.tv_school)
													.getText().toString());
							// An empty school is stored as empty, and only the label shows the
							// placeholder "未填写".
							if(TextUtils.isEmpty(GlobalConstants.school))
							aq.id(R.id.tv_school).text("未填写");
						}
						CommonUtil.toast(Toast.LENGTH_SHORT,"保存成功");
					}
				}
			}
		});
		// The progress dialog is opened after the callback is attached but before execute, so it
		// exists when the callback cancels it.
		setWeixinCancelable(true);
		weixinDialogInit("正在处理中...");
		request.execute(aq, -1L);
	}
	/**
	 * Holds the URL, size and type of an uploaded image; uploadImage fills one with type "2".
	 */
	class ImageUrlMode {
		public String type;
		public String imgurl;
		public int imgwidth;
		public int imgheight;
	}

	/**
	 * Shows the source picker for the current target. Both choices dismiss the dialog and lead to
	 * onActivityResult: the camera through code 10, then a crop, and the gallery straight to code
	 * 11.
	 */
	private void useDialogselect() {
		// 得到加载view
		ViewGroup menuView = (ViewGroup) LayoutInflater.from(this).inflate(
				R.layout.main_problem_select, null);
		final Dialog dialog = new Dialog(this);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		takePhotoButton = (ScaleButton) menuView.findViewById(R.id.b);
		pickFromGalleryButton = (ScaleButton) menuView.findViewById(R.id.b1);
		cannel = (ScaleButton) menuView.findViewById(R.id.cannel);
		cannel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		pickFromGalleryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Logger.i("iffffff:" + (currenttype == myicontype));
				Uri imageUri = Uri.fromFile(new File(ImageUtils
						.getSDPath(UserInfoActivity.this), (currenttype == myicontype) ? cropOutputFileName : bgCaptureFileName));
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.getContentUri("external"));
				 intent.putExtra("crop", "true");
				 // The avatar is cropped square (1:1) and the background at 640:334.
				 intent.putExtra("aspectX", (currenttype == myicontype) ?1:(640));
				 intent.putExtra("aspectY", (currenttype == myicontype) ?1:(334));
				intent.putExtra("outputFormat",
Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra("output", imageUri);
				startActivityForResult(intent, 11);
			}
		});
		takePhotoButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(ImageUtils
								.getSDPath(UserInfoActivity.this), (currenttype == myicontype) ? iconCaptureFileName : bgCaptureFileName)));
				intent.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				startActivityForResult(intent, 10);
			}
		});
		dialog.setContentView(menuView);
		dialog.show();

	}

	@Override
	public void onBackPressed() {
		// Like cancelListener, it posts tempUrl and the global nickname before the activity
		// closes.
		EventBus.getDefault().post(new UserEditEvent(tempUrl, GlobalConstants.nickname));
		super.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with StatUtil.onResume so the statistics library sees when this screen is
		// visible.
		StatUtil.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}
}
