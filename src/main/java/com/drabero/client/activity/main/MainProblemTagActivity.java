/*
 * A screen where the user picks a tag for a question and then submits the question: its text, an
 * optional image, a target user id and an optional theme. All of these arrive as Intent extras.
 * The tag grid is filled from GlobalConstants, and the chosen tag's id is kept as the grid view's
 * tag. On submit with an image, the chain is: ask the server for a storage backend, upload the
 * file there, register the resulting URL with uploadImage, then call question. Without an image,
 * question is called directly. The isCancelRequest flag, set from the back-key confirm dialog,
 * stops the chain between steps.
 */
package com.drabero.client.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.adapter.MainProblemTagAdapter;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.bean.serverRetObj.ProblemTagResult;
import com.drabero.client.bean.serverRetObj.QuestionResult;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoResult;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.client.event.Event_RefreshMaincollege;
import com.drabero.client.event.TagEvent;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.protocol.DrabeRoVison3Api;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.UploadUtils;
import com.drabero.client.utils.Util;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import android.widget.Toast;

public class MainProblemTagActivity extends BaseActivity {
	private BaseProtocol<ProblemTagResult> request;
	/**
	 * Kept as a field so showDialog can cancel the in-flight submission.
	 */
	private BaseProtocol<QuestionResult> questionRequest;
	private MainProblemTagAdapter adapter;
	private AQuery aq;
	private GridView mGridView;
	private LoadingDialog loadingDialog;
	private RelativeLayout tagLayout1, tagLayout2;
	private ImageView delImageView;
	private ImageOptions paintIconOptions, studentIconOptions;
	/**
	 * Comes from the "other_user_id" extra and is sent as the last argument of the question
	 * request.
	 */
	String teacherid;
	String content;// 问题内容
	String imagepath;//图片路径
	int imgw;//图片宽度
	int imgh;//图片高度
	private String theme="";
	private boolean isFromStudios;//是否来自画室  ===true 默认选中"画室"标签
	/**
	 * Selects the college endpoint (with theme) in question, and on success makes the screen post
	 * events and finish instead of opening MainActivity.
	 */
	private boolean ifFromCollege;//是否来自于学院  ===true 来自学院
	/**
	 * Mirrors the adapter's list so a grid click position can be mapped back to its ProblemTag.
	 */
	private ArrayList<ProblemTag> resultList = new ArrayList<ProblemTag>();
	
	private BaseProtocol<UploadSelectResult> uploadSelectRequest;
	private BaseProtocol<UpLoadPhotoResult> uploadImageRequest;
	
