/*
 * Builds requests for the main client API. Each one is a BaseProtocol that carries a fixed set of
 * device and client headers and resolves its path against the SERVER_BABY_API root. Static
 * factories choose a versioned path, set method code 1 and attach their query parameters, then
 * return the protocol for the caller to run. An instance can also hold a weakly referenced
 * TransformCallback. transform parses the response through the base class and, if that listener is
 * still reachable, hands it the parsed object before returning it. This notifies a listener
 * without the request keeping it alive.
 */
package com.drabero.client.protocol;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.AsynConfigResult;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CollegesNewDetailMsb;
import com.drabero.client.bean.serverRetObj.DetailThemeListResult;
import com.drabero.client.bean.serverRetObj.EvaluateResult;
import com.drabero.client.bean.serverRetObj.FeedCountResult;
import com.drabero.client.bean.serverRetObj.FeedResult;
import com.drabero.client.bean.serverRetObj.FirstPageRecommendResult;
import com.drabero.client.bean.serverRetObj.HotSearchResult;
import com.drabero.client.bean.serverRetObj.LbsUserResult;
import com.drabero.client.bean.serverRetObj.MobileContactUserInfoResult;
import com.drabero.client.bean.serverRetObj.NewDynamicResult;
import com.drabero.client.bean.serverRetObj.NewNoticeResult;
import com.drabero.client.bean.serverRetObj.RelatedThemesResult;
import com.drabero.client.bean.serverRetObj.StudioByProvResult;
import com.drabero.client.bean.serverRetObj.StudioProvinceResult;
import com.drabero.client.bean.serverRetObj.StudioSearchResult;
import com.drabero.client.bean.serverRetObj.TeacherList;
import com.drabero.client.bean.serverRetObj.TeachersResult;
import com.drabero.client.bean.serverRetObj.ThemeList;
import com.drabero.client.bean.serverRetObj.UserInfoResult;
import com.drabero.client.bean.serverRetObj.v2.AnswerWorkResult;
import com.drabero.client.bean.serverRetObj.v3.PaintDetailResult;
import com.drabero.framework.util.Logger;
import com.drabero.framework.protocol.BaseProtocol;

import java.lang.ref.WeakReference;

public class MeiShuBabyApi<T> extends BaseProtocol<T> {

