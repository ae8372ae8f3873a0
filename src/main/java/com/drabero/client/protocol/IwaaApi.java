/*
 * Builds one configured request object per server endpoint. Each static factory creates an IwaaApi
 * typed to the expected result class, sets a relative path, a method code and form parameters, and
 * returns it as a BaseProtocol. Every instance gets the same device and session headers in its
 * constructor, and getRootUrl supplies GlobalConstants.SERVER_IWAA as the base address. When a
 * response arrives, transform hands parsing to BaseProtocol and then passes the parsed object to a
 * weakly held TransformCallback, if one is still reachable. Several factories Base64-encode
 * credentials before adding them, and login also writes the raw values to shared preferences.
 */
package com.drabero.client.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.AlbumResult;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CommentResult;
import com.drabero.client.bean.serverRetObj.CreateCommentResult;
import com.drabero.client.bean.serverRetObj.DeletePostResult;
import com.drabero.client.bean.serverRetObj.DetailThemeListResult;
import com.drabero.client.bean.serverRetObj.DynamicAndCommentsResult;
import com.drabero.client.bean.serverRetObj.EmptyResult;
import com.drabero.client.bean.serverRetObj.FeedResult;
import com.drabero.client.bean.serverRetObj.FoundResult;
import com.drabero.client.bean.serverRetObj.MsbFanslistResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.bean.serverRetObj.NewNoticeResult;
import com.drabero.client.bean.serverRetObj.ProblemTagResult;
import com.drabero.client.bean.serverRetObj.QuestionResult;
import com.drabero.client.bean.serverRetObj.RelatedThemesResult;
import com.drabero.client.bean.serverRetObj.SearchInfoResult;
import com.drabero.client.bean.serverRetObj.SupportResult;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoResult;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoTeacherResult;
import com.drabero.client.bean.serverRetObj.iwaa.ClassAuthListResult;
import com.drabero.client.bean.serverRetObj.iwaa.ClassDetailResult;
import com.drabero.client.bean.serverRetObj.iwaa.ClassUserListResult;
import com.drabero.client.bean.serverRetObj.iwaa.CreateClassResult;
import com.drabero.client.bean.serverRetObj.iwaa.GetChatMessageResult;
import com.drabero.client.bean.serverRetObj.iwaa.GetChatUserListResult;
import com.drabero.client.bean.serverRetObj.iwaa.GetFeedCountResult;
import com.drabero.client.bean.serverRetObj.iwaa.PaintListClassResult;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolAddUserResult;
import com.drabero.client.bean.serverRetObj.iwaa.SchoolClassesResult;
import com.drabero.client.bean.serverRetObj.iwaa.SearchSchoolResult;
import com.drabero.client.bean.serverRetObj.iwaa.SendPrivateMessageResult;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.client.bean.serverRetObj.v3.PaintDetailResult;
import com.drabero.framework.protocol.BaseProtocol;
import com.norvelin.utils.Base64;

import java.lang.ref.WeakReference;

/**
 * The type parameter is the class the response is parsed into; the same class object is passed to
 * BaseProtocol so the base class knows the target type.
 */
public class IwaaApi<T> extends BaseProtocol<T> {
	
	/**
	 * Held weakly, so registering a callback does not keep it reachable; once it is collected,
	 * transform skips the notification.
	 */
	private WeakReference<TransformCallback> transformCallback;
	
	/**
	 * Receives the parsed response object right after transform produces it and before transform
	 * returns it.
	 */
	public static interface TransformCallback {
		void transformCallBack(Object result);
	}
	
	/**
	 * options are forwarded untouched to BaseProtocol. The constructor then attaches the common
	 * headers, so every factory below inherits them without repeating them.
	 */
	public IwaaApi(Class<T> claz, int... options) {
		super(claz, options);
		
		// Header values are read from GlobalConstants when the object is constructed, so a later
		// change such as a new userid only reaches requests built afterwards. The Timestamp header
		// likewise records construction time, not send time. Numeric constants such as
		// ClientVersionCode and NETWORK become strings by concatenation with "".
		headers("sversion", GlobalConstants.Sversion)
		.headers("cversion", GlobalConstants.ClientVersionCode + "")
		.headers("imei", GlobalConstants.PhoneImei)
		.headers("platform", "1")
		.headers("User-Agent", "iwaa-apk")
		.headers("opertaion", GlobalConstants.SystemVersion)
		.headers("deviceid", GlobalConstants.PhoneModel)
		.headers("Timestamp", System.currentTimeMillis() + "")
		.headers("network", GlobalConstants.NETWORK + "")
		.headers("userid", GlobalConstants.userid)
		.headers("channel", GlobalConstants.umengChannel);
	}

