/*
 * Test helper that sends a teacher-ranking request on the main thread through the AQuery it holds
 * and shows a toast when the server reports status 0.
 */
package com.drabero.client;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.TeachersResult;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.utils.WangLog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import android.widget.Toast;

public class TestProtocol {

	/**
	 * Supplied by the caller and used to run each request.
	 */
	private final AQuery aq;
	// 测试用的网络请求
	private BaseProtocol<MsbUserLoginResult> request;
	private BaseProtocol<TeachersResult> teachersRequest;

	public TestProtocol(AQuery aq) {
		this.aq = aq;
	}

	public void testTeacherranking() {
		// Posts the work to the main thread, so the request and its callback start from there.
		AQUtility.post(new Runnable() {
			@Override
			public void run() {
				teachersRequest = DrabeRoApi.teacherranking("10", "1", "1");
				teachersRequest.callback(new AjaxCallback<TeachersResult>() {
					@Override
					public void callback(String url, TeachersResult object,
							AjaxStatus status) {
						// Any non-null result is logged; the toast needs status 0 as well.
						if (object != null) {
							WangLog.log(TestProtocol.class, object.toString());
						}
						if (this != null
								&& object != null && object.status == 0) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "testTeacherranking 成功");
						}
					}
				});

				teachersRequest.execute(aq, -1L);
			}
		});

	}

}
