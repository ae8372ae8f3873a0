/*
 * Uploads a recorded audio clip in the background and reports the outcome. A start intent carries
 * a CgxMsb, which is stored in CGXDB with status 0 before the server is asked to pick storage.
 * When the server names "qiniu" for the master target, the file goes up through a Qiniu completion
 * handler; otherwise an UploadThread uploads it. UploadThread registers the resulting URL through
 * ApiManager.uploadaudio, and may retry once on the slave target. Success and failure both update
 * CGXDB and the per-questid flag in MainApplication.cgxMap, then post EventBus events for the UI.
 */
package com.drabero.client.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.bean.serverRetObj.CgxMsb;
import com.drabero.client.bean.serverRetObj.UploadaudioResult;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectMsb;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.client.db.CGXDB;
import com.drabero.client.event.CgxFailEvent;
import com.drabero.client.event.CgxListRefrushEvent;
import com.drabero.client.event.CgxOkEvent;
import com.drabero.client.net.ApiManager;
import com.drabero.client.protocol.DrabeRoVison2Api;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.UploadUtils;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import android.widget.Toast;

/**
 * 音频文件异步上传服务
 */
public class FileUploadService extends Service {

	/**
	 * Intent extra key whose int value selects the action in onStartCommand; a missing value reads
	 * as 0, which matches no case.
	 */
	public static final String CHECKTYPE = "check_type";
	public static final int CHECKTYPE_UNKNOW = 0;
	public static final int CHECKTYPE_START_UPLOADFILE_AUDIO = 1;
	public static final int CHECKTYPE_STOP_SERVICE = 2;