	/**
	 * Supplies the base address that BaseProtocol combines with the relative paths set by the
	 * factories. It also prints that address to standard output on every call.
	 */
	@Override
	protected String getRootUrl() {
		System.out.println("getRootUrl()=" + GlobalConstants.SERVER_IWAA);
		return GlobalConstants.SERVER_IWAA;
	}
	
	/**
	 * The method-level T shadows the class parameter, so the type argument decides the parsed
	 * class. Both branches parse identically through BaseProtocol; the branch only decides whether
	 * the callback also sees the result. An exception thrown by super.transform propagates before
	 * any callback runs.
	 */
	@Override
	public <T> T transform(String url, Class<T> type, String charset, byte[] data, AjaxStatus status)  {
		
		T retObj;
		// The weak reference is read once into a local, so the callback cannot be collected
		// between the null check and the call. The local is null both when no callback was ever
		// set and when it has been collected.
		TransformCallback callback = (transformCallback != null) ? transformCallback.get() : null;
		if (callback != null) {
			retObj = super.transform(url, type, charset, data, status);
			// The callback runs synchronously on whichever thread runs transform, and it receives
			// exactly what super.transform returned, null included.
			callback.transformCallBack(retObj);
		} else {
			retObj = super.transform(url, type, charset, data, status);
		}
		return retObj;
	}
	
	/**
	 * Each call replaces the previous reference. Passing null stores a reference to null, which
	 * transform treats the same as having no callback.
	 */
	public void setTransformCallback(TransformCallback transformCallback) {
		this.transformCallback = new WeakReference<TransformCallback>(transformCallback);
	}
	
	/**
	 * v1 form of question: it sends only the school, class, visibility and type filters. The
	 * seven-argument overload further down posts to v3/question with image and text as well.
	 */
	public static BaseProtocol<QuestionResult> question(String uschoolid,
			String uclassid, String ispublic, String questype) {
		BaseProtocol<QuestionResult> protocol = new IwaaApi<QuestionResult>(
				QuestionResult.class).method(1).url("v1/question")
				.params("uschoolid", uschoolid).params("uclassid", uclassid)
				.params("ispublic", ispublic).params("questype", questype);
		return protocol;
	}

	/**
	 * Both addToClass overloads share v1/addtoclass. This one adds no text key at all.
	 */
	public static BaseProtocol<BaseResult> addToClass(String schoolid,
			String classid, String role) {
		BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(BaseResult.class)
				.method(1).url("v1/addtoclass").params("schoolid", schoolid)
				.params("classid", classid).params("role", role);
		return protocol;
	}

	/**
	 * Builds the same request as the three-argument addToClass, plus a text parameter.
	 */
	public static BaseProtocol<BaseResult> addToClass(String schoolid,  String classid, String role, String text) {
		BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(BaseResult.class)
				.method(1).url("v1/addtoclass").params("schoolid", schoolid)
				.params("classid", classid).params("role", role)
				.params("text", text);
		return protocol;
	}

	/**
	 * Sends authid and status for the given school and class; the reply is parsed only as
	 * BaseResult.
	 */
	public static BaseProtocol<BaseResult> authAddRequest(String schoolid,
			String classid, String authid, String status) {
		BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(BaseResult.class)
				.method(1).url("v1/authaddrequest")
				.params("schoolid", schoolid).params("classid", classid)
				.params("authid", authid).params("status", status);
		return protocol;
	}

	/**
	 * time and count are passed through as given, so callers must format the paging values
	 * themselves.
	 */
	public static BaseProtocol<ClassAuthListResult> classAuthList(
			String schoolid, String classid, String time, String count) {
		BaseProtocol<ClassAuthListResult> protocol = new IwaaApi<ClassAuthListResult>(
				ClassAuthListResult.class).method(1)
				.url("v1/classauthlist").params("schoolid", schoolid)
				.params("classid", classid).params("time", time)
				.params("count", count);
		return protocol;
	}

	public static BaseProtocol<ClassDetailResult> classDetail(String schoolid,
			String classid) {
		BaseProtocol<ClassDetailResult> protocol = new IwaaApi<ClassDetailResult>(
				ClassDetailResult.class).method(1).url("v1/classdetail")
				.params("schoolid", schoolid).params("classid", classid);
		return protocol;
	}

