package com.drabero.client.protocol;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.AlbumResult;
import com.drabero.client.bean.serverRetObj.AskmelistResult;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.DeletePostResult;
import com.drabero.client.bean.serverRetObj.DynamicAndCommentsResult;
import com.drabero.client.bean.serverRetObj.FirstPageRecommendResult;
import com.drabero.client.bean.serverRetObj.FirstPageResult;
import com.drabero.client.bean.serverRetObj.FoundResult;
import com.drabero.client.bean.serverRetObj.GetCollegeResult;
import com.drabero.client.bean.serverRetObj.GroupResult;
import com.drabero.client.bean.serverRetObj.GroupTagResult;
import com.drabero.client.bean.serverRetObj.IntegralConfigResult;
import com.drabero.client.bean.serverRetObj.MsbFanslistResult;
import com.drabero.client.bean.serverRetObj.MsbFirstPageResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.MsbPaintDetailResult;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.bean.serverRetObj.ProblemTagResult;
import com.drabero.client.bean.serverRetObj.ProductDetailResult;
import com.drabero.client.bean.serverRetObj.QuestionResult;
import com.drabero.client.bean.serverRetObj.SignInResult;
import com.drabero.client.bean.serverRetObj.SubscribelistResult;
import com.drabero.client.bean.serverRetObj.TeachersResult;
import com.drabero.client.bean.serverRetObj.UpLoadPhoto;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoResult;
import com.drabero.client.bean.serverRetObj.UploadaudioResult;
import com.drabero.client.bean.serverRetObj.UserLoginResult;
import com.drabero.client.bean.serverRetObj.UserRequestCodeResult;
import com.drabero.client.bean.serverRetObj.VoiceAnswerResult;
import com.drabero.framework.protocol.BaseProtocol;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

import org.apache.http.entity.InputStreamEntity;

/**
 * 美术宝的 api
 * method(0) 为 GET，method(1) 为 POST
 */
public class DrabeRoApi<T> extends BaseProtocol<T> {
	
	private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
	public static String useridTemp = "54203a818dcc5f9716b93a23";
	public static String followuseridTemp = "54203c3c8dcc5f9716b93a25";
	private static int limit = 0;

	@Override
	protected String getRootUrl() {

		// The base address switches on MainActivity.isTestData. Every relative name passed to
		// url() in this class is requested against whichever root this returns.
		return MainActivity.isTestData ? "http://www.baidu.com" : GlobalConstants.ServerHxEcp;
	}

	/**
	 * The ranges argument is passed straight to BaseProtocol. Every factory below calls this with
	 * only the result class, so no ranges are given.
	 */
	public DrabeRoApi(Class<T> clazz, int... ranges) {
		super(clazz, ranges);
		headers("sversion", GlobalConstants.Sversion);
		headers("cversion", GlobalConstants.ClientVersionCode + "");
		headers("imei", GlobalConstants.PhoneImei);
		headers("platform", "1");// * 引用来源：1.Android || 2.website || 3.iPhone || 4.iPad || 5.iTouch || 6.winpc
		headers("User-Agent", "msb-apk");
		headers("opertaion", GlobalConstants.SystemVersion);
		headers("deviceid", GlobalConstants.PhoneModel);
		// Every header value is read from GlobalConstants once, when the request object is built.
		// A request built before login, or before the network state changes, keeps the old userid,
		// network and Timestamp values even if it is sent later. Build a fresh request for each
		// call instead of reusing one.
		headers("Timestamp", System.currentTimeMillis() + "");

		headers("network", GlobalConstants.NETWORK + "");
		headers("userid", GlobalConstants.userid);
		headers("channel", GlobalConstants.umengChannel);// 渠道号
	}
	
	private WeakReference<TransformCallback> transformCallback;
	
	public void setTransformCallback(TransformCallback callback){
		// Only a weak reference is held, so the object passed in can be collected while a request
		// is pending. The caller must keep its own strong reference for as long as it wants the
		// callback.
		transformCallback = new WeakReference<TransformCallback>(callback);
	}