	/**
	 * Shared by startUploadFileAudio and upload; each call replaces it with a fresh request before
	 * executing it.
	 */
	private BaseProtocol<UploadSelectResult> uploadSelectRequest;
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	private AQuery aq;
	/**
	 * Replaced on every start request and also created lazily by UploadThread, so threads from
	 * earlier requests may write through the newest instance.
	 */
	private CGXDB cgxDB;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("FileUploadService------onCreate-------");
		aq = new AQuery(this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every path returns START_STICKY, including a null intent, a missing extra or an
		// exception while reading extras.
		if (intent != null) {
			try {
				if (!intent.hasExtra(CHECKTYPE)) {
					return START_STICKY;
				}
			} catch (Exception e) {
				return START_STICKY;
			}
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				int type = bundle.getInt(CHECKTYPE, 0);
				switch (type) {
				case CHECKTYPE_START_UPLOADFILE_AUDIO:
					startUploadFileAudio(intent);
					break;
				case CHECKTYPE_STOP_SERVICE:
					this.stopSelf();
					break;
				}
			}
		}
		return START_STICKY;
	}

	/**
	 * The bean arrives as the Serializable extra "uploadFile"; without it nothing is stored or
	 * uploaded.
	 */
	private void startUploadFileAudio(Intent intent) {
		final CgxMsb bean = (CgxMsb) intent.getSerializableExtra("uploadFile");
		if (bean != null) {
			//先存数据库
			cgxDB = new CGXDB(this);
			// A new bean is inserted with status 0 (pending); a known id is reset to 0, so a
			// retried upload counts as pending again.
			CgxMsb cgx = cgxDB.get(bean._id);
			if (cgx == null) {
				cgxDB.add(bean._id, bean.path, "", bean.audioDuration,
						bean.questid, bean.create_timestamp,
						0);
			} else {
				cgxDB.update(bean._id, 0);
			}
			//upload
			uploadSelectRequest = DrabeRoVison2Api
					.uploadselect("audio");
			// The callback checks the selection result before choosing an upload path: a missing
			// result, a nonzero status or an empty master storage all lead to failure.
			uploadSelectRequest.callback(new AjaxCallback<UploadSelectResult>() {
				@Override
				public void callback(String url, final UploadSelectResult object,
						AjaxStatus status) {
					if (this == null || object == null
							|| object.status != 0 || object.master == null ||
							object.master.storage == null || object.master.storage.equals("")) {
						if (this != null && object != null && object.status != 0 && object.msg != null && !object.msg.equals("")) {
							// Only a server rejection with a non-empty msg is shown to the user;
							// headerFail then runs through AQUtility.postAsync.
							AQUtility.post(new Runnable() {
								@Override
								public void run() {
									CommonUtil.toast(Toast.LENGTH_LONG, "" + object.msg);
								}
							});
						}
						AQUtility.postAsync(new Runnable() {
							@Override
							public void run() {
								headerFail(bean, cgxDB);
							}
						});
					} else {
						System.out
								.println("FileUploadService----callback---111---UploadSelectResult="
										+ object);
						// Qiniu uploads complete in a callback rather than in UploadThread;
						// master.date is parsed as epoch milliseconds for the upload time.
						if (object.master.storage.equals("qiniu")) {
							UploadUtils.uploadByQiniu(
									1,
									new Date(Long
											.parseLong(object.master.date)),
									bean.path, new UpCompletionHandler() {
										public void complete(String key,
												ResponseInfo info, JSONObject response) {
											// On success the public URL is master.url plus "/"
											// plus the returned key.
											String url = object.master.url + "/" + key;
											System.out
													.println("FileUploadService----callback---222---UploadSelectResult="
															+ object
															+ "  url=" + url);
											if (info == null || info.error != null || info.statusCode != 200) {
												// On a Qiniu error the upload is retried on the
												// slave only when the slave is a different provider;
												// otherwise the record is marked failed.
												if (object.master != null && object.slave != null && object.slave.storage != null && !object.slave.storage.equals("qiniu")) {
													new UploadThread(bean, null, object.slave).start();
												} else {
													headerFail(bean, cgxDB);
												}
												return;
											}
											// Setting audioUrl makes UploadThread skip its own
											// storage upload and go straight to registering the
											// URL with the API.
											bean.audioUrl = url;
											UploadThread uploadThread = new UploadThread(bean, object.master, object.slave);
											uploadThread.start();
										}
									});
						} else {
							UploadThread uploadThread = new UploadThread(bean, object.master, object.slave);
							uploadThread.start();
						}
					}
				}
			});
			uploadSelectRequest.execute(aq, -1);
		}
	}

	/**
	 * Runs a storage upload and its server registration off the main thread, picking the storage
	 * target and handling fallback.
	 */
	class UploadThread extends Thread {
		public CgxMsb bean = null;
		public UploadSelectMsb master = null;
		public UploadSelectMsb slave = null;
		
		public UploadThread(CgxMsb bean, UploadSelectMsb master, UploadSelectMsb slave) {
			this.bean = bean;
			this.master = master;
			this.slave = slave;
		}
		
		@Override
		public void run() {
			// A retry thread is created with master null, so it uses the slave; its fallback
			// checks need a non-null master, which stops a second retry.
			UploadSelectMsb currentSelect = null;
			if (master != null) {
				currentSelect = master;
			} else {
				currentSelect = slave;
			}
			try {
				if (bean != null) {
					if (cgxDB == null) {
						cgxDB = new CGXDB(FileUploadService.this);
					}
					String url = "";
					// 已有上传地址时直接使用，否则按存储类型上传
					if (bean.audioUrl != null && !bean.audioUrl.equals("")) {
						url = bean.audioUrl;
					} else {
						// If the storage name matches none of these branches, url stays empty and
						// the empty-URL fallback below runs.
						if (currentSelect.storage
								.equals("upyun")) {
							// 又拍云
							url = UploadUtils.uploadUpyun(1, bean.path,
									currentSelect.url);
						} else if (currentSelect.storage
								.equals("alioss")) {
							// 阿里云
							url = UploadUtils.uploadAlioss(1,
									currentSelect.aid, currentSelect.sid,
									currentSelect.bucket, bean.path,
									currentSelect.node,
									new Date(Long.parseLong(currentSelect.date)),
									currentSelect.url);
						} else if (currentSelect.storage
								.equals("msbyun")) {
							// 自有资源库
							url = UploadUtils.uploadMsbyun(1, currentSelect.aid,
									currentSelect.sid, currentSelect.bucket,
									bean.path, currentSelect.node, new Date(
											Long.parseLong(currentSelect.date)),
									currentSelect.url);
						}
					}

					// A non-empty URL is sent to the server with the duration as a string, the
					// global user id and the questid.
					if (url != null && !url.equals("")) {
						UploadaudioResult result = ApiManager
								.uploadaudio(url,
										bean.audioDuration + "",
										GlobalConstants.userid, bean.questid);
						if (result != null) {
							// Deleting first makes the list below hold only the other clips for
							// the same questid.
							cgxDB.delete(bean._id);
							List<CgxMsb> l = cgxDB.getListByQuestid(bean.questid);

							// With no clips left the questid entry is dropped; if every remaining
							// clip is non-pending (status not 0, e.g. 1 after headerFail), the
							// flag becomes 1.
							if (l == null || l.size() == 0) {
								MainApplication.getInstance().cgxMap
										.remove(bean.questid);
							} else {
								boolean allSucc = true;
								for (CgxMsb mb : l) {
									if (mb.status == 0) {
										allSucc = false;
										break;
									}
								}
								if (allSucc) {
									MainApplication.getInstance().cgxMap.put(
											bean.questid,
											1);
								}

							}

							// The local recording is renamed to a cache path keyed by the server
							// audioid, so later lookups by audioid find it locally.
							String recPath = Commons.getRecordPathCGX("",
									bean._id);
							File tf = new File(recPath);
							File f = null;
							if (tf.exists()) {
								tf.renameTo(new File(Commons.getCacheRecordPath(result.audioid)));
								f = new File(Commons.getCacheRecordPath(result.audioid));
								System.out.println("FileUploadService-----f.path="+f.getPath()+"   length="+f.length());
							}

							if (tf.exists()) {
								System.out
										.println("--tempFile.exists()---");
							}
							// CgxOkEvent passes the local id, the server audioid, the URL, the
							// duration and the current time in milliseconds as a string.
							EventBus.getDefault()
									.post(new CgxOkEvent(bean._id,
											result.audioid, url,
											bean.audioDuration,
											System.currentTimeMillis() + "",
											bean.questid));
							StatUtil.onEvent(FileUploadService.this,"topic_voice_upload_ok");
							EventBus.getDefault().post(
									new CgxListRefrushEvent());							
						} else {
							// A null result counts like a failed storage upload and gets the same
							// single fallback to a non-Qiniu slave.
							if (master != null && slave != null && slave.storage != null && !slave.storage.equals("qiniu")) {
								new UploadThread(bean, null, slave).start();
							} else {
								headerFail(bean, cgxDB);								
							}
						}
					} else {
						if (master != null && slave != null && slave.storage != null && !slave.storage.equals("qiniu")) {
							new UploadThread(bean, null, slave).start();
						} else {
							headerFail(bean, cgxDB);							
						}
					}

				}
			} catch (Exception e) {
				// Exceptions also land here, e.g. a null currentSelect or an unparsable date, and
				// take the same fallback-or-fail route.
				if (master != null && slave != null && slave.storage != null && !slave.storage.equals("qiniu")) {
					new UploadThread(bean, null, slave).start();
				} else {
					headerFail(bean, cgxDB);		
				}
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs the same selection and upload flow as startUploadFileAudio for a bean already in CGXDB,
	 * without touching the database first.
	 */
	private void upload(final CgxMsb bean,final CGXDB cgxDB) {
		uploadSelectRequest = DrabeRoVison2Api
				.uploadselect("audio");
		uploadSelectRequest.callback(new AjaxCallback<UploadSelectResult>() {
			@Override
			public void callback(String url, final UploadSelectResult object,
					AjaxStatus status) {
					if (this == null || object == null
							|| object.status != 0 || object.master == null ||
							object.master.storage == null || object.master.storage.equals("")) {
						AQUtility.postAsync(new Runnable() {
							@Override
							public void run() {
								headerFail(bean, cgxDB);
							}
						});
					} else {
						System.out
								.println("FileUploadService----callback---111---UploadSelectResult="
										+ object);
					if (object.master.storage.equals("qiniu")) {
						UploadUtils.uploadByQiniu(
								1,
								new Date(Long.parseLong(object.master.date)),
								bean.path,
								
								new UpCompletionHandler() {
									public void complete(String key,
											ResponseInfo info, JSONObject response) {
										// The URL is built from a fixed base and the Qiniu key,
										// not from master.url.
										String url = "http://audio-store.example/" + key;
										System.out
												.println("FileUploadService----callback---222---UploadSelectResult="
														+ object);
										if (info == null || info.error != null || info.statusCode != 200) {
											if (object.master != null && object.slave != null && object.slave.storage != null && !object.slave.storage.equals("qiniu")) {
												new UploadThread(bean, null, object.slave).start();
											} else {
												headerFail(bean, cgxDB);												
											}
											return;
										}
										bean.audioUrl = url;
										UploadThread uploadThread = new UploadThread(bean, object.master, object.slave);
										uploadThread.start();
									}
								});
					} else {
						UploadThread uploadThread = new UploadThread(bean, object.master, object.slave);
						uploadThread.start();
					}
				}
			}
		});
		uploadSelectRequest.execute(aq, -1);
	}

	/**
	 * Marks this clip failed (status 1) and recomputes the questid flag from the records that
	 * remain.
	 */
	private void headerFail(CgxMsb bean, CGXDB cgxDB) {
		System.out.println("FileUploadService------headerFail-------");
		if (bean != null && cgxDB != null) {
			cgxDB.update(bean._id, 1);
			List<CgxMsb> l = cgxDB.getListByQuestid(bean.questid);
			boolean allFail = false;
			// The flag is 0 while any clip for the questid is still pending (status 0), and 1 once
			// none are; for example, clips with statuses 1 and 0 give 0.
			if (l != null && l.size() > 0) {
				for (CgxMsb mb : l) {
					if (mb.status == 0) {
						allFail = true;
						break;
					}
				}
			}
			if (allFail) {
				MainApplication.getInstance().cgxMap.put(bean.questid,
						0);
			} else {
				MainApplication.getInstance().cgxMap.put(bean.questid,
						1);
			}
			
			// CgxFailEvent is posted first, then a list refresh, so listeners see the failed id
			// before reloading.
			EventBus.getDefault().post(
					new CgxFailEvent(bean._id, bean.questid));
			EventBus.getDefault().post(new CgxListRefrushEvent());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.out.println("FileUploadService------onDestroy-------");
	}
}