		 /**
		  * Reset to false on every submit and set to true only by the "是" button in showDialog;
		  * checked before each next step of the upload chain.
		  */
		 boolean isCancelRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, otherwise it
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_problem_tag_layout_new);
		aq = new AQuery(this);
		theme = getIntent().getStringExtra("theme");
		isFromStudios = getIntent().getBooleanExtra("isFromStudios",false);
		ifFromCollege = getIntent().getBooleanExtra("ifFromCollege", false);
		// initDisplay must run first because initData uses loadingDialog and mGridView, which
		// initDisplay looks up.
		initDisplay();
		initData();
		teacherid = getIntent().getStringExtra("other_user_id");
		content = getIntent().getStringExtra("content");
		imagepath = getIntent().getStringExtra("imgpath");
		// Missing sizes default to 0 and are sent to the server as the strings "0".
		imgw = getIntent().getIntExtra("imgw", 0);
		imgh = getIntent().getIntExtra("imgh", 0);
	} 
	
	/**
	 * Registers an already-uploaded image URL with the server; the work is posted through
	 * AQUtility.post, so this can be called from upload callback threads. On success it reads the
	 * currently selected tag and continues with question, using the returned imgid.
	 */
	public void uploadImage(final String imgurl, final String imgwidth, final String imgheight) {
		AQUtility.post(new Runnable() {
			
			@Override
			public void run() {
				uploadImageRequest = DrabeRoApi.uploadImageTest(imgurl, imgwidth, imgheight,"2");
				uploadImageRequest.callback(new AjaxCallback<UpLoadPhotoResult>() {

					@Override
					public void callback(String url, UpLoadPhotoResult object,
							AjaxStatus status) {
						// A null result means the request failed or could not be parsed; the
						// progress dialog is closed and a no-network toast is shown only if the
						// network is down.
						if (object == null) {
							weixinDialog.cancel();
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							}
							return;
						}

						if(object.status != 0 && object.msg != null && !object.msg.equals("")){
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
						}

						if (object.status != 0) {
							weixinDialog.cancel();
							return;
						}
						// Falls back to 0 when no tag is set; confirmListener has already rejected
						// 0 before the chain started.
						int questype=0;
						if(mGridView.getTag()!=null){
							questype=(Integer)mGridView.getTag();
						} 
						if (!isCancelRequest) {
							question(object.imgid, content, questype+"",
									teacherid);
						}
					}
				});
				uploadImageRequest.execute(aq, -1);
			}
		});
	}

	/**
	 * Submits the question, choosing the college variant when ifFromCollege is set. The callback
	 * always closes the progress dialog first. On status 0 it posts TagEvent(true) and a refresh
	 * event for the college path, or opens MainActivity for the normal path; either way the screen
	 * finishes and shows a success toast.
	 */
	public void question(String imgid, String text, String questype,
			String teacherid) {
		StatUtil.onEvent(this, "ask_step_5");
		AQUtility.post(new Runnable() {

			@Override
			public void run() {
				System.out.println("question    questype ="+questype);
				if(ifFromCollege)
					questionRequest = DrabeRoVison3Api.questionFromCollege(imgid, text, questype, teacherid,theme);
				else questionRequest = DrabeRoVison3Api.questionTest(imgid, text, questype, teacherid);
				questionRequest.callback(new AjaxCallback<QuestionResult>() {

					
					@Override
					public void callback(String url, QuestionResult object,
							AjaxStatus status) {
						weixinDialog.cancel();
						if (object == null) {
							StatUtil.onEvent(MainProblemTagActivity.this, "ask_error_1");
							weixinDialog.cancel();
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							}
							return;
						}
						if(object.status != 0 && object.msg!= null && !object.msg.equals("")){
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
						}
						// Any non-zero status counts as failure; the server message, if present,
						// has already been shown above.
						if (object.status != 0)
						{
							StatUtil.onEvent(MainProblemTagActivity.this, "ask_error_1");
							return;
						}
						
						
						if(ifFromCollege){
							EventBus.getDefault().post(new TagEvent(true));
							EventBus.getDefault().post(new Event_RefreshMaincollege());
							MainProblemTagActivity.this.finish();
						}
						else{
							Intent intent = new Intent();
							intent.setClass(MainProblemTagActivity.this,MainActivity.class);
							// CLEAR_TOP brings the existing MainActivity in this task back to the
							// top and closes the activities above it, rather than stacking a new
							// copy.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("mainRefresh", new RefreshControl(4, false, false, false, false, true));
							MainProblemTagActivity.this.startActivity(intent);
							MainProblemTagActivity.this.finish();
							StatUtil.onEvent(MainProblemTagActivity.this, "ask_step_6");
						}
						
						CommonUtil.toast(Toast.LENGTH_SHORT, "提交成功!");
					}
				});
				questionRequest.execute(aq, -1);
			}
		});
	}

	/**
	 * Sets up the header with cancelListener and confirmListener, then wires grid clicks. A click
	 * stores the clicked tag's _id as the grid's view tag, which is the only place the chosen tag
	 * type is kept.
	 */
	private void initDisplay() {
		initHander(true, "", 0, cancelListener, "为问题添加标签", 0, null, "提交", getResources().getColor(R.color.titlecolor), confirmListener);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		mGridView = (GridView)aq.id(R.id.mGridView).getView();
 		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
  			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
 				// The position indexes resultList, which matches the adapter because both are
 				// filled from the same questypes list in showData.
 				ProblemTag bean = resultList.get(position);
 				// Read back elsewhere with an (Integer) cast, so the stored id must box to
 				// Integer.
 				mGridView.setTag(bean._id);
 				adapter.setSelectPosition(position);
 				adapter.notifyDataSetChanged(); 				
 			}
		});
	}

	/**
	 * Tags come from the local GlobalConstants list, not the network, so the loading indicator is
	 * dismissed at once.
	 */
	private void initData() {
		loadingDialog.cancel();
		ProblemTagResult object = new ProblemTagResult();
		object.questypes = GlobalConstants.getTaglist();
		showData(object);
	}

	/**
	 * Fills the grid. When isFromStudios is set, it preselects the first tag named "画室" and sets
	 * the grid tag, so the user can submit without tapping. If no tag has that name, nothing is
	 * selected.
	 */
	private void showData(ProblemTagResult object) {
		 
		if (object == null || object.questypes == null) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			return;
		}

		// Appends, so this relies on being called once from onCreate while the list is still
		// empty.
		resultList.addAll(object.questypes);
		adapter = new MainProblemTagAdapter(
				MainProblemTagActivity.this, object.questypes);
		mGridView.setAdapter(adapter);
		if(isFromStudios){
  			for(int i=0;i<object.questypes.size();i++){
 				ProblemTag bean = object.questypes.get(i);
				if("画室".equals(bean.name)){
 					mGridView.setTag(bean._id);
 	 				adapter.setSelectPosition(i);
 					break;
  				} 
 			}
 	 		adapter.notifyDataSetChanged(); 
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Applies the slide-right transition whenever the screen pauses, including when it
		// finishes.
		overridePendingTransition(R.anim.activity_in_slide_right,
				R.anim.activity_out_slide_right);
		StatUtil.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// Tells listeners no tag was submitted, the same as the header cancel button does.
		EventBus.getDefault().post(new TagEvent(false));
		super.onBackPressed();
	}

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			EventBus.getDefault().post(new TagEvent(false));
			MainProblemTagActivity.this.finish();
		}
	};

	/**
	 * Checks in order: network available, text or image present, tag chosen. For example, content
	 * "" with imagepath null gives the "cannot both be empty" toast and sends nothing.
	 */
	public View.OnClickListener confirmListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isCancelRequest = false;
			if (!SystemInfoUtil.isNetworkAvailable()) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
				return;
			}
			if ((content == null || content.equals(""))
					&& (imagepath == null || imagepath.equals(""))) {
				CommonUtil.toast(Toast.LENGTH_SHORT, "图片和问题描述不能同时为空");
				return;
			}
			
			int questype=0;
			if(mGridView.getTag()!=null){
				questype=(Integer)mGridView.getTag();
			}
			// 0 means no grid click has happened yet, since a missing view tag defaults to 0; a
			// tag whose _id is 0 would also be rejected here.
			if(questype==0){
				CommonUtil.toast(Toast.LENGTH_SHORT, "请选择标签");
				return;
			}
			// The key listener below intercepts back presses on the progress dialog and asks for
			// confirmation instead of just closing it.
			setWeixinCancelable(true);
			weixinDialogInit("正在处理中...");
			weixinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Only key-down is handled, so one back press opens the confirm dialog once
					// rather than on both down and up. The back key is consumed so the dialog stays
					// open; other keys are left to the dialog's own handling.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_BACK:
							showDialog();
							break;
						default:
							break;
						}
					}
					return keyCode == KeyEvent.KEYCODE_BACK;
				}

			});
			//步骤：先发uploadselect 获取到对应的存储服务器后根据存储服务器上传图片，
			//成功后用返回的图片url走之前的上传方法
			
			if(imagepath!=null&&!imagepath.equals("")){//代表发问题的时候有图片
				
				if(imagepath!=null&&!imagepath.equals("")){
					
					// The reply's master object describes the storage backend: its name, base url,
					// a date string and any credentials the upload helpers need.
					uploadSelectRequest=DrabeRoVison2Api.uploadselect("image");
					uploadSelectRequest.callback(new AjaxCallback<UploadSelectResult>() {

						@Override
						public void callback(String url, final UploadSelectResult object, AjaxStatus status) {
							// Aborts if there is no result, a non-zero status, or a missing master
							// or storage name, showing the server message when one is given.
							if(object==null||object.status!=0||object.master==null||object.master.storage==null||object.master.storage.equals("")) {
								if(object!=null&&object.msg!=null&&!object.msg.equals("")) CommonUtil.toast(Toast.LENGTH_SHORT, object.msg+"");
								weixinDialog.cancel();
								return;
								}
							System.out.println("FileUploadService----callback---111---UploadSelectResult="+object);
							
								// The date string is parsed as epoch milliseconds, since new
								// Date(long) takes milliseconds. The public URL is built as
								// master.url + "/" + key, and success needs no error and HTTP 200.
								if(object.master.storage.equals("qiniu")){//七牛的上传方式
									UploadUtils.uploadByQiniu(0, new Date(Long.parseLong(object.master.date)), imagepath, new UpCompletionHandler() {
										
										@Override
										public void complete(String key, ResponseInfo info, JSONObject response) {
											final String url=object.master.url+"/"+key;
											System.out.println("FileUploadService----callback---222---UploadSelectResult="+object+"  url="+url);
											if(info != null && info.error==null && info.statusCode==200){
												if (!isCancelRequest) {
													uploadImage(url,imgw+"",imgh+"");
												}
												}else {
													// The completion handler may not run on the main
													// thread, so the toast and dialog work are posted
													// there.
													AQUtility.post(new Runnable() {
														@Override
														public void run() {
															CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败");
															weixinDialog.cancel();
														}
													});
												}	
										}
									});
								}else {
									
									// The other backends use helpers that return the URL directly
									// and run through Util.postAsync. Any UI work is posted back
									// with AQUtility.post. A storage name matching none of the
									// branches leaves url as "" and takes the failure branch.
									Util.postAsync(new Runnable() {
										@Override
										public void run() {
											String url="";
											if(object.master.storage.equals("upyun"))
												url=UploadUtils.uploadUpyun(0, imagepath, object.master.url);
											else if(object.master.storage.equals("alioss"))
												url=UploadUtils.uploadAlioss(0, object.master.aid, object.master.sid, object.master.bucket, imagepath, object.master.node, new Date(Long.parseLong(object.master.date)), object.master.url);
											else if(object.master.storage.equals("msbyun"))
												url=UploadUtils.uploadMsbyun(0, object.master.aid, object.master.sid, object.master.bucket, imagepath, object.master.node, new Date(Long.parseLong(object.master.date)), object.master.url);
											// A null or empty URL is treated as a failed upload.
											if(url!=null&&!"".equals(url)){
												
												if (!isCancelRequest) {
													uploadImage(url,imgw+"",imgh+"");
												} else {
													AQUtility.post(new Runnable() {
														@Override
														public void run() {
															weixinDialog.cancel();
														}
													});
												}
												
											}else {
												AQUtility.post(new Runnable() {
													@Override
													public void run() {
														weixinDialog.cancel();
														CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片有问题 url 是空");
													}
												});
											}
										}
									});
									
								}
	 	 					
						}
					});
					uploadSelectRequest.execute(aq, -1);
					
				}
								
			} else {
				question("", content, questype+"", teacherid);	
			}
		}
	};

	/**弹出选择提示框**/
    public void showDialog()
    {
        // "是" sets the cancel flag, closes the progress dialog and cancels the image-register and
        // question requests if they exist. An upload already underway is not cancelled, but the
        // flag stops the chain after it finishes. "否" does nothing, so the progress dialog stays
        // open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String selectionMessage = "你是否终止此次上传";
        builder.setTitle("提示");
        builder.setMessage(selectionMessage);
        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("是", new DialogInterface.OnClickListener()
        {
            public void onClick(final DialogInterface dialog, int which)
            {
                StatUtil.onEvent(MainProblemTagActivity.this, "ask_error_2");
                isCancelRequest = true;
                weixinDialog.cancel();
                dialog.dismiss();
                
                if(uploadImageRequest!=null) uploadImageRequest.cancelRequest();
                if(questionRequest!=null) questionRequest.cancelRequest();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        builder.create().show();
    }
    
    public void onResume() {
        super.onResume();
        // Pairs with StatUtil.onPause in onPause, so each visible period is reported.
        StatUtil.onResume(this);
    }

}
