/*
 * Builds preconfigured request objects for the server's HTML5 endpoints. Each static factory
 * creates a DrabeRoHtml5Api typed to the bean class its return type names, then sets a relative
 * path, a method code and parameters through chained BaseProtocol calls, and returns the
 * configured object. The constructor stamps every request with device and client headers read from
 * GlobalConstants, and getRootUrl supplies GlobalConstants.ServerHtml5 as the root address. No
 * shared mutable state is touched by the factories, so they can be called in any order.
 */
package com.drabero.client.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.AcademyResult;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.CollegeSearchResult;
import com.drabero.client.bean.serverRetObj.CollegesNewDetailMsb;
import com.drabero.client.bean.serverRetObj.CollegesNewMsb;
import com.drabero.client.bean.serverRetObj.CourseNewMsb;
import com.drabero.client.bean.serverRetObj.DateResult;
import com.drabero.client.bean.serverRetObj.ImageInitListResult;
import com.drabero.client.bean.serverRetObj.ImageListResult;
import com.drabero.client.bean.serverRetObj.ImageResult;
import com.drabero.client.bean.serverRetObj.IntegralResult;
import com.drabero.client.bean.serverRetObj.LearnNewMsb;
import com.drabero.client.bean.serverRetObj.OnePicResult;
import com.drabero.client.bean.serverRetObj.VideoNewMsb;
import com.drabero.framework.protocol.BaseProtocol;

import java.lang.ref.WeakReference;

/**
 * T is tied to the Class passed to the constructor, and each factory passes the array or bean
 * class that matches its declared BaseProtocol type.
 */
public class DrabeRoHtml5Api<T> extends BaseProtocol<T> {

	/**
	 * The callback gets the result as a plain Object, so an implementer has to cast it to the type
	 * it expects.
	 */
	public interface TransformCallback {
		public void transformCallBack(Object result);
	}

	private static int limit = 0;

	private WeakReference<TransformCallback> transformCallback;

	/**
	 * The callback is held only weakly, so this object does not keep it alive. The caller must
	 * hold its own strong reference, or get() on the wrapper can later return null.
	 */
	public void setTransformCallback(TransformCallback transformCallback) {
		this.transformCallback = new WeakReference<TransformCallback>(
				transformCallback);
	}

	private static GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * The cacheExpiresTime varargs go to the super constructor unchanged, and none of the
	 * factories below pass any.
	 */
	public DrabeRoHtml5Api(Class<T> c, int... cacheExpiresTime) {
		super(c, cacheExpiresTime);
		// Header values are read from GlobalConstants once, at construction. A value changed
		// afterwards, such as userid after login, only reaches requests built after the change.
		headers("sversion", GlobalConstants.Sversion);
		headers("cversion", GlobalConstants.ClientVersionCode + "");
		headers("imei", GlobalConstants.PhoneImei);
		headers("platform", "1");
		headers("User-Agent", "msb-apk");
		headers("opertaion", GlobalConstants.SystemVersion);
		headers("deviceid", GlobalConstants.PhoneModel);
		// The timestamp records when the object was built, in milliseconds, not when it is sent.
		headers("Timestamp", System.currentTimeMillis() + "");
		headers("network", GlobalConstants.NETWORK + "");
		headers("userid", GlobalConstants.userid);
		headers("channel", GlobalConstants.umengChannel);
	}

	@Override
	protected String getRootUrl() {
		return GlobalConstants.ServerHtml5;
	}

	//colleges/data 院校 
	public static BaseProtocol<CollegesNewMsb[]> collegesList(String time) {
		BaseProtocol<CollegesNewMsb[]> req = new DrabeRoHtml5Api<CollegesNewMsb[]>(
				CollegesNewMsb[].class).url("colleges/data")
				.method(1).params("time", time);
		return req;
	}
	
	//lessons/data 课程 
	public static BaseProtocol<CourseNewMsb[]> courseList(String time) {
		BaseProtocol<CourseNewMsb[]> req = new DrabeRoHtml5Api<CourseNewMsb[]>(
				CourseNewMsb[].class).url("lessons/data")
				.method(1).params("time", time);
		return req;
	}
	
	
	//学院tab 切割的 接口
		public static BaseProtocol<AcademyResult> getColleages(String cid) {
			BaseProtocol<AcademyResult> req = new DrabeRoHtml5Api<AcademyResult>(
					AcademyResult.class).url("colleges/data1")
					.method(1);
					if(!TextUtils.isEmpty(cid)){
						req.params("cid",cid);
					}
					
			return req;
		}
	