	/**
	 * Uses the uschoolid and uclassid keys, unlike classDetail and createClass, which send
	 * schoolid and classid.
	 */
	public static BaseProtocol<ClassUserListResult> classUserList(
			String uschoolid, String uclassid) {
		BaseProtocol<ClassUserListResult> protocol = new IwaaApi<ClassUserListResult>(
				ClassUserListResult.class).method(1)
				.url("v1/classuserlist").params("uschoolid", uschoolid)
				.params("uclassid", uclassid);
		return protocol;
	}

	/**
	 * Sends the school and the new class name; the reply is parsed as CreateClassResult rather
	 * than BaseResult.
	 */
	public static BaseProtocol<CreateClassResult> createClass(String schoolid,
			String name) {
		BaseProtocol<CreateClassResult> protocol = new IwaaApi<CreateClassResult>(
				CreateClassResult.class).method(1).url("v1/createclass")
				.params("schoolid", schoolid).params("name", name);
		return protocol;
	}

	/**
	 * Sends touserid with time and count. getChatUserList below takes the same time and count pair
	 * without a target user.
	 */
	public static BaseProtocol<GetChatMessageResult> getChatMessage(
			String touserid, String time, String count) {
		BaseProtocol<GetChatMessageResult> protocol = new IwaaApi<GetChatMessageResult>(
				GetChatMessageResult.class).method(1)
				.url("v1/getchatmessage").params("touserid", touserid)
				.params("time", time).params("count", count);
		return protocol;
	}

	public static BaseProtocol<GetChatUserListResult> getChatUserList(
			String time, String count) {
		BaseProtocol<GetChatUserListResult> protocol = new IwaaApi<GetChatUserListResult>(
				GetChatUserListResult.class).method(1)
				.url("v1/getchatuserlist").params("time", time)
				.params("count", count);
		return protocol;
	}

	/**
	 * Sends no parameters, so the server sees only the common headers set in the constructor.
	 */
	public static BaseProtocol<GetFeedCountResult> getFeedCount() {
		BaseProtocol<GetFeedCountResult> protocol = new IwaaApi<GetFeedCountResult>(
				GetFeedCountResult.class).method(1).url("v1/getfeedcount");
		return protocol;
	}

	/**
	 * Eight-argument form. The ten-argument overload below adds recommend and ads, with the same
	 * endpoint and result type.
	 */
	public static BaseProtocol<PaintListClassResult> paintListClass(String pid,
			String count, String time, String questype, String vcount,
			String type, String uschoolid, String uclassid) {
		BaseProtocol<PaintListClassResult> protocol = new IwaaApi<PaintListClassResult>(
				PaintListClassResult.class).method(1)
				.url("v1/paintlistclass").params("pid", pid)
				.params("count", count).params("time", time)
				.params("questype", questype).params("vcount", vcount)
				.params("type", type).params("uschoolid", uschoolid)
				.params("uclassid", uclassid);
		return protocol;
	}

	public static BaseProtocol<PaintListClassResult> paintListClass(String pid,
			String count, String time, String questype, String vcount,
			String type, String uschoolid, String uclassid, String recommend,
			String ads) {
		BaseProtocol<PaintListClassResult> protocol = new IwaaApi<PaintListClassResult>(
				PaintListClassResult.class).method(1)
				.url("v1/paintlistclass").params("pid", pid)
				.params("count", count).params("time", time)
				.params("questype", questype).params("vcount", vcount)
				.params("type", type).params("uschoolid", uschoolid)
				.params("uclassid", uclassid).params("recommend", recommend)
				.params("ads", ads);
		return protocol;
	}

	/**
	 * number, name and addtype are sent unencoded here, unlike the Base64 step in
	 * getSchoolRegisterResult.
	 */
	public static BaseProtocol<SchoolAddUserResult> schoolAddUser(
			String schoolid, String classid, String number, String name,
			String addtype) {
		BaseProtocol<SchoolAddUserResult> protocol = new IwaaApi<SchoolAddUserResult>(
				SchoolAddUserResult.class).method(1)
				.url("v1/schooladduser").params("schoolid", schoolid)
				.params("classid", classid).params("number", number)
				.params("name", name).params("addtype", addtype);
		return protocol;
	}

	public static BaseProtocol<SchoolClassesResult> schoolClasses(
			String schoolid) {
		BaseProtocol<SchoolClassesResult> protocol = new IwaaApi<SchoolClassesResult>(
				SchoolClassesResult.class).method(1).url("v1/schoolclasses")
				.params("schoolid", schoolid);
		return protocol;
	}

