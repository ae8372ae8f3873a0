/*
 * Builds ready-to-run request objects for the server whose root is GlobalConstants.ServerVison3.
 * Each static factory creates a DrabeRoVison3Api for the expected result class, sets a path with
 * url(), calls method(1) and adds named parameters. It returns the object without running it, so
 * the caller must execute it. The constructor gives every instance the same set of client and
 * device headers, read from GlobalConstants at that moment. transform wraps the base conversion so
 * that a TransformCallback, held only weakly, receives each parsed result before it is returned.
 */
package com.drabero.client.protocol;

import android.util.Log;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.GsonBuilder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.AskmelistResult;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CGXListResult;
import com.drabero.client.bean.serverRetObj.FirstPageRecommendResult;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.bean.serverRetObj.QuestionResult;
import com.drabero.client.bean.serverRetObj.TagClassResult;
import com.drabero.client.bean.serverRetObj.TeacherWorkDetailResult;
import com.drabero.client.bean.serverRetObj.UpLoadPhotoResult;
import com.drabero.client.bean.serverRetObj.WorkResult;
import com.drabero.client.bean.serverRetObj.v2.AnswerWorkResult;
import com.drabero.client.bean.serverRetObj.v2.InvitecodeResult;
import com.drabero.client.bean.serverRetObj.v2.RecommandResult;
import com.drabero.client.bean.serverRetObj.v2.UploadSelectResult;
import com.drabero.client.bean.serverRetObj.v3.PaintDetailResult;
import com.drabero.framework.protocol.BaseProtocol;

import java.lang.ref.WeakReference;

public class DrabeRoVison3Api<T> extends BaseProtocol<T> {

    private static int limit = 0;

    /**
     * Static, so one builder with the yyyy-MM-dd HH:mm:ss date pattern is shared by all instances
     * of every result type.
     */
    private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * A WeakReference means this request does not keep the callback alive. Once the callback is
     * collected, transform falls back to the plain base conversion.
     */
    private WeakReference<TransformCallback> transformCallback;

    /**
     * Header values are copied when the object is built, not when it is sent. Timestamp is the
     * construction time in milliseconds, and a later change to GlobalConstants.userid does not
     * reach instances that already exist. The varargs m is passed to the base constructor
     * unchanged.
     */
    public DrabeRoVison3Api(Class<T> clazz, int... m) {
        super(clazz, m);
        // The + "" on cversion and network gives the text form of those constants. platform and
        // User-Agent are fixed literals.
        headers("sversion", GlobalConstants.Sversion)
                .headers("cversion", GlobalConstants.ClientVersionCode + "")
                .headers("imei", GlobalConstants.PhoneImei).headers("platform", "1")
                .headers("User-Agent", "msb-apk")
                .headers("opertaion", GlobalConstants.SystemVersion)
                .headers("deviceid", GlobalConstants.PhoneModel)
                .headers("Timestamp",
                        System.currentTimeMillis() + "").headers("network", GlobalConstants.NETWORK + "")
                .headers("userid", GlobalConstants.userid).headers("channel", GlobalConstants.umengChannel);
    }

    @Override
    protected String getRootUrl() {
        // Prints the root to standard output on every call, which happens per request.
        System.out.println("getRootUrl()=" + GlobalConstants.ServerVison3);
        return GlobalConstants.ServerVison3;
    }

    /**
     * The method-level T shadows the class T, which is why the cast warning is suppressed. When a
     * live callback exists, the response is parsed exactly once, handed to the callback and then
     * returned, so both see the same object. If the callback throws, the exception propagates and
     * the result is not returned.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T transform(String url, Class<T> type, String encoding,
            byte[] data, AjaxStatus status) {
        // Two cases lead to the plain path: no callback was ever set, or the one that was set has
        // been garbage-collected.
        TransformCallback callbacks = null;
        if (transformCallback != null)
            callbacks = transformCallback.get();
        if (callbacks != null) {
            T result = super.transform(url, type, encoding, data, status);
            callbacks.transformCallBack(result);
            return result;
        }
        return super.transform(url, type, encoding, data, status);
    }

    /**
     * Replaces any earlier callback, so only one is held at a time. The caller must keep its own
     * strong reference, or the callback may vanish before the response arrives.
     */
    public void setTransformCallback(TransformCallback callback) {
        transformCallback = new WeakReference<TransformCallback>(callback);
    }

