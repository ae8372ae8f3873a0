/*
 * Lets a teacher choose problem tags from a server-loaded list and then submit them in one of two
 * ways. In edit mode (jump_type 1 or 2) the chosen tag ids go to workedit for an existing work.
 * Otherwise the chain is uploadselect, a storage upload of the local image, uploadWorkPhoto and
 * then uploadWork; a video (type 2) goes straight to uploadWork. List clicks fill the shared tags
 * set, and getTagids joins it into the id string each path sends. The isCancelRequest flag, set
 * from showDialog, stops the chain at its next step, and TagEvent reports success (true) or
 * abandonment (false) over EventBus.
 */
package com.drabero.client.activity.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.ProblemTagResult;
import com.drabero.client.bean.serverRetObj.TagClassMsb;
import com.drabero.client.bean.serverRetObj.TagClassResult;
import com.drabero.client.bean.serverRetObj.UpLoadWorkResult;
import com.drabero.client.bean.serverRetObj.WorkResult;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.client.event.TagEvent;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.UploadUtils;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONObject;
import android.widget.Toast;

/**
 * 问题标签选择
 * 
 */
public class TeacherProblemTagSelectActivity extends BaseActivity {
	
	private AQuery aq;
	private ListView listView;
	private LoadingDialog loadingDialog;
	NetNotView netNotView;
	/**
	 * Only read from the intent when jump_type is 1 or 2; sent to workedit together with classid.
	 */
	private String work_id="";
	private String classid="";
	private final ArrayList<TagClassMsb> resultList = new ArrayList<TagClassMsb>();
	/**
	 * Holds the _id of each tag row currently selected. A click on a row adds or removes its id,
	 * so a repeated click deselects it. The set keeps ids unique.
	 */
	private final HashSet<String> tags = new HashSet<String>();
	private TeacherProblemTagAdapter adapter;
	private BaseProtocol<TagClassResult> tagClassResult;
	private BaseProtocol<ProblemTagResult> request;
	String teacherid;
	String pid;
	private RelativeLayout tagLayout1;
	String content;
	String imagepath;
	int imgw;
	int imgh;
	private BaseProtocol<UpLoadWorkResult> uploadImageRequest;
	private BaseProtocol<WorkResult> workRequest;
	/**
	 * 1 or 2 means the tags of an existing work are being edited. Any other value, including the
	 * default 0, means a new work is being created. 2 also makes initData load the video tag
	 * classes.
	 */
	private int jump_type;
	private BaseProtocol<UploadSelectResult> uploadSelectRequest;
	private ImageOptions studentIconOptions;
	private ImageOptions paintIconOptions;
	/**
	 * 1 means an image work and 2 means a video work. It picks the empty-path message and decides
	 * whether the upload steps run.
	 */
	private int type = 0;
	private String videoid;
	private String videotitle;
	private String videodesc;
	
	/**
	 * Cleared at the start of each new submit and set by the "是" button in showDialog. The upload
	 * callbacks check it before starting the next request.
	 */
	boolean isCancelRequest;
	
	public HashSet<String> getTags() {
		return tags;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher_problem_tag_layout);
		aq = new AQuery(this);
		// The extras that are read depend on the mode. Edit mode needs work_id and classid, while
		// create mode needs the author id, the image path and the image size. Fields from the
		// other mode keep their defaults.
		jump_type = getIntent().getIntExtra("jump_type", 0);
		if(jump_type == 1||jump_type==2){
			work_id = getIntent().getStringExtra("work_id");
			classid = getIntent().getStringExtra("classid");
		}else{
			teacherid = getIntent().getStringExtra("other_user_id");
			content = getIntent().getStringExtra("content");
			imagepath = getIntent().getStringExtra("imgpath");
			imgw = getIntent().getIntExtra("imgw", 0);
			imgh = getIntent().getIntExtra("imgh", 0);
			
		}
		pid = getIntent().getStringExtra("pid");
		type = getIntent().getIntExtra("type",0);
		videoid = getIntent().getStringExtra("videoid");
		videotitle = getIntent().getStringExtra("videotitle");
		videodesc = getIntent().getStringExtra("videodesc");
		initDisplay();
		
