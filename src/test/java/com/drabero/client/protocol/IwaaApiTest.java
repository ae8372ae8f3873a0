/*
 * Checks that the SMS code request built by IwaaApi is sent to the stubbed sendmessage path and
 * that the URL handed to the callback starts with the SERVER_IWAA root plus "v1/sendmessage". The
 * one-slot array lets the anonymous callback, which runs after the request completes, hand its URL
 * back to the test.
 */
package com.drabero.client.protocol;

import static org.junit.Assert.*;

import cc.solbevio.client.ApiRule;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.BaseResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IwaaApiTest {

	@Rule
	public ApiRule api = new ApiRule();

	@Test
	public void theSmsCodeRequestIsSentToV1SendmessageUnderTheRoot() {
		api.answer("iwaa/v1/sendmessage", "{\"status\":0}");
		final String[] sent = new String[1];
		IwaaApi.sendmessage("13900000000", "1").callback(new AjaxCallback<BaseResult>() {
			@Override
			public void callback(String url, BaseResult object, AjaxStatus status) {
				sent[0] = url;
			}
		}).execute(new AQuery(RuntimeEnvironment.getApplication()), -1);
		// The callback fires only after the stub answers, so the test pumps until the slot is
		// filled before reading it.
		ApiRule.idleUntil(() -> sent[0] != null);
		assertTrue(sent[0], sent[0].startsWith(GlobalConstants.SERVER_IWAA + "v1/sendmessage"));
	}
}