	/**
	 * Posts to the same v1/schoolregister path as getSchoolRegisterResult. It sends every value
	 * unencoded and parses the reply only as BaseResult.
	 */
	public static BaseProtocol<BaseResult> schoolRegister(String number,
			String nickname, String schoolname, String location, String code) {
		BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(BaseResult.class)
				.method(1).url("v1/schoolregister").params("number", number)
				.params("nickname", nickname).params("schoolname", schoolname)
				.params("location", location).params("code", code);
		return protocol;
	}

	/**
	 * The signature order is keyword, count, time; each argument goes to the key of the same name.
	 */
	public static BaseProtocol<SearchSchoolResult> searchSchool(String keyword,
			String count, String time) {
		BaseProtocol<SearchSchoolResult> protocol = new IwaaApi<SearchSchoolResult>(
				SearchSchoolResult.class).method(1).url("v1/searchschool")
				.params("keyword", keyword).params("time", time)
				.params("count", count);
		return protocol;
	}

	/**
	 * text is sent exactly as passed, without the Base64 step used for credentials.
	 */
	public static BaseProtocol<SendPrivateMessageResult> sendPrivateMessage(
			String touserid, String text) {
		BaseProtocol<SendPrivateMessageResult> protocol = new IwaaApi<SendPrivateMessageResult>(
				SendPrivateMessageResult.class).method(1)
				.url("v1/sendprivatemessage").params("touserid", touserid)
				.params("text", text);
		return protocol;
	}

	/**
	 * Like createClass, but it also carries classid and is parsed as BaseResult.
	 */
	public static BaseProtocol<BaseResult> updateClassName(String schoolid,
			String classid, String name) {
		BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(BaseResult.class)
				.method(1).url("v1/updateclassname")
				.params("schoolid", schoolid).params("classid", classid)
				.params("name", name);
		return protocol;
	}

	/**
	 * order is an int converted to its decimal string, so 2 becomes "2".
	 */
	public static BaseProtocol<PaintDetailResult> getPaitDetailResult(String questid, int order) {
		return new IwaaApi<PaintDetailResult>(PaintDetailResult.class).url("v4/paintdesc").method(1)
				.params("questid", questid).params("order", order + "");
	}

	// 获取关联主题列表
	public static BaseProtocol<RelatedThemesResult> relatedThemesPage() {
		BaseProtocol<RelatedThemesResult> protocol = new IwaaApi<RelatedThemesResult>(
				RelatedThemesResult.class)
				.url("v1/relatedthemespage")
				.method(1);
		return protocol;
	}

	// 获取主题详情列表
	public static BaseProtocol<DetailThemeListResult> detailThemesList(
			String count, String time, String order, String vcount, String theme) {
		// All five values, including order and vcount, are strings passed through unchanged.
		BaseProtocol<DetailThemeListResult> protocol = new IwaaApi<DetailThemeListResult>(
				DetailThemeListResult.class).url("v1/detailthemeslist")
				.method(1).params("count", count)
				.params("time", time).params("order", order)
				.params("vcount", vcount).params("theme", theme);
		return protocol;
	}

	// 发现页
	public static BaseProtocol<FoundResult> foundinit() {
		BaseProtocol<FoundResult> protocol = new IwaaApi<FoundResult>(
				FoundResult.class)
				.url("v1/foundinit")
				.method(1);
		return protocol;
	}

	/**
	 * The requestCode argument is sent under the key type. The number is printed to standard
	 * output before the request is built.
	 */
	public static BaseProtocol<BaseResult> sendmessage(String number, String requestCode) {
		System.out.println("number=" + number);
		BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(BaseResult.class)
				.url("v1/sendmessage")
				.method(1)
				.params("number", number)
				.params("type", requestCode);
		return protocol;
	}

	/**
	 * Each field goes through String.getBytes(), which uses the platform default charset, and is
	 * then Base64-encoded with flag 0. A null argument throws NullPointerException, so no request
	 * object is returned. The name argument goes out under the key nickname.
	 */
	public static BaseProtocol<MsbUserLoginResult> getSchoolRegisterResult(String number, String name, String code, String schoolname, String location) {
		BaseProtocol<MsbUserLoginResult> protocol = new IwaaApi<MsbUserLoginResult>(MsbUserLoginResult.class)
				.url("v1/schoolregister").method(1)
				.params("number", Base64.encodeToString(number.getBytes(), 0))
				.params("nickname", Base64.encodeToString(name.getBytes(), 0))
				.params("code", Base64.encodeToString(code.getBytes(), 0))
				.params("schoolname", Base64.encodeToString(schoolname.getBytes(), 0))
				.params("location", Base64.encodeToString(location.getBytes(), 0));
		return protocol;
	}