    /**
     * The result comes in as Object, so implementations must cast it to the result class they
     * expect.
     */
    public interface TransformCallback {

        public void transformCallBack(Object result);

    }

    /**
     * order is an int and is sent as its decimal text. For example, order 2 becomes "2".
     */
    public static BaseProtocol<PaintDetailResult> getPaitDetailResult(String questid, int order) {
        BaseProtocol<PaintDetailResult> baseProtocol = new DrabeRoVison3Api<PaintDetailResult>(
                PaintDetailResult.class).url("paintdesc")
                .method(1).params("questid", questid)
                .params("order", order + "");
        return baseProtocol;
    }

    /**
     * Posts to the same "question" path as the next two factories, but without cat or theme.
     */
    public static BaseProtocol<QuestionResult> questionTest(
            String imgid, String text, String questype,String teacherid) {
        BaseProtocol<QuestionResult> baseProtocol = new DrabeRoVison3Api<QuestionResult>(
                QuestionResult.class).url("question")
                .method(1).params("imgid", imgid)
                .params("questype", questype)
                .params("text", text).params("teacherid", teacherid);
        return baseProtocol;
    }

    /**
     * Same as questionTest, with an added theme parameter.
     */
    public static BaseProtocol<QuestionResult> questionFromCollege(
            String imgid, String text, String questype,String teacherid,String theme) {
        BaseProtocol<QuestionResult> baseProtocol = new DrabeRoVison3Api<QuestionResult>(
                QuestionResult.class).url("question")
                .method(1).params("imgid", imgid)
                .params("questype", questype)
                .params("text", text).params("teacherid", teacherid)
                .params("theme", theme);
        return baseProtocol;
    }
    
    /**
     * The fullest "question" variant: it adds both cat and theme.
     */
    public static BaseProtocol<QuestionResult> question(
            String imgid, String text, String questype,String cat,String teacherid,String theme) {
        BaseProtocol<QuestionResult> baseProtocol = new DrabeRoVison3Api<QuestionResult>(
                QuestionResult.class).url("question")
                .method(1).params("imgid", imgid)
                .params("text", text).params("questype", questype).params("cat", cat)
                .params("teacherid", teacherid).params("theme", theme);
        return baseProtocol;
    }

    /**
     * getType selects the path. 1 sends studentid=id to studentprofile, 2 uses studentselfprofile,
     * 3 sends teacherid=id to teacherprofile, and 4 uses teacherselfprofile. id is ignored for 2
     * and 4. Any other value sets neither url nor method. For example, getType 3 with id "42"
     * gives teacherprofile with teacherid=42 and count.
     */
    public static BaseProtocol<MsbUserprofileResult> getUserprofileTest(
            int getType, String count, String id) {
        BaseProtocol<MsbUserprofileResult> baseProtocol = new DrabeRoVison3Api<MsbUserprofileResult>(
                MsbUserprofileResult.class);
        switch (getType) {
            case 1:
                baseProtocol.url("studentprofile").method(1)
                        .params("studentid", id);
                break;
            case 2:
                baseProtocol.url("studentselfprofile").method(1);
                break;
            case 3:
                baseProtocol.url("teacherprofile").method(1).params("teacherid", id);
                break;
            case 4:
                baseProtocol.url("teacherselfprofile").method(1);
                break;
            default:
                break;
        }
        // Added after the switch, so count is sent for every getType, including the default case.
        baseProtocol.params(
                "count", count);
        return baseProtocol;
    }