		// Both arguments are false, so the tag list is always fetched from the network and the
		// cache branch in initData is skipped.
		initData(false, false);
	}
	
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Tells listeners that no tags were submitted before the screen closes.
			EventBus.getDefault().post(new TagEvent(false));
			finish();
		}
	};
	
	public View.OnClickListener confirmListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(jump_type == 1||jump_type ==2){
				String id = getTagids();
				// getTagids returns "" when nothing is selected, so this blocks a submit with no
				// tags.
				if(id==null||id.equals("")){
					CommonUtil.toast(Toast.LENGTH_SHORT, "标签不能为空");
					return;
				}
				BaseProtocol<BaseResult> workeditRequst = DrabeRoVison2Api.workedit(work_id, id,classid);
				workeditRequst.callback(new AjaxCallback<BaseResult>() {
					@Override
					public void callback(String url, BaseResult object, AjaxStatus status) {
						if (this == null || object == null) {
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							}
						} else {
							if (object.status == 0) {
								finish();
								CommonUtil.toast(Toast.LENGTH_SHORT, "修改成功!");
								Intent intent = new Intent();
								// Both edit modes finish on success. Only jump_type 2 also brings
								// TeacherViewListActivity to the front, and CLEAR_TOP removes the
								// activities stacked above it.
								if(jump_type!=1){
									intent.setClass(TeacherProblemTagSelectActivity.this,
											TeacherViewListActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							} else if (object.msg != null && !object.msg.equals("")) {
								CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
							}
						}
					}
				});
				workeditRequst.execute(aq, -1);
			}else{
					isCancelRequest = false;
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						return;
					}
					// The path is required for a video too, because for type 2 imagepath is passed
					// to workCreate as the video url.
					if(imagepath==null||imagepath.equals("")){
						if(type ==1){
							CommonUtil.toast(Toast.LENGTH_SHORT, "图片不能为空");
						}else if(type ==2){
							CommonUtil.toast(Toast.LENGTH_SHORT, "视频地址不能为空");
						}
						return;
					}
					String tagName = getTagids();
					if(tagName==null||tagName.equals("")){//标签必填判断
						CommonUtil.toast(Toast.LENGTH_SHORT, "标签不能为空");
						return;
					}
					// Video works skip the dialog and the upload steps. They create the work at
					// once with the video id as the file id and the video title and description.
					if(type == 2){
						if(!isCancelRequest){
							workCreate(imagepath, videoid, type, "", tagName, videotitle, videodesc);
						}
						return;
					}
					setWeixinCancelable(true);
					weixinDialogInit("正在处理中...");
					StatUtil.onEvent(TeacherProblemTagSelectActivity.this, "user_t_photo_upload_start_1_2");
					weixinDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							// Back on the progress dialog asks whether to stop the upload.
							// Returning false leaves the key event unconsumed.
							if ((keyCode == KeyEvent.KEYCODE_BACK)
									&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
								showDialog();
							}
							
							return false;
						}
					});
					if(imagepath!=null&&!imagepath.equals("")){
						
						if(imagepath!=null&&!imagepath.equals("")){
							// The server picks the storage backend. Its reply carries the backend
							// name and, under master, the credentials and base url the upload
							// helpers need.
							uploadSelectRequest = DrabeRoVison2Api.uploadselect("image");
							uploadSelectRequest.callback(new AjaxCallback<UploadSelectResult>() {
								@Override
								public void callback(String url, final UploadSelectResult object, AjaxStatus status) {
									if (this != null && object != null) {
										if (object.status == 0) {
											// A successful reply with no storage name cannot be
											// uploaded anywhere, so the message is shown and the
											// dialog closed.
											if(object.master ==null||object.master.storage==null||object.master.storage.equals("")){
												if (object.msg != null && !object.msg.equals("")) {
													CommonUtil.toast(Toast.LENGTH_SHORT, object.msg+ "");
												}
												weixinDialog.cancel();
												return;
											}
											System.out.println("FileUploadService----callback---111---UploadSelectResult="+object);
											if (object.master.storage.equals("qiniu")) {
												UploadUtils.uploadByQiniu(0,new Date(Long.parseLong(object.master.date)),imagepath,new UpCompletionHandler() {
																public void complete(String key,ResponseInfo info,JSONObject response) {
																	String url = object.master.url + "/"+ key;
																	System.out.println("FileUploadService----callback---222---UploadSelectResult="+ object+ "  url="+ url);
																	if (info != null&& info.error == null&& info.statusCode == 200) {
																		if (!isCancelRequest) {
																		uploadImage(
																				url,
																				imgw
																						+ "",
																				imgh
																						+ "");
																		}
																	} else {
																		CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片失败");
																		weixinDialog.cancel();
																	}
																}
															});
											} else {
												// The upyun, alioss and msbyun helpers return the
												// uploaded url directly, so they run through
												// AQUtility.postAsync rather than on the calling
												// thread. An unknown storage name leaves url empty
												// and ends in the failure branch.
												AQUtility.postAsync(new Runnable() {
																@Override
																public void run() {
																	String url = "";
																	if (object.master.storage.equals("upyun")) {
																		url = UploadUtils.uploadUpyun(0,imagepath,
																						object.master.url);
																	} else if (object.master.storage.equals("alioss")) {
																		url = UploadUtils.uploadAlioss(0,
																						object.master.aid,
																						object.master.sid,
																						object.master.bucket,
																						imagepath,
																						object.master.node,
																						new Date(Long.parseLong(object.master.date)),
																						object.master.url);
																		
																	} else if (object.master.storage.equals("msbyun")) {
																		url = UploadUtils.uploadMsbyun(0,
																						object.master.aid,
																						object.master.sid,
																						object.master.bucket,
																						imagepath,
																						object.master.node,
																						new Date(Long.parseLong(object.master.date)),
																						object.master.url);
																	}
																	// An empty or null url is treated as a failed
																	// upload.
																	if (url != null
																			&& !"".equals(url)) {
																		if (!isCancelRequest) {
																		uploadImage(
																				url,
																				imgw
																						+ "",
																				imgh
																						+ "");
																		} else {
																			weixinDialog.cancel();
																		}
																	} else {
																		weixinDialog.cancel();
																		CommonUtil.toast(Toast.LENGTH_SHORT, "上传图片有问题 url 是空");
																	}
																}
															});
											}
										} else {
											if (object.msg != null && !object.msg.equals("")) {
												CommonUtil.toast(Toast.LENGTH_SHORT, object.msg+ "");
											}
											weixinDialog.cancel();
											
										}
									} else {
										if (object != null&& object.msg != null&& !object.msg.equals("")) {
											CommonUtil.toast(Toast.LENGTH_SHORT, object.msg+ "");
										}
										weixinDialog.cancel();
									}
								}
							});
							uploadSelectRequest.execute(aq, -1);
						}
					}else {
						CommonUtil.toast(Toast.LENGTH_SHORT, "请上传图片");
					}
			}
			
		}
	};
	
	/**
	 * Registers an uploaded image url and its width and height as strings, then passes the
	 * returned fileid to workCreate. The request is built and executed inside a Runnable handed to
	 * AQUtility.post, so it is not issued from the postAsync thread that calls this in the
	 * non-qiniu branch.
	 */
	public void uploadImage(final String imgurl,final String imgwidth,final String imgheight) {
		Log.i("taglog111",imgurl+"======"+imgwidth+"=="+imgheight);
		AQUtility.post(new Runnable() {
			@Override
			public void run() {
				uploadImageRequest = DrabeRoVison2Api.uploadWorkPhoto(
						imgurl,
						imgwidth, imgheight, "1", "1");
				uploadImageRequest.callback(new AjaxCallback<UpLoadWorkResult>() {
					@Override
					public void callback(String url,
							UpLoadWorkResult object,
							AjaxStatus status) {
						if (this == null || object == null) {
							weixinDialog.cancel();
							if (!SystemInfoUtil.isNetworkAvailable()) {
								CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
							}
						} else {
							if (object.status != 0) {
								if (object.msg != null && !object.msg.equals("")) {
									CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
								}
							}
							// Any non-zero status ends the chain by closing the dialog, even when
							// no message came back. Status 0 continues only if the user has not
							// cancelled meanwhile.
							if (object.status != 0) {
								weixinDialog.cancel();
							} else {
								// The tags are read again here, so selections changed during the
								// upload are what get submitted.
								String id = getTagids();
								if (!isCancelRequest) {
									workCreate(imgurl,object.fileid,TeacherProblemTagSelectActivity.this.type,"",id,"","");
								}
							}
						}
					}
				});
				uploadImageRequest.execute(aq, -1);
			}
		});
		
	}
	
	/**
	 * Creates the work record as the last step of both the image and the video paths. The classid
	 * parameter hides the field of the same name, and both callers pass "".
	 */
	public void workCreate(final String url,final String fileid,final int type,final String classid,final String tagid,final String title,final String desc) {
		AQUtility.post(new Runnable() {
			@Override
			public void run() {
				System.out.println("question    questype =");
				workRequest = DrabeRoVison2Api
						.uploadWork(url, fileid,type,classid,tagid,title,desc);
				workRequest
						.callback(new AjaxCallback<WorkResult>() {
							@Override
							public void callback(
									String url,
									WorkResult object,
									AjaxStatus status) {
								// The progress dialog is closed first, whatever the outcome, so it
								// never stays open after this last request.
								weixinDialog.cancel();
								if (this == null || object == null) {
									weixinDialog.cancel();
									if (!SystemInfoUtil.isNetworkAvailable()) {
										CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
									}
								} else {
									if (object.status != 0) {
										if (object.msg != null
												&& !object.msg.equals("")) {
											CommonUtil.toast(Toast.LENGTH_SHORT, object.msg + "");
										}
									}
									if (object.status != 0) {
										StatUtil.onEvent(TeacherProblemTagSelectActivity.this,
											"ask_error_1");
									} else {
										// On success the screen closes and TagEvent(true) is
										// posted. On failure it stays open so the user can retry.
										finish();
										CommonUtil.toast(Toast.LENGTH_SHORT, "作品提交成功!");
										StatUtil.onEvent(TeacherProblemTagSelectActivity.this,
												"user_t_photo_upload_end_1_2");
										EventBus.getDefault().post(new TagEvent(true));
									}
								}
							}
						});
				workRequest.execute(aq, -1);
			}
		});
		
	}
	/**
	 * Joins the selected ids with commas and then drops the trailing comma; {"a","b"} gives "a,b"
	 * or "b,a". The order follows HashSet iteration, so it is not fixed. An empty set gives "".
	 */
	private String getTagids() {
		StringBuffer sb = new StringBuffer("");
		if (tags != null && tags.size() > 0) {
			Iterator<String> it = tags.iterator();
			while (it.hasNext()) {
				sb.append(it.next()).append(",");
			}
			sb.deleteCharAt(sb.length() - 1);
		}
		return sb.toString();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Plays the slide-right animation when the screen is paused, including when it finishes.
		overridePendingTransition(R.anim.activity_in_slide_right, R.anim.activity_out_slide_right);
		StatUtil.onPause(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back is treated like the header cancel button, so listeners also get TagEvent(false)
		// here.
		EventBus.getDefault().post(new TagEvent(false));
		super.onBackPressed();
	}
	private void initDisplay() {
		
		// The header's left action is cancelListener and its "提交" action is confirmListener, so
		// both submit paths start from the header.
		initHander(true, "", 0, cancelListener, "添加标签", 0, null, "提交",
				getResources().getColor(R.color.titlecolor), confirmListener);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		listView = (ListView) aq.id(R.id.tag_list).getView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView, int position,
					long arg0) {
				StatUtil.onEvent(TeacherProblemTagSelectActivity.this, "user_t_upload_photo_tag_1_2");
				// The icon is switched on the clicked row's own view, to match the new selection
				// state of that row's tag id.
				ImageView image = (ImageView) convertView.findViewById(R.id.tag_image);
				TagClassMsb m = (TagClassMsb) adapter.getItem(position);
				// Rows without an item are ignored. Otherwise the item's _id toggles membership in
				// tags.
				if (m != null) {
					String s = null;
					if (m != null) {
						s = m._id;
					}
					if (tags.contains(s)) {
						image.setImageResource(R.drawable.problem_tag_default);
						tags.remove(s);
					} else {
						image.setImageResource(R.drawable.problem_tag_select);
						tags.add(s);
					}
				}
			}
		});
		adapter = new TeacherProblemTagAdapter(this);
		tagLayout1 = (RelativeLayout) aq.id(R.id.tag1_layout).getView();
		tagLayout1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * When useCache is true, cached data is shown at once and the network is hit only once the
	 * cache is older than DefaultCacheRefreshTime. Otherwise the loading view is just closed. When
	 * useCache is false, the request always runs.
	 */
	private void initData(boolean useCache, boolean isRefresh) {
		Log.i("taglog111",pid+"======");
		if(jump_type == 2){
			tagClassResult = DrabeRoVison2Api.tagvideoclass(pid,"1", 2);
		}else{
			tagClassResult = DrabeRoVison2Api.tagclass(pid,"1", 2);
		}
		tagClassResult.callback(new AjaxCallback<TagClassResult>() {
			@Override
			public void callback(String url, TagClassResult object, AjaxStatus status) {
				
				loadingDialog.cancel();
				if (this == null || object == null) {
					if (!SystemInfoUtil.isNetworkAvailable()) {
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					} else {
						// With a network present, a failure counts as an error only when there is
						// a status and its code is not HTTP 304 (Not Modified).
						if (status != null && status.getCode() != HttpURLConnection.HTTP_NOT_MODIFIED) {
							netNotView.show();
							CommonUtil.toast(Toast.LENGTH_SHORT, "网络环境不稳定，请重试！");
						}
					}
				}
				if (object != null) {
					showData(object);
				}
			}
		});
		// 先展示缓存
		if (useCache) {
			TagClassResult data = tagClassResult.getCacheResult(0L);
			if (data != null) {
				showData(data);
			}
		}
		if (!useCache || tagClassResult.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime)) {
			tagClassResult.execute(aq, -1);
		} else {
			loadingDialog.cancel();
		}
	}
	
	/**
	 * The result list is appended to both resultList and the adapter rather than replacing them,
	 * and the adapter is then attached to the list again. A missing list is reported as no
	 * connection.
	 */
	private void showData(TagClassResult result) {
		if (result != null && result.list != null) {
			resultList.addAll(result.list);
			adapter.addItems(result.list);
			listView.setAdapter(adapter);
		} else {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
		}
	}
	

	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String message = "你是否终止此次上传";
		builder.setTitle("提示");
			builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				StatUtil.onEvent(TeacherProblemTagSelectActivity.this,
						"ask_error_2");
				// Cancelling sets the flag first, so any upload callback still in flight stops
				// before its next request. Only the photo-registration and work-creation requests
				// are cancelled directly, and only if they were created.
				isCancelRequest = true;
				weixinDialog.cancel();
				dialog.dismiss();
				if (uploadImageRequest != null) {
					uploadImageRequest.cancelRequest();
				}
				if (workRequest != null) {
					workRequest.cancelRequest();
				}
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {}
		});
		builder.create().show();
	}
	@Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}
}