	/**
	 * Applies the same per-field encoding as getSchoolRegisterResult to all five fields, role
	 * included, and posts them to v1/userregister.
	 */
	public static BaseProtocol<MsbUserLoginResult> getRegisterResultTest(String number, String nickname, String code, String passwd, String role) {
		BaseProtocol<MsbUserLoginResult> protocol = new IwaaApi<MsbUserLoginResult>(
				MsbUserLoginResult.class).url("v1/userregister")
				.method(1)
				.params("number", Base64.encodeToString(number.getBytes(), 0))
				.params("nickname", Base64.encodeToString(nickname.getBytes(),
						0))
				.params("code", Base64.encodeToString(code.getBytes(), 0))
				.params("passwd", Base64.encodeToString(passwd.getBytes(), 0))
				.params("role", Base64.encodeToString(role.getBytes(), 0));
		return protocol;
	}

	/**
	 * one is sent under the key number and two under the key passwd, both after encoding.
	 */
	public static BaseProtocol<MsbUserLoginResult> login(String one, String two) {

		// Encoding happens first, so a null argument fails with NullPointerException before
		// anything is written to preferences.
		String uu_one = Base64.encodeToString(one.getBytes(), 0);
		String uu_two = Base64.encodeToString(two.getBytes(), 0);

		// Stores the unencoded values under uu_one and uu_two in the "runtime" preferences file.
		// This relies on AQUtility.getContext() returning a context. commit writes synchronously,
		// and its boolean result is ignored. The values are stored whether or not the request is
		// later run or succeeds.
		SharedPreferences.Editor editor = AQUtility.getContext()
				.getSharedPreferences("runtime", Context.MODE_PRIVATE).edit();
		editor.putString("uu_one", one);
		editor.putString("uu_two", two);
		editor.commit();

		// The encoded forms, not the stored raw values, are the parameters of the request.
		BaseProtocol<MsbUserLoginResult> protocol = new IwaaApi<MsbUserLoginResult>(
				MsbUserLoginResult.class).url("v1/userlogin")
				.method(1).params("number", uu_one)
				.params("passwd", uu_two);

		return protocol;
	}

	/**
	 * Targets v1/userlogin like login, but it sends one and two exactly as passed and leaves
	 * preferences untouched.
	 */
	public static BaseProtocol<MsbUserLoginResult> updateUserInfo(String one, String two) {
		BaseProtocol<MsbUserLoginResult> protocol = new IwaaApi<MsbUserLoginResult>(
				MsbUserLoginResult.class).url("v1/userlogin")
				.method(1).params("number", one)
				.params("passwd", two);
		return protocol;
	}

	/**
	 * Sends studentid and count to v3/studentselfprofile.
	 */
	public static BaseProtocol<MsbUserprofileResult> getUserprofileTest(int requestType, String count, String userId) {
		BaseProtocol<MsbUserprofileResult> protocol = new IwaaApi<MsbUserprofileResult>(MsbUserprofileResult.class);

		protocol.url("v3/studentselfprofile").method(1)
				.params("studentid", userId);
		protocol.params("count", count);
		return protocol;
	}

	/**
	 * Identical to getUserprofileTest apart from the path, which here is v3/studentprofile.
	 */
	public static BaseProtocol<MsbUserprofileResult> getUserSelfProfileTest(int requestType, String count, String userId) {
		BaseProtocol<MsbUserprofileResult> protocol = new IwaaApi<MsbUserprofileResult>(MsbUserprofileResult.class);

		protocol.url("v3/studentprofile").method(1)
				.params("studentid", userId);
		protocol.params("count", count);
		return protocol;
	}


	public static BaseProtocol<UploadSelectResult> uploadselect(String type) {
		BaseProtocol<UploadSelectResult> protocol = new IwaaApi<UploadSelectResult>(
				UploadSelectResult.class).url("v2/uploadselect")
				.method(1).params("type", type);
		return protocol;
	}

	/**
	 * The two uploadImageTest overloads differ in endpoint and result type. This one sends data
	 * and type to v2/uploadimg and parses the reply as UpLoadPhotoTeacherResult.
	 */
	public static BaseProtocol<UpLoadPhotoTeacherResult> uploadImageTest(
			String data, String type) {
		BaseProtocol<UpLoadPhotoTeacherResult> protocol = new IwaaApi<UpLoadPhotoTeacherResult>(
				UpLoadPhotoTeacherResult.class).url("v2/uploadimg")
				.method(1).params("data", data).params("type", type);

		return protocol;
	}