    /**
     * Same path as case 3 above, with order and time added alongside count and teacherid.
     */
    public static BaseProtocol<MsbUserprofileResult> getTeacherprofile(
            String count, String order, String time, String id) {
        BaseProtocol<MsbUserprofileResult> baseProtocol = new DrabeRoVison3Api<MsbUserprofileResult>(
                MsbUserprofileResult.class).url(
                        "teacherprofile").method(1)
                .params("count", count)
                .params("order", order).params("time", time)
                .params("teacherid", id);
        return baseProtocol;
    }

    /**
     * score is passed straight to params as an int. The goodsid is written to logcat each time
     * this is built.
     */
    public static BaseProtocol<BaseResult> integralExchange(String goodsid, int score) {
        BaseProtocol<BaseResult> baseProtocol = new DrabeRoVison3Api<BaseResult>(
                BaseResult.class).url("user/exchange")
                .method(1)
                .params("goodsid", goodsid)
                .params("score", score);
        Log.i("jindan111", goodsid + "==goodsid");
        return baseProtocol;
    }

    /**
     * Same three parameters as recommendquest, but with a different path and result type.
     */
    public static BaseProtocol<RecommandResult> recommendlist(String pid, String count, String pageno) {
        BaseProtocol<RecommandResult> baseProtocol = new DrabeRoVison3Api<RecommandResult>(
                RecommandResult.class).url("recommendlist").method(1)
                .params("pid", pid).params("count", count).params("pageno", pageno);
        Log.i("jindan111", pid + "==pid");
        return baseProtocol;
    }
    
    public static BaseProtocol<FirstPageRecommendResult> recommendquest(String pid,String pageno,String count){
    	  BaseProtocol<FirstPageRecommendResult> baseProtocol = new DrabeRoVison3Api<FirstPageRecommendResult>(
                  FirstPageRecommendResult.class).url("recommendquest").method(1)
                  .params("pid", pid).params("count", count).params("pageno", pageno);
          Log.i("jindan111", pid + "==pid");
          return baseProtocol;
    }
    
    /**
     * Removes the topic identified by questid.
     */
    public static BaseProtocol<BaseResult> delete(String questid){
    	 BaseProtocol<BaseResult> baseProtocol = new DrabeRoVison3Api<BaseResult>(
                 BaseResult.class).url("topic/delete").method(1)
                 .params("questid", questid);
          return baseProtocol;
    }

	/**
	 * count becomes text through + "". order + "" turns a null order into the text "null" rather
	 * than leaving it null.
	 */
	public static BaseProtocol<FirstPageRecommendResult> getPaintlist(String pid,int count,
			String order, String time,String replytype,String questype,String areatype,String vcount) {
		BaseProtocol<FirstPageRecommendResult> baseProtocol = new DrabeRoVison3Api<FirstPageRecommendResult>(
				FirstPageRecommendResult.class).url(
				"paintlist").method(1)
				.params("pid", pid)
				.params("count", count+"").params("order", order+"")
				.params("time",time)
				.params("questype",questype)
				.params("replytype",replytype)
				.params("areatype",areatype)
				.params("vcount",vcount);
		return baseProtocol;
	}

	/**
	 * Lists topics for userid, filtered by type, with count, order and time.
	 */
	public static BaseProtocol<AskmelistResult> topiclist(int count,String order,
			String time,String userid,String type) {
		BaseProtocol<AskmelistResult> baseProtocol = new DrabeRoVison3Api<AskmelistResult>(
				AskmelistResult.class).url(
				"topic/list").method(1)
				.params("count", count+"").params("order", order)
				.params("time",time)
				.params("userid", userid)
				.params("type",type);
		return baseProtocol;
	}

	/**
	 * String.valueOf on the String width and height sends "null" when they are null. type is an
	 * int and is sent as its decimal text.
	 */
	public static BaseProtocol<UpLoadPhotoResult> uploadfile(
			String fileurl, int type,String optype,String videodraw,String imgwidth,String imgheight) {
		BaseProtocol<UpLoadPhotoResult> baseProtocol = new DrabeRoVison3Api<UpLoadPhotoResult>(
				UpLoadPhotoResult.class).url("uploadfile").method(1)
				.params("fileurl", fileurl).params("imgwidth", String.valueOf(imgwidth)).params("imgheight", String.valueOf(imgheight)).params("type", String.valueOf(type))
				.params("optype", optype)
				.params("videodraw", videodraw);
		return baseProtocol;
	}

