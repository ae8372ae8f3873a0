/*
 * Builds typed requests for the second server root. Each static factory creates a DrabeRoVison2Api
 * bound to a result class, sets a path, method(1) and form fields through the inherited chainable
 * calls, and returns it as a BaseProtocol for the caller to run. The constructor stamps a fixed
 * set of device and client headers read from GlobalConstants, and getRootUrl supplies the root
 * address. When a response arrives, transform leaves parsing to BaseProtocol and, if a
 * TransformCallback is still reachable through its weak reference, hands it the parsed object
 * before returning it.
 */
package com.drabero.client.protocol;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.AskmelistResult;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CGXListResult;
import com.drabero.client.bean.serverRetObj.CollectResult;
import com.drabero.client.bean.serverRetObj.CommentResult;
import com.drabero.client.bean.serverRetObj.ConsultResult;
import com.drabero.client.bean.serverRetObj.CreateCommentResult;
import com.drabero.client.bean.serverRetObj.FirstPageRecommendResult;
import com.drabero.client.bean.serverRetObj.MsbFanslistResult;
import com.drabero.client.bean.serverRetObj.MsbFollowlistResult;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.bean.serverRetObj.QuestionResult;
import com.drabero.client.bean.serverRetObj.SupportResult;
import com.drabero.client.bean.serverRetObj.TagClassResult;
import com.drabero.client.bean.serverRetObj.TeacherWorkDetailResult;
import com.drabero.client.bean.serverRetObj.TeacherWorkResult;
import com.drabero.client.bean.serverRetObj.UnreadResult;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoResult;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoTeacherResult;
import com.drabero.client.bean.serverRetObj.UpLoadWorkResult;
import com.drabero.client.bean.serverRetObj.WorkResult;
import com.drabero.client.bean.serverRetObj.v2.InvitecodeResult;
import com.drabero.client.bean.serverRetObj.v2.PaintDetailReaskResult;
import com.drabero.client.bean.serverRetObj.v2.RecommandResult;
import com.drabero.client.bean.serverRetObj.v2.SupportMsb;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.framework.protocol.BaseProtocol;

import java.lang.ref.WeakReference;

/**
 * T is the result class given to the constructor. The generic transform method declares its own T,
 * which hides this one inside that method, so the two are linked only through the Class argument
 * that transform receives.
 */
public class DrabeRoVison2Api<T> extends BaseProtocol<T> {

    /**
     * Held weakly so that registering a callback does not keep it alive through this request
     * object. Once the referent is collected, transform simply parses. The field is null until
     * setTransformCallback is called.
     */
    private WeakReference<TransformCallback> transformCallback;

    /**
     * Receives the result that has already been parsed. It is typed as Object because transform's
     * T is local to that method. It runs inside transform, before the result goes back to the base
     * class.
     */
    public interface TransformCallback {
        void transformCallBack(Object result);
    }

    /**
     * Shared by all instances. It is set to read date fields written as year-month-day followed by
     * 24-hour time with seconds.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");
    private static int limit = 0;

    /**
     * Both branches parse the same way through super.transform; the only difference is whether a
     * live callback sees the result. The callback is taken from the weak reference once, at the
     * start. The local variable then holds it strongly, so it is still called even if the weak
     * referent would otherwise be collected during parsing. A null parse result is also passed to
     * the callback.
     */
    @Override
    public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
        TransformCallback callback = null;
        if (transformCallback != null) {
            callback = transformCallback.get();
        }

        T ret = null;
        if (callback != null) {
            ret = super.transform(url, type, encoding, data, status);
            // Runs on whatever thread calls transform. An exception thrown here leaves transform,
            // and the parsed result is not returned.
            callback.transformCallBack(ret);
        } else {
            ret = super.transform(url, type, encoding, data, status);
        }