	/**
	 * Sends imgurl plus width and height as strings to v1/uploadimg; the reply is parsed as
	 * UpLoadPhotoResult.
	 */
	public static BaseProtocol<UpLoadPhotoResult> uploadImageTest(String imgurl, String imgwidth, String imgheight, String type) {
		BaseProtocol<UpLoadPhotoResult> protocol = new IwaaApi<UpLoadPhotoResult>(UpLoadPhotoResult.class)
				.url("v1/uploadimg").method(1)
				.params("imgurl", imgurl).params("imgwidth", imgwidth)
				.params("imgheight", imgheight).params("type", type);
		return protocol;
	}

	/**
	 * v3 form of question, carrying an image id, text and theme together with the school and class
	 * filters. Unlike the v1 overload, it returns the chain directly.
	 */
	public static BaseProtocol<QuestionResult> question(String imgid, String text, String questype, String uclassid, String uschoolid, String theme, String ispublic) {
		return new IwaaApi<QuestionResult>(QuestionResult.class)
				.url("v3/question").method(1)
				.params("imgid", imgid).params("text", text)
				.params("questype", questype).params("uclassid", uclassid)
				.params("uschoolid", uschoolid).params("theme", theme)
				.params("ispublic", ispublic);
	}

	/**
	 * The imei and channel are concatenated into the path as a query string, while version goes in
	 * as a form parameter.
	 */
	public static BaseProtocol<ProblemTagResult> initinfo(){
		return new IwaaApi<ProblemTagResult>(ProblemTagResult.class).url("v1/initinfo?imei="+GlobalConstants.PhoneImei+"&chal=" + GlobalConstants.umengChannel).method(1)
				.params("version", "v2");
	}

	/**
	 * reuserid and requestid are passed through untouched next to questid and text.
	 */
	public static BaseProtocol<CreateCommentResult> commentCreate(String questid, String text, String reuserid, String requestid) {
		BaseProtocol<CreateCommentResult> protocol = new IwaaApi<CreateCommentResult>(
				CreateCommentResult.class).url("v2/comment/create").method(1)
				.params("questid", questid).params("text", text)
				.params("reuserid", reuserid).params("requestid", requestid);

		return protocol;
	}

	public static BaseProtocol<DeletePostResult> operatetopic(String id, String type) {
		BaseProtocol<DeletePostResult> protocol = new IwaaApi<DeletePostResult>(DeletePostResult.class).url("v1/operatetopic").method(1).params("id", id).params("type", type);
		return protocol;
	}

	/**
	 * The only factory here that uses method code 0 and a path ending in .html rather than a
	 * versioned path. The reply is parsed into EmptyResult.
	 */
	public static BaseProtocol<EmptyResult> block(String questid, String userid) {
		BaseProtocol<EmptyResult> protocol = new IwaaApi<EmptyResult>(EmptyResult.class).url("blocktopic.html").method(0).params("questid", questid).params("userid", userid);
		return protocol;
	}

	/**
	 * Sends questid with count and time; supportlist below uses the same keys plus order.
	 */
	public static BaseProtocol<CommentResult> commentList(String questid, String count, String time) {
		// v2/comment/list
		BaseProtocol<CommentResult> protocol = new IwaaApi<CommentResult>(CommentResult.class).url("v2/comment/list").method(1).params("questid", questid).params("count", count).params("time", time);

		return protocol;
	}

	public static BaseProtocol<SupportMsb> support(String questid, String teacherid) {
		// v2/topic/support
		BaseProtocol<SupportMsb> protocol = new IwaaApi<SupportMsb>(SupportMsb.class).url("v2/topic/support").method(1).params("questid", questid).params("teacherid", teacherid);

		return protocol;
	}

	/**
	 * The signature order is count, order, time, questid; each argument goes to the key of the
	 * same name.
	 */
	public static BaseProtocol<SupportResult> supportlist(String count, String order,String time, String questid) {
		// v2/supportlist
		BaseProtocol<SupportResult> protocol = new IwaaApi<SupportResult>(SupportResult.class).url("v2/supportlist").method(1).params("questid", questid).params("count", count).params("order", order).params("time", time);
		return protocol;
	}

	// v1/studentimage
	public static BaseProtocol<AlbumResult> studentImage(String schoolid, String classid, String studentId, String page, String size) {
		// page is sent as pageno, size as count, and studentId as studentid.
		BaseProtocol<AlbumResult> protocol = new IwaaApi<AlbumResult>(AlbumResult.class).url("v1/studentimage").method(1).params("schoolid", schoolid).params("classid", classid).params("studentid", studentId).params("pageno", page).params("count", size);
		return protocol;
	}