	/**
	 * The desc argument is sent under the key description. classid passes through String.valueOf,
	 * so a null becomes "null".
	 */
	public static BaseProtocol<WorkResult> uploadWork(
			String url, String fileid, int type,String classid,String tagid,String title,String desc) {
		BaseProtocol<WorkResult> baseProtocol = new DrabeRoVison3Api<WorkResult>(
				WorkResult.class).url("work/create").method(1)
				.params("url", url).params("fileid", fileid).params("type", String.valueOf(type)).params("classid", String.valueOf(classid))
				.params("tagid", tagid).params("title", title)
				.params("description", desc);
		return baseProtocol;
	}

	public static BaseProtocol<TeacherWorkDetailResult> workDetail(String id) {

		BaseProtocol<TeacherWorkDetailResult> baseProtocol = new DrabeRoVison3Api<TeacherWorkDetailResult>(
				TeacherWorkDetailResult.class).url("work/detail")
				.method(1).params("id", id);
		return baseProtocol;
	}

	/**
	 * Differs from tagvideoclass only in its path, work/class.
	 */
	public static BaseProtocol<TagClassResult> tagclass(String pid, String order, int type) {
		BaseProtocol<TagClassResult> baseProtocol = new DrabeRoVison3Api<TagClassResult>(
				TagClassResult.class).url(
				"work/class").method(1)
				.params("pid", String.valueOf(pid)).params("order", String.valueOf(order))
				.params("type", String.valueOf(type));
		return baseProtocol;
	}
	public static BaseProtocol<TagClassResult> tagvideoclass(String pid, String order, int type) {
		BaseProtocol<TagClassResult> baseProtocol = new DrabeRoVison3Api<TagClassResult>(
				TagClassResult.class).url(
				"work/videoclass").method(1)
				.params("pid", String.valueOf(pid)).params("order", String.valueOf(order))
				.params("type", String.valueOf(type));
		return baseProtocol;
	}

	public static BaseProtocol<UploadSelectResult> uploadselect(String type) {
		BaseProtocol<UploadSelectResult> baseProtocol = new DrabeRoVison3Api<UploadSelectResult>(
				UploadSelectResult.class).url("uploadselect")
				.method(1).params("type", type);
		return baseProtocol;
	}

	public static BaseProtocol<CGXListResult> cgxList(
			String questid) {
		BaseProtocol<CGXListResult> baseProtocol = new DrabeRoVison3Api<CGXListResult>(
				CGXListResult.class).url("topic/info").method(1)
				.params("questid", questid);
		return baseProtocol;
	}

	/**
	 * Sends no parameters, so the user is identified only by the constructor's headers, such as
	 * userid.
	 */
	public static BaseProtocol<InvitecodeResult> inviteCode(
			) {
		BaseProtocol<InvitecodeResult> baseProtocol = new DrabeRoVison3Api<InvitecodeResult>(
				InvitecodeResult.class).url("invite/getcode").method(1);
		return baseProtocol;
	}

	public static BaseProtocol<BaseResult> useInviteCode(
			String code) {
		BaseProtocol<BaseResult> baseProtocol = new DrabeRoVison3Api<BaseResult>(
				BaseResult.class).url("invite/use").method(1)
				.params("code", code);
		return baseProtocol;
	}

	/**
	 * Links the work workid to the question questid on the answerwork path.
	 */
	public static BaseProtocol<AnswerWorkResult> answerwork(String questid,String workid){
		BaseProtocol<AnswerWorkResult> baseProtocol = new DrabeRoVison3Api<AnswerWorkResult>(
				AnswerWorkResult.class).url("answerwork").method(1)
				.params("questid", questid).params("workid",workid);
		return baseProtocol;
	}

}