        return ret;
    }

    /**
     * Replaces any earlier callback. Passing null stores a reference whose get() returns null, so
     * transform skips the callback. Only a weak reference is kept, so the caller must hold the
     * callback strongly for as long as it should fire.
     */
    public void setTransformCallback(final TransformCallback callback) {
        transformCallback = new WeakReference<TransformCallback>(callback);
    }

    /**
     * outputType is handed unchanged to BaseProtocol. The headers are set once per instance from
     * the values GlobalConstants holds at that moment. If userid or NETWORK change later, only
     * requests built after the change carry the new values.
     */
    public DrabeRoVison2Api(Class<T> type, int... outputType) {
        super(type, outputType);

        // Timestamp is the construction time in milliseconds, not the send time. cversion and
        // network are turned into text by concatenation, while platform and User-Agent are fixed
        // strings.
        headers("sversion", GlobalConstants.Sversion)
                .headers("cversion", GlobalConstants.ClientVersionCode + "")
                .headers("imei", GlobalConstants.PhoneImei).headers("platform", "1")
                .headers("User-Agent", "msb-apk")
                .headers("opertaion", GlobalConstants.SystemVersion)
                .headers("deviceid", GlobalConstants.PhoneModel)
                .headers("Timestamp", System.currentTimeMillis() + "")
                .headers("network", GlobalConstants.NETWORK + "")
                .headers("userid", GlobalConstants.userid)
                .headers("channel", GlobalConstants.umengChannel);
    }

    /**
     * Prints the root to standard output on every call, then returns GlobalConstants.ServerVison2.
     * The factories below give url() only a path with no host, such as comment/list.
     */
    @Override
    protected String getRootUrl() {
        System.out.println("getRootUrl()=" + GlobalConstants.ServerVison2);
        return GlobalConstants.ServerVison2;
    }

    // 评论列表
    public static BaseProtocol<CommentResult> commentList(String questid, String count, String time) {
        // Pages through one question's comments. The three string arguments go out unchanged under
        // the same names.
        DrabeRoVison2Api<CommentResult> api = new DrabeRoVison2Api<CommentResult>(
                CommentResult.class);

        api.url("comment/list")
                .method(1)
                .params("questid", questid)
                .params("count", count)
                .params("time", time);
        return api;
    }

    // 评论接口
    public static BaseProtocol<CreateCommentResult> commentCreate(String questid, String text,
            String reuserid, String requestid) {
        // All four arguments are sent as given, under field names matching the parameter names.
        DrabeRoVison2Api<CreateCommentResult> api = new DrabeRoVison2Api<CreateCommentResult>(
                CreateCommentResult.class);

        api.url("comment/create")
                .method(1)
                .params("questid", questid)
                .params("text", text)
                .params("reuserid", reuserid)
                .params("requestid", requestid);
        return api;
    }

    // 问题详情
    public static BaseProtocol<PaintDetailReaskResult> getPaitDetailReaskResult(String questid,
            int count, int order, int pageno) {
        // The int arguments become text by concatenation. For example, count 20, order 1 and
        // pageno 2 are sent as "20", "1" and "2" to paintdesc.
        DrabeRoVison2Api<PaintDetailReaskResult> api = new DrabeRoVison2Api<PaintDetailReaskResult>(
                PaintDetailReaskResult.class);

        api.url("paintdesc")
                .method(1)
                .params("questid", questid)
                .params("count", count + "")
                .params("order", order + "")
                .params("pageno", pageno + "");
        return api;
    }

    // 回答
    public static BaseProtocol<BaseResult> answer(String questid, String text) {
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        // text + "" leaves a non-null text as it is, but sends a null text as the word null rather
        // than as a missing value.
        api.url("answer")
                .method(1)
                .params("questid", questid)
                .params("text", text + "");
        return api;
    }

    // 追问
    public static BaseProtocol<BaseResult> reask(String questid, String text, String teacherid) {
        // Unlike answer, this also sends the teacherid of the person being asked again.
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        api.url("reask")
                .method(1)
                .params("questid", questid)
                .params("text", text)
                .params("teacherid", teacherid);
        return api;
    }

    // 点赞
    public static BaseProtocol<SupportMsb> support(String questid, String teacherid) {
        // Posts to topic/support and parses the reply into SupportMsb rather than BaseResult.
        DrabeRoVison2Api<SupportMsb> api = new DrabeRoVison2Api<SupportMsb>(SupportMsb.class);

        api.url("topic/support")
                .method(1)
                .params("questid", questid)
                .params("teacherid", teacherid);
        return api;
    }

    // 采纳
    public static BaseProtocol<BaseResult> accept(String questid, String userid) {
        // The userid field here comes from the argument. It is separate from the userid header
        // that the constructor copies from GlobalConstants.
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        api.url("accept")
                .method(1)
                .params("questid", questid)
                .params("userid", userid);
        return api;
    }

    /**
     * requestType picks the endpoint: 1 is studentprofile with studentid, 2 is studentselfprofile,
     * 3 is teacherprofile with teacherid, and 4 is teacherselfprofile. The self variants send no
     * id. For example, type 3 with otherId "42" gives teacherprofile, teacherid=42 plus count. Any
     * other value matches no case, so neither path nor method is set.
     */
    public static BaseProtocol<MsbUserprofileResult> getUserprofileTest(int requestType,
            String count, String otherId) {
        DrabeRoVison2Api<MsbUserprofileResult> api = new DrabeRoVison2Api<MsbUserprofileResult>(
                MsbUserprofileResult.class);

        switch (requestType) {
            case 1:
                api.url("studentprofile")
                        .method(1)
                        .params("studentid", otherId);
                break;
            case 2:
                api.url("studentselfprofile")
                        .method(1);
                break;
            case 3:
                api.url("teacherprofile")
                        .method(1)
                        .params("teacherid", otherId);
                break;
            case 4:
                api.url("teacherselfprofile")
                        .method(1);
                break;
        }

        // Added after the switch, so every branch, including an unmatched type, carries count.
        api.params("count", count);

        return api;
    }

    /**
     * score is given to params() as an int, not first turned into text as most factories here do.
     * goodsid is also written to the info log.
     */
    public static BaseProtocol<BaseResult> integralExchange(String goodsid, int score) {
        DrabeRoVison2Api<BaseResult> api;
        api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        api.url("user/exchange").method(1).params("goodsid", goodsid)
                .params("score", score);

        Log.i("jindan111", goodsid+"==goodsid");
        return api;
    }

    // 推荐列表
    public static BaseProtocol<RecommandResult> recommendlist(String pid, String count,
            String pageno) {
        DrabeRoVison2Api<RecommandResult> api;
        api = new DrabeRoVison2Api<RecommandResult>(RecommandResult.class);

        // pid, count and pageno are sent as given, and pid is also written to the info log.
        api.url("recommendlist").method(1)
                .params("pid", pid)
                .params("count", count)
                .params("pageno", pageno);
        Log.i("jindan111", pid+"==pid");
        return api;
    }

    // 首页推荐
    public static BaseProtocol<FirstPageRecommendResult> recommendquest(String pid, String pageno,
            String count) {
        // The signature takes pageno before count, the reverse of recommendlist, although both
        // send the same three fields. Calls must follow this order.
        DrabeRoVison2Api<FirstPageRecommendResult> api;
        api = new DrabeRoVison2Api<FirstPageRecommendResult>(FirstPageRecommendResult.class);

        api.url("recommendquest").method(1)
                .params("pid", pid)
                .params("count", count)
                .params("pageno", pageno);
        Log.i("jindan111", pid+"==pid");
        return api;
    }

    // 删除
    public static BaseProtocol<BaseResult> delete(String questid) {
        DrabeRoVison2Api<BaseResult> api;
        api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        // Sends only the question id to topic/delete.
        api.url("topic/delete").method(1)
                .params("questid", questid);
        return api;
    }

    public static BaseProtocol<FirstPageRecommendResult> getPaintlist(String pid, int count,
            String order, String time, String replytype, String questype) {
        DrabeRoVison2Api<FirstPageRecommendResult> api = new DrabeRoVison2Api<FirstPageRecommendResult>(
                FirstPageRecommendResult.class);
        // count becomes text by concatenation. order + "" changes nothing for a non-null string
        // but turns null into the text null. time, replytype and questype are sent as given.
        api.url("paintlist")
                .method(1)
                .params("pid", pid)
                .params("count", count + "")
                .params("order", order + "")
                .params("time", time)
                .params("questype", questype)
                .params("replytype", replytype);
        return api;
    }

    /**
     * Parses into the same AskmelistResult as askmelist but uses the topic/list path, an int count
     * and an extra type field.
     */
    public static BaseProtocol<AskmelistResult> topiclist(int count, String order, String time,
            String userid, String type) {
        DrabeRoVison2Api<AskmelistResult> api = new DrabeRoVison2Api<AskmelistResult>(
                AskmelistResult.class);
        api.url("topic/list").method(1)
                .params("count", count + "")
                .params("order", order)
                .params("time", time)
                .params("userid", userid)
                .params("type", type);
        return api;
    }

    public static BaseProtocol<TeacherWorkResult> getWorklist(int count, int order, int type,
            String userid,
            String classid, String tag, String time) {

        DrabeRoVison2Api<TeacherWorkResult> api = new DrabeRoVison2Api<TeacherWorkResult>(
                TeacherWorkResult.class);
        // The ints become text through String.valueOf; for example, count 20 becomes "20". classid
        // is already a String, so String.valueOf uses the Object overload, and a null classid is
        // sent as the text null.
        api.url("work/list").method(1)
                .params("count", String.valueOf(count))
                .params("order", String.valueOf(order))
                .params("type", String.valueOf(type))
                .params("userid", userid)
                .params("classid", String.valueOf(classid))
                .params("tag", tag)
                .params("time", time);

        return api;
    }

    // 上传文件
    public static BaseProtocol<UpLoadPhotoResult> uploadfile(String fileurl, int type,
            String optype, String videodraw, String imgwidth, String imgheight) {
        // imgwidth and imgheight are already Strings, so String.valueOf only changes a null into
        // "null". type is converted from int, and videodraw is sent as given.
        DrabeRoVison2Api<UpLoadPhotoResult> api = new DrabeRoVison2Api<UpLoadPhotoResult>(
                UpLoadPhotoResult.class);
        api.url("uploadfile").method(1)
                .params("fileurl", fileurl)
                .params("imgwidth", String.valueOf(imgwidth))
                .params("imgheight", String.valueOf(imgheight))
                .params("type", String.valueOf(type))
                .params("optype", "1")
                .params("videodraw", videodraw);
        return api;
    }

    /**
     * Sends data and type to uploadimg unchanged. Any encoding of data is the caller's job.
     */
    public static BaseProtocol<UpLoadPhotoTeacherResult> uploadImageTest(String data, String type) {
        DrabeRoVison2Api<UpLoadPhotoTeacherResult> api = new DrabeRoVison2Api<UpLoadPhotoTeacherResult>(
                UpLoadPhotoTeacherResult.class);
        api.url("uploadimg").method(1)
                .params("data", data)
                .params("type", type);
        return api;
    }

    // 上传将问题提交服务器
    public static BaseProtocol<QuestionResult> question(String imgid, String text, String questype,
            String cat, String teacherid, String theme) {
        DrabeRoVison2Api<QuestionResult> api = new DrabeRoVison2Api<QuestionResult>(
                QuestionResult.class);
        // Sends the six arguments under their own names and parses the reply into QuestionResult.
        api.url("question").method(1)
                .params("imgid", imgid)
                .params("text", text)
                .params("questype", questype)
                .params("cat", cat)
                .params("teacherid", teacherid)
                .params("theme", theme);
        return api;
    }

    public static BaseProtocol<WorkResult> uploadWork(String url, String fileid, int type,
            String classid,
            String tagid, String title, String desc) {

        // Chains directly on the new object. This compiles because the chained calls return a
        // BaseProtocol<WorkResult>. desc is sent under the name description, and a null classid
        // becomes the text null.
        BaseProtocol<WorkResult> proto = new DrabeRoVison2Api<WorkResult>(WorkResult.class)
                .url("work/create").method(1)
                .params("url", url)
                .params("fileid", fileid)
                .params("type", String.valueOf(type))
                .params("classid", String.valueOf(classid))
                .params("tagid", tagid)
                .params("title", title)
                .params("description", desc);
        return proto;
    }

    public static BaseProtocol<TeacherWorkDetailResult> workDetail(String id) {
        DrabeRoVison2Api<TeacherWorkDetailResult> api = new DrabeRoVison2Api<TeacherWorkDetailResult>(
                TeacherWorkDetailResult.class);
        // Asks work/detail for one item by id.
        api.url("work/detail").method(1)
                .params("id", id);

        return api;
    }

    public static BaseProtocol<TagClassResult> tagclass(String pid, String order, int type) {
        DrabeRoVison2Api<TagClassResult> api = new DrabeRoVison2Api<TagClassResult>(
                TagClassResult.class);

        // Sends the same fields as tagvideoclass; only the path differs. String.valueOf on the
        // String pid and order matters only for null, which becomes the text null.
        api.url("work/class").method(1)
                .params("pid", String.valueOf(pid))
                .params("order", String.valueOf(order))
                .params("type", String.valueOf(type));

        return api;
    }

    public static BaseProtocol<TagClassResult> tagvideoclass(String pid, String order, int type) {
        DrabeRoVison2Api<TagClassResult> api = new DrabeRoVison2Api<TagClassResult>(
                TagClassResult.class);

        // The video counterpart of tagclass, posting to work/videoclass and parsing into the same
        // TagClassResult.
        api.url("work/videoclass").method(1)
                .params("pid", String.valueOf(pid))
                .params("order", String.valueOf(order))
                .params("type", String.valueOf(type));

        return api;
    }

    public static BaseProtocol<UploadSelectResult> uploadselect(String type) {
        DrabeRoVison2Api<UploadSelectResult> api = new DrabeRoVison2Api<UploadSelectResult>(
                UploadSelectResult.class);

        // Sends type alone to uploadselect.
        api.url("uploadselect").method(1).params("type", type);

        return api;
    }

    public static BaseProtocol<CGXListResult> cgxList(String questid) {
        DrabeRoVison2Api<CGXListResult> api = new DrabeRoVison2Api<CGXListResult>(
                CGXListResult.class);

        // Fetches topic/info for one question and parses the reply into CGXListResult.
        api.url("topic/info").method(1).params("questid", questid);

        return api;
    }

    // 生成邀请码
    public static BaseProtocol<InvitecodeResult> inviteCode() {
        DrabeRoVison2Api<InvitecodeResult> api = new DrabeRoVison2Api<InvitecodeResult>(
                InvitecodeResult.class);

        // Sends no form fields, only the headers set in the constructor, which include userid.
        api.url("invite/getcode").method(1);

        return api;
    }

    // 使用邀请码
    public static BaseProtocol<BaseResult> useInviteCode(String code) {
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        // Sends the code as given to invite/use.
        api.url("invite/use").method(1).params("code", code);

        return api;
    }

    // 收藏
    public static BaseProtocol<BaseResult> collect(String act, String type, String typeid,
            String url) {
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        // The smallest collect variant: act, type, typeid and url, with no title or category.
        api.url("user/collect").method(1)
                .params("act", act)
                .params("type", type)
                .params("typeid", typeid)
                .params("url", url);

        return api;
    }

    /**
     * Same path and fields as the six-argument collect without category, but title comes before
     * url in this signature. Swapping those two arguments sends each value under the other field
     * name.
     */
    public static BaseProtocol<BaseResult> collectPost(String act, String type, String typeid,
            String title, String url) {
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        api.url("user/collect").method(1)
                .params("act", act)
                .params("type", type)
                .params("typeid", typeid)
                .params("title", title)
                .params("url", url);

        return api;
    }

    // 收藏(带分类)
    public static BaseProtocol<BaseResult> collect(String act, String type, String typeid,
            String url, String category) {
        // Has five String parameters like collectPost, but the fifth is category, not url. Only
        // the method name decides which one is called, so use the name that matches the argument
        // order.
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        api.url("user/collect").method(1)
                .params("act", act)
                .params("type", type)
                .params("category", category)
                .params("typeid", typeid)
                .params("url", url);

        return api;
    }

    // 收藏(带分类和标题)
    public static BaseProtocol<BaseResult> collect(String act, String type, String typeid,
            String url, String title, String category) {
        // url comes before title here, the reverse of collectPost, and category is last.
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        api.url("user/collect").method(1)
                .params("act", act)
                .params("type", type)
                .params("category", category)
                .params("typeid", typeid)
                .params("url", url)
                .params("title", title);

        return api;
    }

    /**
     * Matches the six-argument collect plus sharetype, which is an int given to params() without
     * conversion.
     */
    public static BaseProtocol<BaseResult> collect(String act, String type, String typeid,
            String url, String title, int sharetype, String category) {
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);

        api.url("user/collect").method(1)
                .params("act", act)
                .params("type", type)
                .params("sharetype", sharetype)
                .params("category", category)
                .params("typeid", typeid)
                .params("url", url)
                .params("title", title);

        return api;
    }

    public static BaseProtocol<MsbFollowlistResult> getFollowlistTest(String count, String order,
            String time, String userid, String ids) {
        DrabeRoVison2Api<MsbFollowlistResult> api = new DrabeRoVison2Api<MsbFollowlistResult>(
                MsbFollowlistResult.class);

        // ids are sent under the field name follow, and count is turned into text by
        // concatenation.
        api.url("followlist")
                .method(1)
                .params("count", count + "")
                .params("userid", userid)
                .params("order", "1")
                .params("follow", ids)
                .params("time", "");

        return api;
    }

    public static BaseProtocol<MsbFanslistResult> getFanslistTest(String count, String order,
            String time, String userid) {
        DrabeRoVison2Api<MsbFanslistResult> api = new DrabeRoVison2Api<MsbFanslistResult>(
                MsbFanslistResult.class);

        // Lists the fans of the given userid, paged by time.
        api.url("fanslist")
                .method(1)
                .params("count", "10")
                .params("userid", userid)
                .params("order", "1")
                .params("time", time);

        return api;
    }

    public static BaseProtocol<BaseResult> workdelete(String id) {
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);
        // Sends only the work id to work/delete.
        api.url("work/delete").method(1)
                .params("id", id);
        return api;
    }

    public static BaseProtocol<BaseResult> workedit(String id, String tagid, String classid) {
        DrabeRoVison2Api<BaseResult> api = new DrabeRoVison2Api<BaseResult>(BaseResult.class);
        // Sends id, tagid and classid as given. Unlike uploadWork, classid is not passed through
        // String.valueOf, so null reaches params() unchanged.
        api.url("work/edit").method(1)
                .params("id", id)
                .params("tagid", tagid)
                .params("classid", classid);
        return api;
    }

    // 统一第三方登录
    public static BaseProtocol<MsbUserLoginResult> platformlogin(String platfom, String openid,
            String nickname,
            String icon, String role, String mobile, String code) {

        DrabeRoVison2Api<MsbUserLoginResult> api;
        api = new DrabeRoVison2Api<MsbUserLoginResult>(MsbUserLoginResult.class);

        // The platfom argument is sent under the name platform, and supportbind is always 1.
        // mobile and code go in the same request as the third-party openid and nickname.
        api.url("platformlogin").method(1)
                .params("platform", platfom)
                .params("openid", openid)
                .params("nickname", nickname)
                .params("icon", icon)
                .params("role", role)
                .params("mobile", mobile)
                .params("code", code)
                .params("supportbind", "1");
        return api;
    }

    public static BaseProtocol<UpLoadWorkResult> uploadWorkPhoto(String fileurl, String imgwidth,
            String imgheight, String type, String optype) {
        DrabeRoVison2Api<UpLoadWorkResult> api = new DrabeRoVison2Api<UpLoadWorkResult>(
                UpLoadWorkResult.class);
        // Uses the same uploadfile path as uploadfile but parses into UpLoadWorkResult. It sends
        // every field as the caller's String, optype included, and has no videodraw field.
        api.url("uploadfile")
                .method(1)
                .params("fileurl", fileurl)
                .params("imgwidth", imgwidth)
                .params("imgheight", imgheight)
                .params("type", type)
                .params("optype", (optype));
        return api;
    }

    // 赞赏列表
    public static BaseProtocol<SupportResult> supportlist(String count, String order, String time,
            String questid) {
        DrabeRoVison2Api<SupportResult> api;
        api = new DrabeRoVison2Api<SupportResult>(SupportResult.class);
        // Pages through the support list of one question, sending all four strings as given.
        api.url("supportlist").method(1)
                .params("questid", questid)
                .params("count", count)
                .params("order", order)
                .params("time", time);
        return api;
    }

    // 咨询列表
    public static BaseProtocol<ConsultResult> consultlist(String type, String count, String time) {
        DrabeRoVison2Api<ConsultResult> api;
        api = new DrabeRoVison2Api<ConsultResult>(ConsultResult.class);
        // Sends type, count and time to consult/list.
        api.url("consult/list").method(1)
                .params("type", type)
                .params("count", count)
                .params("time", time);

        return api;
    }

    // 收藏列表
    public static BaseProtocol<CollectResult> collectlist(String count, String type, String order,
            String time) {
        DrabeRoVison2Api<CollectResult> api = new DrabeRoVison2Api<CollectResult>(
                CollectResult.class);
        // Sends count, order, type and time as given. The field order in the request differs from
        // the parameter order, which does not matter for named form fields.
        api.url("collect/list").method(1)
                .params("count", count)
                .params("order", order)
                .params("type", type)
                .params("time", time);
        return api;
    }

    // 未读数
    public static BaseProtocol<UnreadResult> unread(String item) {
        DrabeRoVison2Api<UnreadResult> api = new DrabeRoVison2Api<UnreadResult>(
                UnreadResult.class);
        // Sends one item field to unread and parses the reply into UnreadResult.
        api.url("unread").method(1)
                .params("item", item);
        return api;
    }

    public static BaseProtocol<AskmelistResult> askmelist(String count, String order, String userid,
            String time) {
        DrabeRoVison2Api<AskmelistResult> api;
        api = new DrabeRoVison2Api<AskmelistResult>(AskmelistResult.class);
        // Same result type as topiclist but the askmelist path. Its count is already a String, and
        // it sends no type field.
        api.url("askmelist").method(1)
                .params("count", count)
                .params("time", time)
                .params("userid", userid)
                .params("order", order);
        return api;
    }
}