	/**
	 * page is sent under the key pageno.
	 */
	public static BaseProtocol<NewNoticeResult> getNewNotice(String count, String page, String order) {
		BaseProtocol<NewNoticeResult> protocal = new IwaaApi<NewNoticeResult>(NewNoticeResult.class).url("v1/newnotice").method(1)
				.params("count", count)
				.params("pageno", page)
				.params("order", order);
		return protocal;
	}

	public static BaseProtocol<FeedResult> getFeed() {
		BaseProtocol<FeedResult> protocal = new IwaaApi<FeedResult>(FeedResult.class).url("v1/getfeed").method(1);
		return protocal;
	}

	/**
	 * The four booleans are handed to params directly rather than as strings, so their text form
	 * is decided by BaseProtocol.
	 */
	public static BaseProtocol<BaseResult> setFeed(boolean support, boolean comment, boolean restore, boolean trend) {
		BaseProtocol<BaseResult> protocal = new IwaaApi<BaseResult>(BaseResult.class).url("v1/setfeed").method(1).params("support", support).params("comment", comment).params("restore", restore).params("trend", trend);
		return protocal;
	}

	/**
	 * requestType picks both the path and the id key. Cases 1 (v1/teachertopic) and 2
	 * (v1/teacherreply) send teacherid; cases 3 (v1/studenttopic) and 4 (v1/studentreply) send
	 * studentid.
	 */
	public static BaseProtocol<DynamicAndCommentsResult> getDynamiclist(int requestType, String id, String count, String time) {
		BaseProtocol<DynamicAndCommentsResult> protocol = new IwaaApi<DynamicAndCommentsResult>(DynamicAndCommentsResult.class);
		switch (requestType) {
		case 1:
			protocol.url("v1/teachertopic").method(1)
					.params("teacherid", id);
			break;
		case 2:
			protocol.url("v1/teacherreply").method(1)
					.params("teacherid", id);
			break;
		case 3:
			protocol.url("v1/studenttopic").method(1)
					.params("studentid", id);
			break;
		case 4:
			protocol.url("v1/studentreply").method(1)
					.params("studentid", id);
			break;
		// Any other requestType sets no path, method code or id, yet count and time are still
		// added below.
		default:
			break;
		}
		// count and time are added after the switch, so all four cases share them.
		protocol.params("count", count);
		protocol.params("time", time);
		return protocol;
	}

	/**
	 * count passes through String.valueOf, so a null count is sent as the text "null". order is
	 * always sent as "1", and targUserId goes out under the key follow.
	 */
	public static BaseProtocol<MsbFollowlistResult> getFollowlistTest(String count, String order, String time, String userId, String targUserId) {
		BaseProtocol<MsbFollowlistResult> protocol = new IwaaApi<MsbFollowlistResult>(
				MsbFollowlistResult.class).url("v2/followlist")
				.method(1)
				.params("count",new  StringBuilder(String.valueOf(count)).toString())
				.params("userid", userId).params("order", "1")
				.params("follow", targUserId)
				.params("time", time);
		return protocol;
	}

	/**
	 * count and order are fixed at "10" and "1" whatever the caller passes; only userId and time
	 * come from the arguments.
	 */
	public static BaseProtocol<MsbFanslistResult> getFanslistTest(
			String count, String order, String time, String userId) {
		BaseProtocol<MsbFanslistResult> protocol = new IwaaApi<MsbFanslistResult>(
				MsbFanslistResult.class).url("v2/fanslist")
				.method(1).params("count", "10").params("userid", userId)
				.params("order", "1")
				.params("time", time);
		return protocol;
	}

	/**
	 * followId is sent as followuserid; getUnFollowTest mirrors this with unfollowuserid on
	 * v1/unfollow.
	 */
	public static BaseProtocol<BaseResult> getFollowTest(String followId) {

		BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(
				BaseResult.class).url("v1/follow").method(1)
				.params("followuserid", followId);
		return protocol;
	}