	@Override
	public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
		return super.transform(url, type, encoding, data, status);
	}

	/**
	 * Receives the parsed result as a plain Object, so the receiver has to cast it to the result
	 * class of the request it registered for.
	 */
	public interface TransformCallback {
		void transformCallBack(Object result);
	}

	private static void throwRangeMiss() {
		throw new RuntimeException("argument [range] missing ...");
	}
	
	//首页
	public static BaseProtocol<FirstPageResult> getFirstPageResult(int pid, int order, int type, String timestamp, int pagenum){
		// Unlike the named-endpoint calls, no url() is set here. The pagenum argument is sent
		// under the name count.
		BaseProtocol<FirstPageResult> bp = new DrabeRoApi<FirstPageResult>(FirstPageResult.class).method(0)
		.params("pid", pid).params("order", order).params("type", type);
		bp.params("timestamp",timestamp);
		bp.params("count", pagenum);
		return bp;
	}
	
	//上传图片
	public static BaseProtocol<UpLoadPhoto>uploadUserPhoto(File file, String contentType){
		BaseProtocol<UpLoadPhoto> bp = new DrabeRoApi<UpLoadPhoto>(UpLoadPhoto.class);
		FileInputStream fIn = null;
		try {
			// The stream is not closed here. It passes to the entity and is read when the request
			// goes out, so closing it in this method would leave an empty body.
			fIn = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return bp;
		}
		
		// InputStreamEntity sends exactly file.length() bytes from the stream and can be read only
		// once. The request body cannot be replayed on a retry, and the file must still be there
		// with the same size when the request is sent.
		InputStreamEntity entity = new InputStreamEntity(fIn, file.length());
		entity.setContentType(contentType);
		// 设置上传数据
		bp.postEntity(entity);
		return bp;
	}
	
	/**
	 * 获取标签列表
	 * @param tagtype 	= 1：来自首页 问题标签，默认
	 * 					= 2：来自区域：主题标签
	 * 					= 3：直播课程标签
	 * @return
	 */
	public static BaseProtocol<ProblemTagResult> getTagListResult(int tagtype) {
		BaseProtocol<ProblemTagResult> bp = new DrabeRoApi<ProblemTagResult>(ProblemTagResult.class).method(1).params("tagtype", tagtype);
		return bp;
	}
	
	/**
	 * 请求老师对我的问题回答的语音
	 * @param questid	问题id
	 * @param order		= 0:没有回复过该问题
	 * 					= -1:已经回复
	 * 					= >0:回复过该问题的upid, upid越大，更新时间越长;这里得到的upid为问题回复的最小值。
	 * @param timestamp	如果是第一次请求，此参数为空，其他情况 lasttime表示上次请求的服务器时间，即该服务器的timestamp。
	 * 					服务器根据此参数对upid进行筛选；timestamp越大，创建时间越晚。
	 * 					上表示获取该时间之前的，下表示获取该时间之后的。
	 * @param pagenum	每一页加载的个数 ,默认为15			
	 * @return
	 */
	public static BaseProtocol<ProductDetailResult> getPaitDetailResult(int questid, int order, String timestamp, int pagenum) {
		// For a first request the timestamp is empty. After that, it is the server time returned
		// by the previous reply.
		BaseProtocol<ProductDetailResult> bp = new DrabeRoApi<ProductDetailResult>(ProductDetailResult.class).method(0)
				.params("questid", questid).params("order", order).params("timestamp", timestamp).params("pagenum", pagenum);
		return bp;
	}
	
	
	/**
	 * 上传录制的声音
	 * @param questid	问题id
	 * @param teacherid	老师的id
	 * @param time		= 语音时间
	 * @param path		 语音名字
	 * @return
	 */
	public static BaseProtocol<VoiceAnswerResult> postVoiceAnswer(int questid, int teacherid, int time, String path){
		// The clip length goes out as voicelong and the file name as voicename.
		BaseProtocol<VoiceAnswerResult> bp = new DrabeRoApi<VoiceAnswerResult>(VoiceAnswerResult.class).method(1).params("questid", questid).params("teacherid", teacherid);
		bp.params("voicelong", time);
		bp.params("voicename", path);
		return bp;
	}
	
	/**
	 * 用户注册接口
	 * @param number	用户的电话(邮箱)
	 * @param name		用户名
	 * @param code		验证码
	 * @param passwd	密码
	 * @param role		= "1"老师
	 * 					= "2"学生  
	 * @return
	 */
	public static BaseProtocol<UserLoginResult> getRegisterResult (String number, String name, String code, String passwd, String role){
		// role is sent as the string "1" for a teacher or "2" for a student.
		BaseProtocol<UserLoginResult> bp = new DrabeRoApi<UserLoginResult>(UserLoginResult.class).method(1)
					.params("number", number).params("name", name).params("code", code).params("passwd", passwd).params("role", role);
		return bp;
	}
	
	/**
	 * 请求用户注册验证码
	 * @param number	用户电话
	 * @return
	 */
	public static BaseProtocol<UserRequestCodeResult> getRequestCodeResult(String number){
		BaseProtocol<UserRequestCodeResult> bp = new DrabeRoApi<UserRequestCodeResult>(UserRequestCodeResult.class).method(1).params("number", number);
		return bp;
	}
	
	
	/**
	 * 请求更新后的用户信息
	 * @param nickname  nickname字段是您需要修改的昵称 
	 * @param gender	gender字段表明性别，只能传以下数字1女，2男，3保密
	 * @return
	 */
	public static BaseProtocol<MsbUserLoginResult> getUpdateuserResultTest(String nickname, String gender) {
		// gender is passed as a string and must be "1", "2" or "3".
		BaseProtocol<MsbUserLoginResult> bp = new DrabeRoApi<MsbUserLoginResult>(MsbUserLoginResult.class).url("updateuser").method(1).params("nickname", nickname).params("gender", gender);
		return bp;
	}
	
	/**
	 * 请求美术宝反馈用户的意见
	 * @param content	反馈的内容
	 * @return
	 */
	public static BaseProtocol<BaseResult> getFeedbackResultTest(String content) {
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("feedback").method(1).params("content", content);
		return bp;
	}
	
	/**
	 * 参数 
	 * 			参数 followuserid 代表您要关注的用户ID;
	 */
	public static BaseProtocol<BaseResult> getFollowTest(String followuserid) {
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("follow").method(1).params("followuserid", followuserid);
		return bp;
	}
	
	//取消关注
	/**
	 * 参数 
	 * 			参数 followuserid 代表您要取消关注的用户ID;
	 */
	public static BaseProtocol<BaseResult> getUnFollowTest(String followuserid) {
		// The server expects the id under unfollowuserid, not followuserid.
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("unfollow").method(1).params("unfollowuserid", followuserid);
		return bp;
	}
	
	//关注列表 order  = 1 ：请求更新的 = -1：请求更早的
	/**
	 * @param count 		本次要取的数量
	 * @param order			order  = 1=请求更新的、:请求更早的 默认是1
	 * @param time			time，上次请求的时间
	 * @param userid		userid，当前我们想查询用户的ID
	 * @param ids			关注列表
	 * @return
	 */
	public static BaseProtocol<MsbFollowlistResult> getFollowlistTest(String count, String order, String time, String userid, String ids) {
		BaseProtocol<MsbFollowlistResult> bp = new DrabeRoApi<MsbFollowlistResult>(MsbFollowlistResult.class).url("followlist").method(1).params("count", count+"")
		.params("userid", userid)
		.params("order","1")
		.params("follow", ids)
		.params("time", time);
		return bp;
	}
	
	/**
	 * @param count 		本次要取的数量
	 * @param order			order  = 1=请求更新的、:请求更早的 默认是1
	 * @param time			time，上次请求的时间
	 * @param userid		userid，当前我们想查询用户的ID
	 * @return
	 */
	public static BaseProtocol<MsbFanslistResult> getFanslistTest(String count, String order, String time, String userid) {
		BaseProtocol<MsbFanslistResult> bp = new DrabeRoApi<MsbFanslistResult>(MsbFanslistResult.class).url("fanslist").method(1).params("count", count).params("userid", userid)
		.params("order", order)
		.params("time", time);
		return bp;
	}
	
	/**
	 * @param pid 			1=第一页、2=第二页、3=第三页 默认是1 
	 * @param count			本次要取的数量。
	 * @param order			order  = 1=请求更新的、:请求更早的 默认是1
	 * @param time			time，上次请求的时间
	 * @param questype		 	0 =  求点评   1   ===  班级作品  (默认 ===  班级作品)
	 * @param replytype			几时回复 =  0 === 全部  (默认 ===  全部)         
	 *                 			                        1 ===  1小时内  
	 *                          2 ===  1到2小时 
	 *                          3 ===	2-12小时   
	 *                          4 ===	12-24小时
	 *                          5 ===	1-3天
	 *                          6 ===	3-7天
	 *                          7 ===	7-30天
	 *                          8 ===	30天以外
	 * @return
	 */
	public static BaseProtocol<MsbFirstPageResult> getPaintlistTest(String pid, int count, String order, String time, String questype, String replytype) {
		BaseProtocol<MsbFirstPageResult> bp = new DrabeRoApi<MsbFirstPageResult>(MsbFirstPageResult.class).url("paintlist").method(1)
		.params("pid", pid)
		.params("count", count + "")
		.params("order", order)
		.params("time", time)
		.params("questype", questype)
		.params("replytype", replytype);
		return bp;
	}
	
	/**
	 * @param count			本次要取的数量。
	 * @param order			order  = 1=请求更新的、:请求更早的 默认是1
	 * @param questid		作品的ID
	 * @param time，上次请求的时间
	 * @return
	 */
	public static BaseProtocol<MsbPaintDetailResult> getPaintDetailTest(String count, String order, String questid, String... time) {
		BaseProtocol<MsbPaintDetailResult> bp = new DrabeRoApi<MsbPaintDetailResult>(MsbPaintDetailResult.class).url("paintdesc").method(1)
		.params("count", count)
		.params("order", order)
		.params("questid", questid);
		// Only the first extra argument is used as time, and any others are ignored. With no
		// argument, or a null array, time is sent as an empty string, which the parameter docs
		// treat as a first request.
		if (time != null && time.length > 0) {
			bp.params("time", time[0]);
		} else {
			bp.params("time", "");
		}
		return bp;
	}
	
	/**
	 * 获取用户信息
	 * @param requestType	请求类型：1=调用获取学生个人信息接口
	 * 							 2=调用获取学生自己个人信息接口
	 * 							 3=调用获取老师个人信息接口
	 * 							 4=调用获取老师自己个人信息接口
	 * @param count			本次请求的数量
	 * @param otherId		其他用户的id（requestType=1或3时需要传该参数）
	 * @return
	 */
	public static BaseProtocol<MsbUserprofileResult> getUserprofileTest(int requestType, String count, String otherId) {
		BaseProtocol<MsbUserprofileResult> bp = new DrabeRoApi<MsbUserprofileResult>(MsbUserprofileResult.class);
		// Each case picks both the endpoint and the id parameter. Types 2 and 4 are the user's own
		// profile and send no id. Any other requestType leaves the request with no url and no
		// method, but count is still added below.
		switch (requestType) {
			case 1:	// 调用获取学生个人信息接口
				bp.url("studentprofile").method(1)
				.params("studentid", otherId);
				break;
			case 2: // 调用获取学生自己个人信息接口
				bp.url("studentselfprofile").method(1);
				break;
			case 3: // 调用获取老师个人信息接口
				bp.url("teacherprofile").method(1)
				.params("teacherid", otherId);
				break;
			case 4: // 调用获取老师自己个人信息接口
				bp.url("teacherselfprofile").method(1);
				break;

		}
		bp.params("count", count);
		return bp;
	}
	
	/**
	 * 获取学生个人信息接口
	 * @param count
	 * @param studentid
	 * @return
	 */
	public static BaseProtocol<MsbUserprofileResult> getStudentprofileTest(String count, String studentid) {
		BaseProtocol<MsbUserprofileResult> bp = new DrabeRoApi<MsbUserprofileResult>(MsbUserprofileResult.class).url("studentprofile").method(1)
		.params("count", "10")
		.params("studentid", studentid);
		return bp;
	}
	
	/**
	 * 获取学生自己个人信息接口
	 * @param count
	 * @return
	 */
	public static BaseProtocol<MsbUserprofileResult> getStudentselfprofileTest(String count) {
		BaseProtocol<MsbUserprofileResult> bp = new DrabeRoApi<MsbUserprofileResult>(MsbUserprofileResult.class).url("studentselfprofile").method(1)
		.params("count", "10");
		return bp;
	}
	
	/**
	 * 获取老师个人信息接口
	 * @param count
	 * @param teacherid
	 * @return
	 */
	public static BaseProtocol<MsbUserprofileResult> getTeacherprofileTest(String count, String teacherid) {
		BaseProtocol<MsbUserprofileResult> bp = new DrabeRoApi<MsbUserprofileResult>(MsbUserprofileResult.class).url("teacherprofile").method(1)
		.params("count", "10")
		.params("teacherid", teacherid);
		return bp;
	}
	
	/**
	 * 获取老师自己个人信息接口
	 * @param count
	 * @return
	 */
	public static BaseProtocol<MsbUserprofileResult> getTeacherselfprofileTest(String count) {
		BaseProtocol<MsbUserprofileResult> bp = new DrabeRoApi<MsbUserprofileResult>(MsbUserprofileResult.class).url("teacherselfprofile").method(1)
		.params("count", "10");
		return bp;
	}
	
	/**
	 * 上传图片
	 * @param imgurl 		图片网址，BASE64加密
	 * @param imgwidth		图片宽度
	 * @param imgheight		图片高度
	 * @param idtype		=1作品
	 * 						=2班级作品
	 * @return
	 */
	public static BaseProtocol<UpLoadPhotoResult> uploadImageTest(String imgurl, String imgwidth, String imgheight, String idtype) {
		// The caller's idtype is sent under the name type.
		BaseProtocol<UpLoadPhotoResult> bp = new DrabeRoApi<UpLoadPhotoResult>(UpLoadPhotoResult.class).url("uploadimg").method(1)
		.params("imgurl", imgurl)
		.params("imgwidth", imgwidth)
		.params("imgheight", imgheight)
		.params("type", idtype);
		return bp;
	}
	
	/**
	 * 提交问题接口  默认就可以了
	 * @param imgid			图片ID
	 * @param text			问题描述 
	 * @param questype		问题类型   =1作品=2班级作品   
	 * @param teacherid		指定老师的ID 
	 * @return
	 */
	public static BaseProtocol<QuestionResult> questionTest(String imgid, String text, String questype, String teacherid) {
		// This is the same question endpoint as questionFromCollege, without the theme parameter.
		BaseProtocol<QuestionResult> bp = new DrabeRoApi<QuestionResult>(QuestionResult.class).url("question").method(1)
		.params("imgid", imgid)
		.params("questype", questype)
		.params("text", text)
		.params("teacherid", teacherid);
		return bp;
	}
	/**
	 * @param imgid			图片ID
	 * @param text			问题描述 
	 * @param questype		问题类型   =1作品=2班级作品   
	 * @param teacherid		指定老师的ID
	 * @param theme				发布问题的主题ID
	 * @return
	 */
	public static BaseProtocol<QuestionResult> questionFromCollege(String imgid, String text, String questype, String teacherid, String theme) {
		// This differs from questionTest only by adding the theme id.
		BaseProtocol<QuestionResult> bp = new DrabeRoApi<QuestionResult>(QuestionResult.class).url("question").method(1)
		.params("imgid", imgid)
		.params("questype", questype)
		.params("text", text)
		.params("teacherid", teacherid)
		.params("theme", theme);
		return bp;
	}
	
	/**
	 * 上传声音
	 * @param audiourl 		声音网址,BASE64 
	 * @param duration 		声音时长	
	 * @param answerid		答案ID（未发送）
	 * @param questid		问题id
	 * @return
	 */
	public static BaseProtocol<UploadaudioResult> uploadaudioTest(String audiourl, String duration, String answerid, String questid) {
		// answerid is accepted but never added to the request.
		BaseProtocol<UploadaudioResult> bp = new DrabeRoApi<UploadaudioResult>(UploadaudioResult.class).url("uploadaudio").method(1)
		.params("audiourl", audiourl)
		.params("duration", duration)
		.params("questid", questid);
		return bp;
	}
	
	/**
	 * 学生采纳求点评答案
	 * @param answerid		答案的ID
	 * @return
	 */
	public static BaseProtocol<BaseResult> acceptTest(String answerid) {
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("accept").method(1).params("answerid", answerid);
		return bp;
	}
	
	/**
	 * 获取问题标签列表（页面加载、注册、问题求点评、求助私信）
	 * @return
	 */
	public static BaseProtocol<ProblemTagResult> initinfo() {
		// The imei and channel go into the query string as well as into the headers set by the
		// constructor. The values are concatenated as they are.
		BaseProtocol<ProblemTagResult> bp = new DrabeRoApi<ProblemTagResult>(ProblemTagResult.class).url("initinfo?imei=" + GlobalConstants.PhoneImei + "&chal=" + GlobalConstants.umengChannel).method(1)
		.params("version", "v2");
		return bp;
	}
	
	/**
	 * 问答列表（关注列表与求点评列表）
	 * @param count		求点评传20，关注传10，默认为10 
	 * @param order		获取新数据 order = 1，反之是=-1
	 * @param userid	您要获取的列表的用户ID，或暂时获取关注列表的权限
	 * @param time		如果是第一次请求，此参数为空，其它情况time参数为上次服务端请求返回的时间
	 * @return
	 */
	public static BaseProtocol<AskmelistResult> askmelist(String count, String order, String userid,String time) {
		// count is passed as given, for example "20" for review requests and "10" for follows.
		// order is "1" for newer items and "-1" for older ones.
		BaseProtocol<AskmelistResult> bp = new DrabeRoApi<AskmelistResult>(AskmelistResult.class).url("askmelist").method(1)
		.params("count", count)
		.params("time", time)
		.params("userid", userid)
		.params("order", order);
		return bp;
	}
	
	/**
	 * 社团中心
	 * @param userid	社团中心：传0
					您关注的其他用户：其他用户的商户ID
					
	 * @param count		本次要取的个数，默认20个 
	 * @param order		第一次时可传0/不传.上拉 -1、下拉 -2
	 * @param time		加载更多的拉动时间
	 * @return
	 */
	public static BaseProtocol<SubscribelistResult> subscribelist(String count, String order, String userid,String time) {
		// order is "0", or omitted, on the first load. Pulling up sends "-1" and pulling down
		// sends "-2".
		BaseProtocol<SubscribelistResult> bp = new DrabeRoApi<SubscribelistResult>(SubscribelistResult.class).url("subscribelist").method(1)
		.params("count", count)
		.params("time", time)
		.params("userid", userid)
		.params("order", order);
		
		return bp;
	}
	/**
	 * 发送验证码
	 * @param number	用户的mobile码或邮箱 
	 * @param type		=1 老师注册
					=2 学生注册
					=3 小学注册
	 * @return
	 */
	public static BaseProtocol<BaseResult> sendmessage(String number, String type) {
		System.out.println("number="+number);
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("sendmessage").method(1)
		.params("number", number)
		.params("type", type);
		return bp;
	}
	/**
	 * 退出订阅中心不再看该商户的提问
	 * @param schoolid	商户id
	 * @return
	 */
	public static BaseProtocol<BaseResult> unsubscribe(String schoolid) {
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("unsubscribe").method(1).params("schoolid", schoolid);
		return bp;
	}
	/**
	 *	订阅商户
	 * @param schoolid	商户id
	 * @param desc		商户描述
	 * @param icon		商户图标
	 * @param name		商户名称
	 * @return
	 */
	public static BaseProtocol<BaseResult> subscribe(String schoolid,String desc,String icon, String name) {
		// The arguments map to schooldesc, schoolicon and schoolname. Parameters are sent by name,
		// so their order here does not matter.
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("subscribe").method(1).params("schoolid", schoolid).params("schooldesc", desc).params("schoolname", name).params("schoolicon", icon);
		return bp;
	}
	
	/**
	 * 学生发布课程回复
	 * @param id		问题id
	 * @param data		课程
	 * @return
	 */
	public static BaseProtocol<BaseResult> replycourses(String id,String data) {
		// The id is sent as questid.
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("replycourses").method(1).params("questid", id).params("data", data);
		return bp;
	}
	/**	老师排名
	 * @param count   每次拉取的数量			
	 * @param type   老师上一级排名的类型，取排名列表时传0			
	 * @param pageno  第几页			
	 * @return
	 */
	public static BaseProtocol<TeachersResult> teacherranking(String count, String type, String pageno) {
		BaseProtocol<TeachersResult> bp = new DrabeRoApi<TeachersResult>(TeachersResult.class).url("teacherranking").method(1).params("count", count).params("type", type).params("pageno", pageno);
		return bp;
	}
	
	/**
	 * 找回密码
	 * @param number 发送验证码的手机或邮箱
	 * @param code    用户验证码
	 * @param passwd1  用户登录密码  
	 * @param passwd2  用户登录确认密码  
	 * @return
	 */
	public static BaseProtocol<MsbUserLoginResult> forgetpw(String number, String code,String passwd1,String passwd2) {
		// Both password fields are sent as given, and the two values are not compared here.
		BaseProtocol<MsbUserLoginResult> bp = new DrabeRoApi<MsbUserLoginResult>(MsbUserLoginResult.class).url("forgetpw").method(1).params("number", number).params("code", code).params("passwd1", passwd1).params("passwd2", passwd2);
		return bp;
	}
	
	/**
	 * 推送设置
	 * @param ispush 推送类型  =0 推送   =1 不推送
	 * @return
	 */
	public static BaseProtocol<BaseResult> pushsetter(String ispush) {
		// Note the inverted meaning: "0" turns push on and "1" turns it off.
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("pushsetter").method(1).params("ispush", ispush);
		return bp;
	}
	
	
	/**
	 * 搜索老师
	 * @param count 		本次要取的个数,默认20个 				
	 * @param searchname 	关键字
	 * @param pageno		第几页			
	 * @return
	 */
	public static BaseProtocol<TeachersResult> teachersearch(int count, String searchname, int pageno) {
		// The keyword is sent as name, and count and pageno are sent as ints.
		BaseProtocol<TeachersResult> bp = new DrabeRoApi<TeachersResult>(TeachersResult.class).url("teachersearch").method(1)
		.params("count", count)
		.params("name", searchname)
		.params("pageno", pageno);
		return bp;
	}
	
	/**
	 * 屏蔽话题 /blocktopic.html 
	 * @param questid 	话题ID  
	 * @param userid    用户ID     
	 * @return
	 */
	public static BaseProtocol<BaseResult> block(String questid, String userid){
		// This is the only named endpoint sent with GET (method 0). Its name includes the ".html"
		// suffix.
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("blocktopic.html").method(0).params("questid", questid).params("userid", userid);
		return bp;
	}
	
	/**
	 * 获取动态/评论
	 * @param requestType 	请求类型：
	 * 							1 = 老师发布的动态
	 * 							2 = 老师发布的评论
	 * 							3 = 学生发布的动态
	 * 							4 = 学生发布的评论
	 * @param userid    	用户ID 
	 * @param count			本次请求的数量
	 * @param time     		本次请求的时间          
	 * @return
	 */
	public static BaseProtocol<DynamicAndCommentsResult> getDynamiclist(int requestType, String userid, String count, String time){
		BaseProtocol<DynamicAndCommentsResult> bp = new DrabeRoApi<DynamicAndCommentsResult>(DynamicAndCommentsResult.class);
		// requestType picks the endpoint and the id name: teacherid for 1 and 2, studentid for 3
		// and 4. Any other value leaves the url unset, while count and time are still added below.
		switch(requestType){
		case 1://老师的动态列表
			bp.url("teachertopic").method(1).params("teacherid", userid);
			break;
		case 2:
			bp.url("teacherreply").method(1).params("teacherid", userid);					
			break;
		case 3:
			bp.url("studenttopic").method(1).params("studentid", userid);
			break;
		case 4:
			bp.url("studentreply").method(1).params("studentid", userid);
			break;
		}
		bp.params("count", count);
		bp.params("time", time);
		return bp;
	}
	
	/**
	 * 获取群组列表
	 * @param requestType	请求类型： 
	 * 							1 = 老师的群组列表
	 * 							2 = 学生群组列表
	 * @param count 		本次要取的个数,默认20个 
	 * @param pageno    	第几页 20个一页          
	 * @return
	 */
	public static BaseProtocol<GroupResult> getGrouplist(int requestType, String userid, String count, String pageno){
		BaseProtocol<GroupResult> bp = new DrabeRoApi<GroupResult>(GroupResult.class);
		// Type 1 sends the id as teacherid and type 2 sends it as studentid. Any other value
		// leaves the url unset, while count and pageno are still added.
		switch(requestType){
		case 1://老师的群组列表
			bp.url("teachergroup").method(1).params("teacherid", userid);
			break;
		case 2:
			bp.url("studentgroup").method(1).params("studentid", userid);	
			break;
		}
		bp.params("count", count).params("pageno", pageno);
		return bp;
	}
	
	/**
	 * 获取相册列表
	 * @param requestType	请求类型： 
	 * 							1 = 老师相册列表
	 * 							2 = 学生相册列表
	 * @param count 		本次要取的个数,默认20个 
	 * @param pageno    	第几页 20个一页          
	 * @return
	 */
	public static BaseProtocol<AlbumResult> getAlbumlist(int requestType, String userid, String count, String pageno){
		BaseProtocol<AlbumResult> bp = new DrabeRoApi<AlbumResult>(AlbumResult.class);
		// Same pattern as getGrouplist. Type 1 sends teacherid, type 2 sends studentid, and any
		// other value leaves the url unset.
		switch(requestType){
		case 1://老师相册列表
			bp.url("teacherimage").method(1).params("teacherid", userid);
			break;
		case 2:
			bp.url("studentimage").method(1).params("studentid", userid);	
			break;
		}
		bp.params("count", count).params("pageno", pageno);
		return bp;
	}
	
	/**
	 * 获取首页列表的内容
	 * @param requestType	请求类型
	 * 							1 = paintliststu
	 * 							2 = paintlistfri
	 * 							3 = paintlisttea
	 * 							4 = paintlistplay
	 * 							5 = paintlistlocal
	 * @param pid			1=第一页、2=第二页、3=第三页 默认是1 
	 * @param count			本次要取的个数
	 * @param order			order  = 1=请求更新的、:请求更早的 默认是1
	 * @param time			时间
	 * @param questype		问题类型
	 * @param replytype		0=全部   1---8几小时内
	 * @param areatype		 	按美术宝=0  1按商业点
	 * @param vcount			默认vcount = 1 只显示未回复、0=显示全部 
	 * @return
	 */
	
	public static BaseProtocol<FirstPageRecommendResult> getCirclelist(int requestType, String pid, int count, String order, String time, String questype, String replytype, String areatype, String vcount) {
		BaseProtocol<FirstPageRecommendResult> bp = new DrabeRoApi<FirstPageRecommendResult>(FirstPageRecommendResult.class);
		// Only the endpoint is chosen here. Unlike the other list calls, method() is never set, so
		// the HTTP method is whatever BaseProtocol uses by default. Any requestType outside 1 to 5
		// leaves no url set, but the parameters below are still added.
		switch(requestType){
		case 1:
			bp.url("paintliststu");
			break;
		case 2:
			bp.url("paintlistfri");	
			break;
		case 3:
			bp.url("paintlisttea");
			break;
		case 4:
			bp.url("paintlistplay");
			break;
		case 5:
			bp.url("paintlistlocal");
			break;
		}
		bp.params("pid", pid).params("count", count + "").params("order",  order + "").params("time", time).params("questype", questype).params("replytype", replytype).params("areatype", areatype).params("vcount", vcount);
		return bp;
	}
	
	/**
	 * 群组详情
	 * @param userid		群组id
	 * @param count 		本次要取的个数 
	 * @param pageno    	第几页          
	 * @return
	 */
	public static BaseProtocol<GroupResult> group(String userid, String count, String pageno) {
		// The group id is sent under the name id.
		BaseProtocol<GroupResult> bp = new DrabeRoApi<GroupResult>(GroupResult.class).url("group").method(1).params("id", userid).params("count", count).params("pageno", pageno);
		return bp;
	}
	/**
	 * 群组列表
	 * @param word		根据群组名搜索群组，可以为空
	 * @param recommand 	是否要只搜索推荐群组，=1表示只搜索推荐群组，不传递为不用限制
	 * @param count 		本次要取的个数,默认20个 
	 * @param pageno    	第几页 20个一页          
	 * @return
	 */
	public static BaseProtocol<GroupResult> grouplist(String word, String recommand, String count, String pageno) {
		// This overload and the two below it all hit grouplist. Each one leaves out whatever it
		// does not send: recommand here, and wd in the two-argument form.
		BaseProtocol<GroupResult> bp = new DrabeRoApi<GroupResult>(GroupResult.class).url("grouplist").method(1)
		.params("wd", word)
		.params("recommand", recommand)
		.params("count", count)
		.params("pageno", pageno);
		return bp;
	}
	
	/**
	 * 群组列表
	 * @param word		根据群组名搜索群组，可以为空
	 * @param count 		本次要取的个数,默认20个 
	 * @param pageno    	第几页 20个一页          
	 * @return
	 */
	public static BaseProtocol<GroupResult> grouplist(String word, String count, String pageno) {
		BaseProtocol<GroupResult> bp = new DrabeRoApi<GroupResult>(GroupResult.class).url("grouplist").method(1)
		.params("wd", word)
		.params("count", count)
		.params("pageno", pageno);
		return bp;
	}
	
	/**
	 * 群组列表
	 * @param count 		本次要取的个数,默认20个 
	 * @param pageno    	第几页 20个一页          
	 * @return
	 */
	public static BaseProtocol<GroupResult> grouplist(String count, String pageno) {
		BaseProtocol<GroupResult> bp = new DrabeRoApi<GroupResult>(GroupResult.class).url("grouplist").method(1)
		.params("count", count)
		.params("pageno", pageno);
		return bp;
	}
	
	/**
	 * 招募群主列表
	 * @param count 		本次要取的个数,默认20个 
	 * @param pageno    	第几页 20个一页          
	 * @return
	 */
	public static BaseProtocol<GroupResult> grouplistZhaomu(String count, String pageno) {
		// Same grouplist endpoint as above. hasmaster "1" is what marks this as the recruitment
		// list.
		BaseProtocol<GroupResult> bp = new DrabeRoApi<GroupResult>(GroupResult.class).url("grouplist").method(1)
		.params("count", count)
		.params("pageno", pageno).params("hasmaster", "1");
		return bp;
	}
	
	/**
	 * 社团首页
	 * @return
	 */
	public static BaseProtocol<FoundResult> foundinit() {
		BaseProtocol<FoundResult> bp = new DrabeRoApi<FoundResult>(FoundResult.class).url("foundinit").method(1);
		return bp;
	}
	
	/**
	 * 群组标签
	 * @return
	 */
	public static BaseProtocol<GroupTagResult> grouptag() {
		BaseProtocol<GroupTagResult> bp = new DrabeRoApi<GroupTagResult>(GroupTagResult.class).url("grouptag").method(1);
		return bp;
	}
	
	/**
	 * 举报
	 * @param type	1：学生作品id
	 * 				2：老师作品id
	 * 				3：学生跟帖id
	 * 				4：老师跟帖id
	 * 					=5,6 问题直播
	 * @param typeid			type是1，则为学生作品id
	 * 							type是2，则为老师作品id
	 * 							type是3，则为跟帖id
	 * @param content	举报原因
	 * @return
	 */
	public static BaseProtocol<BaseResult> report(String type, String typeid, String content) {
		// The content of typeid depends on type. For example, type "1" means typeid is a student's
		// work id.
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("report").method(1).params("type", type).params("typeid", typeid).params("content", content);
		return bp;
	}
	
	/**
	 * 签到并获取信息
	 * @return
	 */
	public static BaseProtocol<SignInResult> signin() {
		BaseProtocol<SignInResult> bp = new DrabeRoApi<SignInResult>(SignInResult.class).url("signin").method(1);
		return bp;
	}
	
	/**
	 * 转发
	 * @param questid
	 * @param retext
	 * @return
	 */
	public static BaseProtocol<BaseResult> retweet(String questid, String retext) {
		BaseProtocol<BaseResult> bp = new DrabeRoApi<BaseResult>(BaseResult.class).url("retweet").method(1).params("questid", questid).params("retext", retext);
		return bp;
	}
	
	/**
	 * 获取院校列表
	 * @param site
	 * @param type 7 小学 8中学 9高中 10大学
	 * @return
	 */
	public static BaseProtocol<GetCollegeResult> getcollege(String site, String type) {
		// This form sends no grade. The overload below adds the grade codes 30 to 33.
		BaseProtocol<GetCollegeResult> bp = new DrabeRoApi<GetCollegeResult>(GetCollegeResult.class).url("getcollege").method(1).params("site",site).params("type", type);
		return bp;
	}
	
	/**
	 * 获取院校列表
	 * @param site
	 * @param grade 学段：30为小学，31为中学，32为高中，33为大学
	 * @return
	 */
	public static BaseProtocol<GetCollegeResult> getcollege(String site, String type, String grade) {
		BaseProtocol<GetCollegeResult> bp = new DrabeRoApi<GetCollegeResult>(GetCollegeResult.class).url("getcollege").method(1).params("site",site).params("type", type).params("grade", grade);
		return bp;
	}
	
	/**
	 * 更新个人信息
	 * @param requestType
	 * @param content
	 * @return
	 */
	public static BaseProtocol<MsbUserLoginResult> updateuser(int requestType, String content){
		BaseProtocol<MsbUserLoginResult> bp = new DrabeRoApi<MsbUserLoginResult>(MsbUserLoginResult.class).url("updateuser").method(1);
		// Each call sets only one field of the profile on the shared updateuser endpoint. Any
		// requestType outside 1 to 6 sends updateuser with no field at all.
		switch(requestType){
		case 1://省
			bp.params("province", content);	//省名字
			break;
		case 2://市
			bp.params("city", content);	//市名字
			break;
		case 3://学校
			bp.params("school", content);	//学校名字
			break;	
		case 4://年级id
			bp.params("grade", content);
			break;	
		case 5://机构
			bp.params("orginfo", content);
			break;
		case 6://职业
			bp.params("profession", content);
			break;
		}
		return bp;
	}
	
	/**
	 * 更新定位设置
	 * @param islocation
	 * @return
	 */
	public static BaseProtocol<MsbUserLoginResult> setIsLocation(String islocation){
		// Same updateuser endpoint, sending only islocation.
		BaseProtocol<MsbUserLoginResult> bp = new DrabeRoApi<MsbUserLoginResult>(MsbUserLoginResult.class).url("updateuser").method(1)
		.params("islocation", islocation);
		return bp;
	}
	
	/**
	 * 更新用户位置
	 * @param lng
	 * @param lat
	 * @return
	 */
	public static BaseProtocol<MsbUserLoginResult> updateUserLocation(String lng, String lat){
		// Same updateuser endpoint, sending only the coordinates, with longitude first.
		BaseProtocol<MsbUserLoginResult> bp = new DrabeRoApi<MsbUserLoginResult>(MsbUserLoginResult.class).url("updateuser").method(1)
		.params("lng", lng).params("lat", lat);
		return bp;
	}
	
	/**
	 * 更新手机号
	 * @param mobile
	 * @param code
	 * @return
	 */
	public static BaseProtocol<MsbUserLoginResult> updateuser(String mobile, String code){
		// Same updateuser endpoint. The verification code travels together with the new mobile
		// number.
		BaseProtocol<MsbUserLoginResult> bp = new DrabeRoApi<MsbUserLoginResult>(MsbUserLoginResult.class).url("updateuser").method(1)
		.params("mobile", mobile).params("code", code);
		return bp;
	}
	
	/**
	 * 获取签到配置
	 * @return
	 */
	public static BaseProtocol<IntegralConfigResult> moneycf(){
		BaseProtocol<IntegralConfigResult> bp = new DrabeRoApi<IntegralConfigResult>(IntegralConfigResult.class).url("moneycf").method(1);
		return bp;
	}
	

	/**
	 * 删除用户发布的问题或评论
	 * @param id
	 * @param type
	 * @return
	 */
	public static BaseProtocol<DeletePostResult> operatetopic(String id, String type){
		// The id and type are sent as given, and the type values are not checked here.
		BaseProtocol<DeletePostResult> bp = new DrabeRoApi<DeletePostResult>(DeletePostResult.class).url("operatetopic").method(1).params("id", id).params("type", type);
		return bp;
	}
	
}
