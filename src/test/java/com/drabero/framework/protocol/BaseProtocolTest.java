/*
 * Sends requests built by the client APIs through BaseProtocol to the stub server and checks the
 * wire format, the callback results and the response cache. GET puts params in the query, and POST
 * sends a form with the userid and platform headers. A failure reaches the callback as a null
 * object with its status code. A cancelled request never calls back. A cached answer is found
 * again only by a request with the same params. send() records each callback's object and code in
 * answers, which the tests poll.
 */
package com.drabero.framework.protocol;

import static org.junit.Assert.*;

import cc.solbevio.client.ApiRule;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.GlobalConstants;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.ImageResult;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.DrabeRoHtml5Api;
import com.drabero.client.protocol.IwaaApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class BaseProtocolTest {

	@Rule
	public ApiRule api = new ApiRule();

	private final AQuery aq = new AQuery(RuntimeEnvironment.getApplication());
	private final List<Object[]> answers = new ArrayList<Object[]>();

	/**
	 * Records the parsed object and status code of each callback. The request is returned so its
	 * finished flag and cache can be checked.
	 */
	private <T> BaseProtocol<T> send(BaseProtocol<T> request) {
		request.callback(new AjaxCallback<T>() {
			@Override
			public void callback(String url, T object, AjaxStatus status) {
				answers.add(new Object[] { object, status.getCode() });
			}
		}).execute(aq, -1);
		return request;
	}

	@Test
	public void getSendsTheParamsInTheQueryOfRootPlusPath() {
		api.answer("hxecp/blocktopic.html", "{\"status\":0}");
		// The space and ampersand in userid check that params survive query encoding.
		send(DrabeRoApi.block("q1", "u 1&2"));
		StubApiServer.Request r = api.request("blocktopic.html");
		assertEquals("GET /hxecp/blocktopic.html", r.method + " " + r.path);
		assertEquals("q1", r.params.get("questid"));
		assertEquals("u 1&2", r.params.get("userid"));
	}

	@Test
	public void postSendsAFormWithTheHeadersAndParsesTheAnswer() {
		GlobalConstants.userid = "u7";
		api.answer("iwaa/v1/addtoclass", "{\"status\":3,\"msg\":\"满员\"}");
		BaseProtocol<BaseResult> request = send(IwaaApi.addToClass("s1", "c1", "2"));
		// The request is not finished until its callback has run.
		assertFalse(request.getFinished());
		StubApiServer.Request r = api.request("v1/addtoclass");
		assertEquals("POST /iwaa/v1/addtoclass", r.method + " " + r.path);
		// A POST puts nothing in the query. All params travel in the form body, next to the userid
		// and platform headers.
		assertNull(r.query);
		assertEquals(Map.of("schoolid", "s1", "classid", "c1", "role", "2"), r.params);
		assertEquals("u7", r.headers.get("userid"));
		assertEquals("1", r.headers.get("platform"));
		ApiRule.idleUntil(() -> answers.size() == 1);
		assertTrue(request.getFinished());
		assertEquals("满员", ((BaseResult) answers.get(0)[0]).msg);
	}

	@Test
	public void aFailedRequestReachesTheCallbackAsNullWithItsCode() {
		// No answer is stubbed here, so the first request gets 404. After the server stops, the
		// second request gets NETWORK_ERROR.
		send(IwaaApi.addToClass("s1", "c1", "2"));
		ApiRule.idleUntil(() -> answers.size() == 1);
		api.server.stop();
		send(IwaaApi.addToClass("s1", "c1", "2"));
		ApiRule.idleUntil(() -> answers.size() == 2);
		assertArrayEquals(new Object[] { null, 404 }, answers.get(0));
		assertArrayEquals(new Object[] { null, AjaxStatus.NETWORK_ERROR }, answers.get(1));
	}

	@Test
	public void aCancelledRequestNeverCallsBack() {
		api.answer("iwaa/v1/addtoclass", "{\"status\":0}");
		BaseProtocol<BaseResult> request = send(IwaaApi.addToClass("s1", "c1", "2"));
		// Cancelling marks the request finished at once. The test then waits 1.5 s of real time so
		// a late callback would have had time to land.
		request.cancelRequest();
		assertTrue(request.getFinished());
		long end = System.currentTimeMillis() + 1500;
		ApiRule.idleUntil(() -> System.currentTimeMillis() > end);
		assertTrue(answers.isEmpty());
	}

	@Test
	public void theCachedAnswerBelongsToTheRequestWithTheSameParams() {
		api.answer("html5/pictures/item", "{\"status\":0,\"totalcount\":7}");
		// With nothing cached yet, the cache counts as expired even for a maximum age of 0.
		assertTrue(DrabeRoHtml5Api.imageItemList("a", 1, 20).isCacheExpired(0));
		send(DrabeRoHtml5Api.imageItemList("a", 1, 20));
		ApiRule.idleUntil(() -> answers.size() == 1);

		BaseProtocol<ImageResult> same = DrabeRoHtml5Api.imageItemList("a", 1, 20);
		// After the first answer, a new request with the same params finds it within the default
		// refresh time. A request that differs only in its first param finds nothing.
		assertFalse(same.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime));
		assertEquals(7, same.getCacheResult(0).totalcount);
		BaseProtocol<ImageResult> other = DrabeRoHtml5Api.imageItemList("b", 1, 20);
		assertTrue(other.isCacheExpired(GlobalConstants.DefaultCacheRefreshTime));
		assertNull(other.getCacheResult(0));
	}
}