	private static int limit = 0;
	/**
	 * One builder is shared by the whole class; its date pattern is set once, in the static block
	 * below, when the class is loaded.
	 */
	private static GsonBuilder gsonBuilder = new GsonBuilder();
	static {
		// 统一格式化为 yyyy-MM-dd HH:mm:ss 的日期格式
		gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	/**
	 * Every factory in this class calls this with no cacheMins, so each passes an empty array to
	 * the base constructor.
	 */
	public MeiShuBabyApi(Class<T> tClass, int... cacheMins) {
		super(tClass, cacheMins);
		// Values are copied from GlobalConstants once per instance. Timestamp is therefore the
		// construction time, and a later change to userid, network or channel does not reach a
		// request already built.
		headers("sversion", GlobalConstants.Sversion)
				.headers("cversion",
						GlobalConstants.ClientVersionCode + "")
				.headers("imei", GlobalConstants.PhoneImei)
				.headers("platform", "1").headers("User-Agent", "msb-apk")
				.headers("opertaion", GlobalConstants.SystemVersion)
				.headers("deviceid", GlobalConstants.PhoneModel)
				.headers("Timestamp", System.currentTimeMillis() + "")
				.headers("network", GlobalConstants.NETWORK + "")
				.headers("userid", GlobalConstants.userid)
				.headers("channel", GlobalConstants.umengChannel);

	}

	@Override
	protected String getRootUrl() {
		// GlobalConstants.SERVER_BABY_API is read on every call, so changing that field affects
		// requests resolved afterwards. Each call also writes the root to standard output.
		System.out.println("getRootUrl()=" + GlobalConstants.SERVER_BABY_API);
		return GlobalConstants.SERVER_BABY_API;
	}

	/**
	 * The method's own type parameter T hides the class's T, so the returned type follows the type
	 * argument of this call rather than the class's generic argument.
	 */
	@Override
	public <T> T transform(String url, Class<T> type, String encoding,
			byte[] data, AjaxStatus status) {
		// The callback is null in two cases: setTransformCallback was never called, or the weak
		// reference was cleared after the listener was collected. Both take the plain parsing
		// branch.
		TransformCallback callback = transformCallback != null ? transformCallback
				.get() : null;
		if (callback != null) {
			// Parsing finishes before notification, so the listener receives exactly the object
			// that is returned, whatever the base parse yields, null included.
			T result = super.transform(url, type, encoding, data, status);
			callback.transformCallBack(result);
			return result;
		} else {
			// Without a live listener the response is parsed the same way and no one is notified.
			return super.transform(url, type, encoding, data, status);
		}
	}

	/* 解析完成后回调这个接口，以弱引用持有 */
	private WeakReference<TransformCallback> transformCallback;

	/* 设置解析完成后的页面变化通知 */
	public void setTransformCallback(TransformCallback transformCallback) {
		// Because only a weak reference is kept, the caller must hold its own strong reference to
		// the listener or it may silently stop being called. Passing null stores a reference whose
		// get returns null, which turns notification off. Each call replaces the previous
		// listener.
		this.transformCallback = new WeakReference<MeiShuBabyApi.TransformCallback>(
				transformCallback);
	}

	/**
	 * The parsed result arrives typed as Object, so an implementation has to cast it to the result
	 * class its request was built with.
	 */
	public interface TransformCallback {
		/*
		 * 可以读到解析完成的数据
		 */
		void transformCallBack(Object o);
	}

	/**
	 * The int count becomes text by concatenation, e.g. 20 becomes "20". order + "" leaves a
	 * String unchanged, but a null order would be sent as the four-letter text "null".
	 */
	public static BaseProtocol<FirstPageRecommendResult> getPaintlist(
			String pid, int count, String order, String time, String replytype,
			String questype, String areatype, String vcount) {

		// Method code 1 is set by every factory in this class, whereas the error-log and HTML
		// protocols use 0.
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v4/paintlist")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("questype", questype)
				.params("replytype", replytype).params("areatype", areatype)
				.params("vcount", vcount);
		return protocol;
	}

	/**
	 * The int order is sent as its decimal text, e.g. 2 becomes "2".
	 */
	public static BaseProtocol<PaintDetailResult> getPaitDetailResult(
			String questid, int order) {

		BaseProtocol<PaintDetailResult> protocol = new MeiShuBabyApi<PaintDetailResult>(
				PaintDetailResult.class).url("v4/paintdesc")
				.method(1).params("questid", questid)
				.params("order", order + "");
		return protocol;
	}

	// 课程明细
	public static BaseProtocol<CollegesNewDetailMsb> courseItemList(String id) {

		// A single id parameter is all this path receives; it is forwarded unchanged.
		BaseProtocol<CollegesNewDetailMsb> protocol = new MeiShuBabyApi<CollegesNewDetailMsb>(
				CollegesNewDetailMsb.class).url("colleges/item4")
				.method(1).params("id", id);
		return protocol;
	}

	// 精华列表对应学生的问题列表
	public static BaseProtocol<FirstPageRecommendResult> getpaintlistStu(
			String pid, int count, String order, String time, String replytype,
			String questype, String areatype, String vcount, String grade) {

		// Same list parameters as getPaintlist plus grade, sent to the student path.
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v2/paintliststu")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("questype", questype)
				.params("replytype", replytype).params("areatype", areatype)
				.params("vcount", vcount).params("grade", grade);
		return protocol;
	}

	// 消遣列表
	public static BaseProtocol<FirstPageRecommendResult> getpaintlistPlay(
			String pid, int count, String order, String time, String replytype,
			String questype, String areatype, String vcount) {

		// Exactly the parameter set of getPaintlist with a different path. A change to the shared
		// list parameters has to be repeated in each of these list factories.
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v1/paintlistplay")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("questype", questype)
				.params("replytype", replytype).params("areatype", areatype)
				.params("vcount", vcount);
		return protocol;
	}

	// 朋友圈
	public static BaseProtocol<FirstPageRecommendResult> getpaintlistFri(
			String pid, int count, String order, String time, String replytype,
			String questype, String areatype, String vcount, String role) {

		// Adds role to the shared list parameters.
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v1/paintlistfri")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("questype", questype)
				.params("replytype", replytype).params("areatype", areatype)
				.params("vcount", vcount).params("role", role);
		return protocol;
	}

	// 同年级列表
	public static BaseProtocol<FirstPageRecommendResult> getpaintlistSameGrade(
			String pid, int count, String order, String time, String replytype,
			String questype, String areatype, String vcount, String grade) {

		// Shared list parameters plus grade, sent to the same-grade path.
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v1/paintlistsamegrade")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("questype", questype)
				.params("replytype", replytype).params("areatype", areatype)
				.params("grade", grade).params("vcount", vcount);
		return protocol;
	}

	// 学生本地列表 精华列表
	public static BaseProtocol<FirstPageRecommendResult> getpaintlistJingHua(
			String pid, int count, String order, String time, String replytype,
			String questype, String areatype, String vcount, String grade,
			String sortbasis) {

		// lastcount is always sent as "0", while sortbasis and grade come from the caller on top
		// of the shared list parameters.
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v1/paintlistchoice")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("questype", questype)
				.params("replytype", replytype).params("areatype", areatype)
				.params("vcount", vcount).params("grade", grade)
				.params("lastcount", "0").params("sortbasis", sortbasis);
		return protocol;
	}

	// 学生本地列表 视频漫画
	public static BaseProtocol<FirstPageRecommendResult> getpaintAnim(
			String pid, int count, String order, String time, String replytype,
			String areatype, String vcount, String grade) {

		// questype is fixed at "6" rather than taken from the caller, which is why this factory
		// has no questype argument.
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v1/paintlistcomics")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("replytype", replytype)
				.params("areatype", areatype).params("vcount", vcount)
				.params("questype", "6").params("grade", grade);
		return protocol;
	}

	// 老师首页对应学生的问题列表
	public static BaseProtocol<FirstPageRecommendResult> getpaintlistTea(
			String pid, int count, String order, String time, String replytype,
			String questype, String areatype, String vcount) {

		// Same parameter set as getPaintlist, aimed at the teacher path.
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v1/paintlisttea")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("questype", questype)
				.params("replytype", replytype).params("areatype", areatype)
				.params("vcount", vcount);
		return protocol;
	}

	// 本地基地
	public static BaseProtocol<FirstPageRecommendResult> getpaintlistLocal(
			String pid, int count, String order, String time, String replytype,
			String questype, String areatype, String vcount, String role) {
		// areatype is logged before the request is built, so it is logged even if the caller never
		// sends the request.
		Logger.i("地址：" + areatype);
		BaseProtocol<FirstPageRecommendResult> protocol = new MeiShuBabyApi<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url("v1/paintlistlocal")
				.method(1).params("pid", "1")
				.params("count", count + "").params("order", order + "")
				.params("time", time).params("questype", questype)
				.params("replytype", replytype).params("areatype", areatype)
				.params("role", role).params("vcount", vcount);
		return protocol;
	}

	/**
	 * deletediscu 删除评论接口，type 固定为 2（评论）
	 * 
	 * @param id
	 *            确定删除的选项
	 * @param userid
	 *            评论者ID
	 * @param questid
	 *            问题或素材ID
	 */
	public static BaseProtocol<BaseResult> deletediscu(String id,
			String userid, String questid) {

		// The fixed type is sent alongside the caller's id, userid and questid, which pass through
		// unchanged.
		BaseProtocol<BaseResult> protocol = new MeiShuBabyApi<BaseResult>(
				BaseResult.class).url("v1/deletediscu")
				.method(1).params("type", "2").params("id", id)
				.params("userid", userid).params("questid", questid);
		return protocol;
	}

	/**
	 * answecollect
	 * 
	 * @param questid
	 *            问题ID
	 * @param collectid
	 */
	public static BaseProtocol<BaseResult> answecollect(String questid,
			String collectid) {
		// Only the two ids are sent; both are forwarded as given.
		BaseProtocol<BaseResult> protocol = new MeiShuBabyApi<BaseResult>(
				BaseResult.class).url("v3/answecollect")
				.method(1).params("questid", questid)
				.params("collectid", collectid);
		return protocol;
	}

	/**
	 * 解决问题接口
	 * 
	 * @param questid
	 *            问题ID
	 * @param workid
	 * @param type
	 *            0:合格；1：满意
	 */
	public static BaseProtocol<AnswerWorkResult> answerwork(String questid,
			String workid, String type) {
		// type is forwarded as the caller's string, and no check against the documented values is
		// made here.
		BaseProtocol<AnswerWorkResult> protocol = new MeiShuBabyApi<AnswerWorkResult>(
				AnswerWorkResult.class).url("v4/answerwork")
				.method(1).params("questid", questid)
				.params("workid", workid).params("type", type);
		return protocol;
	}

	/**
	 * 举报 type 举报类型“01”= 作品举报，“02”=课程报名投诉，“03”=课程意见反馈
	 */
	public static BaseProtocol<BaseResult> report(String type, String typeid,
			String reason) {
		// Any type string is sent as given; it is not matched against the listed codes first.
		BaseProtocol<BaseResult> protocol = new MeiShuBabyApi<BaseResult>(
				BaseResult.class).url("v1/report").method(1)
				.params("type", type).params("typeid", typeid)
				.params("reason", reason);
		return protocol;
	}

	/**
	 * 获得用户信息
	 */
	public static BaseProtocol<UserInfoResult> getuserinfo(String userid) {
		BaseProtocol<UserInfoResult> protocol = new MeiShuBabyApi<UserInfoResult>(
				UserInfoResult.class).url("v1/getuserinfo")
				.method(1).params("userid", userid);
		return protocol;
	}

	/**
	 * artifact发现
	 */
	public static BaseProtocol<BaseResult> artifactstatistics() {
		// No parameters are added, so the request carries only the path, method code and
		// constructor headers.
		BaseProtocol<BaseResult> protocol = new MeiShuBabyApi<BaseResult>(
				BaseResult.class).url("v1/artifactstatistics").method(1);
		return protocol;
	}

	/**
	 * 搜索老师界面初始化
	 */
	public static BaseProtocol<StudioProvinceResult> getStudioProvInit() {
		// Like artifactstatistics, this initialization request has no parameters of its own.
		BaseProtocol<StudioProvinceResult> protocol = new MeiShuBabyApi<StudioProvinceResult>(
				StudioProvinceResult.class).url("v1/studioprovinit").method(1);

		return protocol;
	}

	/**
	 * 搜索老师按区域
	 */
	public static BaseProtocol<StudioByProvResult> getStudioByProv(
			String count, String pageno, String areatype) {

		// count, pageno and areatype are already strings and are forwarded without parsing or
		// bounds checks.
		BaseProtocol<StudioByProvResult> protocol = new MeiShuBabyApi<StudioByProvResult>(
				StudioByProvResult.class).url("v1/studiobyprov")
				.method(1).params("count", count)
				.params("pageno", pageno).params("areatype", areatype);

		return protocol;
	}

	/**
	 * 搜索老师按位置
	 */
	public static BaseProtocol<LbsUserResult> getLbsUser(String count,
			String pageno, String lng, String lat, int type) {
		// type is the only int here and goes through String.valueOf, e.g. 3 becomes "3". lng and
		// lat are already strings, so the caller decides their formatting.
		BaseProtocol<LbsUserResult> protocol = new MeiShuBabyApi<LbsUserResult>(
				LbsUserResult.class).url("v1/lbsservice")
				.method(1).params("count", count)
				.params("pageno", pageno).params("lng", lng).params("lat", lat)
				.params("type", String.valueOf(type));

		return protocol;
	}

	/**
	 * 获取通讯录用户
	 */
	public static BaseProtocol<MobileContactUserInfoResult> getUserList(
			String mobile) {
		// The mobile argument is sent as one string; any splitting or joining of several numbers
		// is left to the caller.
		BaseProtocol<MobileContactUserInfoResult> protocol = new MeiShuBabyApi<MobileContactUserInfoResult>(
				MobileContactUserInfoResult.class).url("v1/getuserlist")
				.method(1).params("mobile", mobile);

		return protocol;
	}

	/**
	 * 公告列表
	 */
	public static BaseProtocol<NewNoticeResult> getNewNotice(String count,
			String pageno, String order) {
		// Pages by count, pageno and order, the same trio getNewTrend uses, against the notice
		// path.
		BaseProtocol<NewNoticeResult> protocal = new MeiShuBabyApi<NewNoticeResult>(
				NewNoticeResult.class).url("v1/newnotice")
				.method(1).params("count", count)
				.params("pageno", pageno).params("order", order);
		return protocal;
	}

	/**
	 * 动态
	 */
	public static BaseProtocol<NewDynamicResult> getNewTrend(String count,
			String pageno, String order) {
		// Same paging trio as getNewNotice; only the path and the parsed result type differ.
		BaseProtocol<NewDynamicResult> protocal = new MeiShuBabyApi<NewDynamicResult>(
				NewDynamicResult.class).url("v1/newtrend")
				.method(1).params("count", count)
				.params("pageno", pageno).params("order", order);
		return protocal;
	}

	/**
	 * setfeed设置推送信息
	 * 
	 * @param support
	 *            点赞 true是打开，false是关闭
	 * @param comment
	 *            回复 true是打开，false是关闭
	 * @param restore
	 *            公告 true是打开，false是关闭
	 * @param trend
	 *            动态 true是打开，false是关闭
	 */
	public static BaseProtocol<BaseResult> setFeed(boolean support,
			boolean comment, boolean restore, boolean trend) {
		// The booleans are handed to params without conversion, so how true and false appear in
		// the request is decided by BaseProtocol.
		BaseProtocol<BaseResult> protocal = new MeiShuBabyApi<BaseResult>(
				BaseResult.class).url("v1/setfeed").method(1)
				.params("support", support).params("comment", comment)
				.params("restore", restore).params("trend", trend);
		return protocal;
	}

	/**
	 * 获取推送开关状态
	 */
	public static BaseProtocol<FeedResult> getFeed() {
		// Carries no parameters beyond the constructor headers.
		BaseProtocol<FeedResult> protocal = new MeiShuBabyApi<FeedResult>(
				FeedResult.class).url("v1/getfeed").method(1);
		return protocal;
	}

	/**
	 * 获取未读消息数
	 */
	public static BaseProtocol<FeedCountResult> getFeedCount() {
		// Another parameterless request; the user is identified only by the userid header set at
		// construction.
		BaseProtocol<FeedCountResult> protocal = new MeiShuBabyApi<FeedCountResult>(
				FeedCountResult.class).url("v1/getfeedcount").method(1);
		return protocal;
	}

	/**
	 * 获取消息最新更新时间
	 */
	public static BaseProtocol<BaseResult> receiptFeed(int type, String typeid) {
		// type is passed as an int and its text form is left to params, unlike getLbsUser, which
		// converts with String.valueOf first.
		BaseProtocol<BaseResult> protocal = new MeiShuBabyApi<BaseResult>(
				BaseResult.class).url("v1/receiptfeed").method(1)
				.params("type", type).params("typeid", typeid);
		return protocal;
	}

	/**
	 * 获取热搜关键词
	 */
	public static BaseProtocol<HotSearchResult> studioHotSearch(String time) {
		// time is the only parameter and is forwarded as given.
		BaseProtocol<HotSearchResult> protocal = new MeiShuBabyApi<HotSearchResult>(
				HotSearchResult.class).url("v1/studiohotsearch").method(1)
				.params("time", time);

		return protocal;
	}

	/**
	 * 评价
	 * 
	 * @param questid
	 *            问题ID
	 * @param teacherid
	 *            老师ID
	 * @param patient
	 *            耐心
	 * @param professional
	 *            专业性
	 * @param experience
	 *            体验
	 */
	public static BaseProtocol<EvaluateResult> evaluation(String questid,
			String teacherid, int patient, int professional, int experience) {
		// The three ratings go in as ints with no range check before they are attached.
		BaseProtocol<EvaluateResult> protocal = new MeiShuBabyApi<EvaluateResult>(
				EvaluateResult.class).url("v1/evaluation")
				.method(1).params("questid", questid)
				.params("teacherid", teacherid).params("patient", patient)
				.params("professional", professional)
				.params("experience", experience);

		return protocal;
	}

	/**
	 * 搜索老师接口
	 * 
	 * @param count
	 *            每页显示数
	 * @param pageno
	 *            当前页数
	 * @param kw
	 *            搜索关键字
	 */
	public static BaseProtocol<StudioSearchResult> studioSearch(String count,
			String pageno, String kw) {
		// kw is sent unchanged, so trimming or an empty keyword is the caller's to handle.
		BaseProtocol<StudioSearchResult> protocal = new MeiShuBabyApi<StudioSearchResult>(
				StudioSearchResult.class).url("v1/studiosearch")
				.method(1).params("count", count)
				.params("pageno", pageno).params("kw", kw);

		return protocal;
	}

	/**
	 * 教程列表
	 * 
	 * @param count
	 *            每页显示的列表数
	 * @param time
	 *            第一次刷新使用当前时间戳 之后翻页，使用最后一个问题中“addtime”（定位用）
	 * @param theme
	 *            主题ID
	 */
	public static BaseProtocol<ThemeList> themelist(String count, String time,
			String theme) {
		// All three values are strings passed through unchanged; time must be supplied by the
		// caller on every page.
		BaseProtocol<ThemeList> protocal = new MeiShuBabyApi<ThemeList>(
				ThemeList.class).url("v1/themelist").method(1)
				.params("count", count).params("time", time)
				.params("theme", theme);
		return protocal;
	}

	/**
	 * 搜索老师 + 推荐老师列表,老师和家长共用
	 * 
	 * @param count
	 *            每页显示的列表数
	 * @param school
	 *            按学校搜索老师（对于家长）
	 * @param schoolid
	 *            按学校ID搜索同事（对于老师）
	 */
	public static BaseProtocol<TeacherList> teacherlist(String count,
			String school, String schoolid) {
		// pageno is always "1", so this returns only the first page and count alone controls how
		// many entries come back.
		BaseProtocol<TeacherList> protocal = new MeiShuBabyApi<TeacherList>(
				TeacherList.class).url("v1/teacherlist")
				.method(1).params("school", school)
				.params("count", count).params("pageno", "1")
				.params("schoolid", schoolid);
		return protocal;
	}

	/**
	 * 重新拉取运营数据
	 * 
	 * @param items
	 *            数据项
	 * @param time
	 *            最后更新时间
	 */
	public static BaseProtocol<AsynConfigResult> getAsynCconf(String items,
			String time) {
		// items and time are forwarded as given; an empty items string is not treated specially
		// here.
		BaseProtocol<AsynConfigResult> protocol = new MeiShuBabyApi<AsynConfigResult>(
				AsynConfigResult.class).url("v1/asyncconf")
				.method(1).params("items", items)
				.params("time", time);
		return protocol;
	}

	/**
	 * 老师搜索
	 */
	public static BaseProtocol<TeachersResult> getTeacherSearch(
			String teacherclass, String order, String province, String school,
			String lng, String lat, String count, String pageno) {
		// All eight filters are forwarded as strings, including the coordinates, so numeric
		// formatting is the caller's job.
		BaseProtocol<TeachersResult> protocol = new MeiShuBabyApi<TeachersResult>(
				TeachersResult.class).url("v2/teachersearch")
				.method(1).params("teacherclass", teacherclass)
				.params("order", order).params("province", province)
				.params("school", school).params("lng", lng).params("lat", lat)
				.params("count", count).params("pageno", pageno);
		return protocol;
	}

	/**
	 * 大家访页主题列表
	 */
	public static BaseProtocol<RelatedThemesResult> relatedThemesPage() {
		// No parameters are added; the constructor headers alone accompany the request.
		BaseProtocol<RelatedThemesResult> protocol = new MeiShuBabyApi<RelatedThemesResult>(
				RelatedThemesResult.class).url("v1/relatedthemespage").method(1);
		return protocol;
	}

	/**
	 * 获取大家访详细主题，列表
	 */
	public static BaseProtocol<DetailThemeListResult> detailThemesList(
			String count, String time, String order, String vcount, String theme) {
		// Shares count and time with themelist and adds order, vcount and theme.
		BaseProtocol<DetailThemeListResult> protocol = new MeiShuBabyApi<DetailThemeListResult>(
				DetailThemeListResult.class).url("v1/detailthemeslist")
				.method(1).params("count", count)
				.params("time", time).params("order", order)
				.params("vcount", vcount).params("theme", theme);
		return protocol;
	}

	/**
	 * 搜索老师 按过滤条件
	 */
	public static BaseProtocol<StudioByProvResult> getStudioByFilter(
			String count, String pageno, String filter) {

		// Parses into the same StudioByProvResult as getStudioByProv, so one handler can display
		// results from either area search or filter search. Only the path and the third parameter
		// differ.
		BaseProtocol<StudioByProvResult> protocol = new MeiShuBabyApi<StudioByProvResult>(
				StudioByProvResult.class).url("v1/studiofilter")
				.method(1).params("count", count)
				.params("pageno", pageno).params("filter", filter);

		return protocol;
	}

}