	/**
	 * requestType chooses which single profile field carries content: 1 province, 2 city, 3
	 * school, 4 grade, 5 orginfo, 6 profession. For example, updateuser(4, "7") adds grade=7.
	 */
	public static BaseProtocol<MsbUserLoginResult> updateuser(int requestType ,String content) {
		BaseProtocol<MsbUserLoginResult> protocol = new IwaaApi<MsbUserLoginResult>(
				MsbUserLoginResult.class).url("v1/updateuser").method(1);

		// There is no default case, so values outside 1 to 6 yield a request with only the path
		// and method code.
		switch (requestType) {
			case 1:
				protocol.params("province", content);
				break;
			case 2:
				protocol.params("city", content);
				break;
			case 3:
				protocol.params("school", content);
				break;
			case 4:
				protocol.params("grade", content);
				break;
			case 5:
				protocol.params("orginfo", content);
				break;
			case 6:
				protocol.params("profession", content);
				break;
		}
		return protocol;
	}

	/**
	 * Sends nickname and gender unencoded to the same v1/updateuser path.
	 */
	public static BaseProtocol<MsbUserLoginResult> getUpdateuserResultTest(String nickname, String gender) {
		BaseProtocol<MsbUserLoginResult> protocol = new IwaaApi<MsbUserLoginResult>(
				MsbUserLoginResult.class).url("v1/updateuser").method(1)
				.params("nickname", nickname)
				.params("gender", gender);
		return protocol;
	}

	/**
	 * newPwd is encoded separately for each key and sent as both passwd1 and passwd2, so the two
	 * always match; oldPwd goes out as orgpwd. A null argument throws NullPointerException at
	 * getBytes().
	 */
	public static BaseProtocol<BaseResult> modifypwd(String oldPwd, String newPwd) {
		BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(BaseResult.class).url("v2/modifypwd").method(1)
				.params("orgpwd", Base64.encodeToString(oldPwd.getBytes(), 0))
				.params("passwd1", Base64.encodeToString(newPwd.getBytes(), 0))
				.params("passwd2", Base64.encodeToString(newPwd.getBytes(), 0));
		return protocol;
	}

		public static BaseProtocol<BaseResult> getUnFollowTest(String unfollowId) {

			BaseProtocol<BaseResult> protocol = new IwaaApi<BaseResult>(
					BaseResult.class).url("v1/unfollow")
					.method(1)
					.params("unfollowuserid",
							unfollowId);
			return protocol;
		}

	// 移出班级
	public static BaseProtocol<BaseResult> rmClassUser(String schoolid, final String classid, String rmuserid) {
		// Sends schoolid, classid and rmuserid unchanged.
		return new IwaaApi<BaseResult>(BaseResult.class).url("v1/rmclassuser").method(1)
				.params("schoolid", schoolid).params("classid", classid).params("rmuserid", rmuserid);
	}

	// /v1/deletediscu
	public static BaseProtocol<BaseResult> deletediscu(String id, String ruserid, String questid) {
		// type is fixed at "2", and the ruserid argument is sent under the key userid alongside id
		// and questid.
		return new IwaaApi<BaseResult>(BaseResult.class).url("v1/deletediscu").method(1).params("type", "2").params("id", id).params("userid", ruserid).params("questid", questid);
	}

	// /v1/pushsetter
	public static BaseProtocol<BaseResult> pushsetter(String isreceive) {
		// The isreceive argument is sent under the key ispush.
		return new IwaaApi<BaseResult>(BaseResult.class).url("v1/pushsetter").method(1).params("ispush", isreceive);
	}

	/**
	 * type is an int handed to params as is, while typeid is a string.
	 */
	public static BaseProtocol<BaseResult> receiptFeed(int type, String typeid) {
		BaseProtocol<BaseResult> protocal = new IwaaApi<BaseResult>(BaseResult.class).url("v1/receiptfeed").method(1).params("type", type).params("typeid", typeid);
		return protocal;
	}

	/**
	 * 搜索
	 * @param kw 搜索关键字
	 * @param item 搜索类型
     * @param userid 用户id
     * @param count 条数，为空时不传
     * @param pageno 页码
     */
	public static BaseProtocol<SearchInfoResult> searchinfo(String kw, String item, String userid, String count, String pageno) {
		// order is fixed at "1". The path, the other parameters and the method code are all set in
		// one chain before count is considered.
		BaseProtocol<SearchInfoResult> protocol = new IwaaApi<SearchInfoResult>(SearchInfoResult.class)
				.url("v1/searchinfo")
				.params("kw", kw)
				.params("item", item)
				.params("userid", userid)
				.params("order", "1")
				.params("pageno", pageno)
				.method(1);
		// TextUtils.isEmpty is true for both null and "", so a count of null or "" adds no count
		// key, while "20" adds count=20.
		if (!TextUtils.isEmpty(count)) {
			protocol.params("count", count);
		}
		return protocol;
	}
}