	//learn/data 学习
	public static BaseProtocol<LearnNewMsb[]> learnList(String time) {
		BaseProtocol<LearnNewMsb[]> req = new DrabeRoHtml5Api<LearnNewMsb[]>(
				LearnNewMsb[].class).url("learn/data")
				.method(1).params("time", time);
		return req;
	}
	
	
	//	 视频 videos/data
	public static BaseProtocol<VideoNewMsb[]> videoList(String time) {
		BaseProtocol<VideoNewMsb[]> req = new DrabeRoHtml5Api<VideoNewMsb[]>(
				VideoNewMsb[].class).url("videos/data")
				.method(1).params("time", time);
		return req;
	}
	
	
	
	//	 课程 点击之后课程item
	public static BaseProtocol<CollegesNewDetailMsb> courseItemList(String id,String time) {
		BaseProtocol<CollegesNewDetailMsb> req = new DrabeRoHtml5Api<CollegesNewDetailMsb>(
				CollegesNewDetailMsb.class).url("colleges/item3")
				.method(1).params("id", id).params("time", time);
		return req;
	}
	
	// 图片 搜索  便民工具 图库->搜索item
		public static BaseProtocol<ImageResult> searchImageItemList(String searchname,int page,int count) {
			BaseProtocol<ImageResult> req = new DrabeRoHtml5Api<ImageResult>(
					ImageResult.class).url("pictures/item")
					.method(1)
					.params("search", searchname)
					.params("page", page)
					.params("count", count);
			return req;
		}
	
	
	// 图片 item  便民工具 图库->item
	public static BaseProtocol<ImageResult> imageItemList(String id,int page,int count) {
		BaseProtocol<ImageResult> req = new DrabeRoHtml5Api<ImageResult>(
				ImageResult.class).url("pictures/item")
				.method(1)
				.params("id", id)
				.params("page", page)
				.params("count", count);
		return req;
	}	
	// 图片 item 按标签  便民工具 图库->item
		public static BaseProtocol<ImageResult> imageItemListForTag(String tag,int page,int count) {
			BaseProtocol<ImageResult> req = new DrabeRoHtml5Api<ImageResult>(
					ImageResult.class).url("pictures/item")
					.method(1)
					.params("tag", tag)
					.params("page", page)
					.params("count", count);
			return req;
		}
	
		// 图片 list  pictures/data
		public static BaseProtocol<ImageListResult> imageDataList(String cid,int page,int count) {
			BaseProtocol<ImageListResult> req = new DrabeRoHtml5Api<ImageListResult>(
					ImageListResult.class).url("pictures/data")
					.method(1).params("cid", cid).params("page", page).params("count", count);
			return req;
		}	
		
		// 图片 初始化 list  pictures/data
		public static BaseProtocol<ImageInitListResult> imageDataList() {
			BaseProtocol<ImageInitListResult> req = new DrabeRoHtml5Api<ImageInitListResult>(
					ImageInitListResult.class).url("pictures/data")
					.method(1);
			return req;
		}
	
		
		/**  
		 * 获取一张图片
		 * @param id 图片ID
		 */
		public static BaseProtocol<OnePicResult> getImage(String id) {
					  
			BaseProtocol<OnePicResult> req = new DrabeRoHtml5Api<OnePicResult>(
					OnePicResult.class)
					.url("pictures/one").method(1)
					.params("id", id);
			return req;
		}
	
		
//		黄历
		public static BaseProtocol<DateResult> dateItemList(String date) {
			BaseProtocol<DateResult> req = new DrabeRoHtml5Api<DateResult>(
					DateResult.class).url("calendars/data")
					.method(1).params("date", date);
			// The date argument is logged at info level before the request is returned.
			Log.i("jindan111", date+"==date");
			return req;
		}
		
//		积分礼品接口
		public static BaseProtocol<IntegralResult> integralList(String type,String page,String count) {
			// This is the only factory here that uses method code 0, where every other one uses 1.
			// Its page and count are Strings rather than ints.
			BaseProtocol<IntegralResult> req = new DrabeRoHtml5Api<IntegralResult>(
					IntegralResult.class).url("gift/data")
					.method(0).params("type", type)
					.params("page", page)
					.params("count", count);
			Log.i("jindan111", type+"==type");
			return req;
		}
		
	// 院校 搜索
		public static BaseProtocol<CollegeSearchResult> collegesearch(String page, String count,String search) {
			BaseProtocol<CollegeSearchResult> req = new DrabeRoHtml5Api<CollegeSearchResult>(
					CollegeSearchResult.class).url("colleges/edusearch")
					.method(1).params("page", page)
					.params("count", count)
					.params("search", search);
			return req;
		}
		
		//用户分享网页成功后的上报接口  参数： 分享的网页链接地址  用户id  分享的方式
		public static BaseProtocol<BaseResult> shareSuccess(String url,String userid,String type) {
			BaseProtocol<BaseResult> req = new DrabeRoHtml5Api<BaseResult>(
					BaseResult.class).url("mobile/share/stat.html")
					.method(1)
					.params("url", url)
					.params("userid", userid)
					.params("type", type)
					;
			return req;
		}
}
