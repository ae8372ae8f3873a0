/*
 * Sends one teacher-ranking request through AQuery and shows a toast when the server reports
 * success. testTeacherranking posts a Runnable with AQUtility.post. The Runnable builds the
 * request with fixed arguments and attaches a callback that logs the parsed result. It then
 * executes the request with the AQuery given to the constructor. The toast appears only when the
 * result's status is 0.
 */
package com.drabero.client.utils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.bean.serverRetObj.MsbUserLoginResult;
import com.drabero.client.bean.serverRetObj.TeachersResult;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import android.widget.Toast;

public class TestProtocol {

	private BaseProtocol<TeachersResult> teachersRequest;

	private BaseProtocol<MsbUserLoginResult> request;
	private final AQuery aq;
	public TestProtocol(AQuery aq) {
		this.aq = aq;
	}

	public void testTeacherranking() {
		AQUtility.post(new Runnable() {
			@Override
			public void run() {

				teachersRequest = DrabeRoApi.teacherranking("10", "1", "1");
				teachersRequest.callback(new AjaxCallback<TeachersResult>() {
					@SuppressWarnings({ "unused", "unchecked", "rawtypes" })
					@Override
					public void callback(String url, TeachersResult object, AjaxStatus status) {
						// A null parsed result ends the callback before anything is logged or
						// shown.
						if (object == null) return;
						WangLog.log(TestProtocol.class,object.toString());
						if (this != null && object.status == 0 ) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "testTeacherranking 成功");
						} 
					}
				});
				teachersRequest.execute(aq, -1L);
			}
		});
	}
}
