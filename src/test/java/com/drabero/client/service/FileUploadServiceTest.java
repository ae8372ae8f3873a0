/*
 * Runs FileUploadService on one recorded answer file and follows it through the stubbed server:
 * the storage lookup on uploadselect, the upload to the storage it names, and registration of the
 * stored URL on uploadaudio. The tests then check the EventBus events, the CGXDB row, the shared
 * cgxMap entry and the files on disk. recorded() prepares a 2048-byte file, its CgxMsb, a CGXDB
 * handle and a cgxMap entry of 0 for q1, and registers the Events listener, which unregister()
 * removes. Each test swaps only the uploadselect and storage answers to steer the service down one
 * path.
 */
package com.drabero.client.service;

import static org.junit.Assert.*;

import android.content.Intent;

import cc.solbevio.client.ApiRule;

import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.bean.serverRetObj.CgxMsb;
import com.drabero.client.db.CGXDB;
import com.drabero.client.event.CgxFailEvent;
import com.drabero.client.event.CgxListRefrushEvent;
import com.drabero.client.event.CgxOkEvent;
import com.drabero.client.utils.Commons;
import com.drabero.framework.util.ConfigUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class FileUploadServiceTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * Collects the three upload events in arrival order. The list is synchronized because tests
	 * poll it while posts can come from another thread.
	 */
	public static class Events {
		public final List<Object> got = Collections.synchronizedList(new ArrayList<Object>());

		public void onEvent(CgxOkEvent e) {
			got.add(e);
		}

		public void onEvent(CgxFailEvent e) {
			got.add(e);
		}

		public void onEvent(CgxListRefrushEvent e) {
			got.add(e);
		}
	}

	Events events = new Events();
	CGXDB db;
	CgxMsb answer;

	@Before
	public void recorded() throws Exception {
		GlobalConstants.userid = "t1";
		// The file is written at the path Commons gives for question q1 and record 100, so the
		// service finds it where it expects a recording.
		String path = Commons.getRecordPathCGX("q1", "100");
		Files.write(new File(path).toPath(), new byte[2048]);
		// The row id q1100 is looked up in the database below. 12 and "q1" come back as the
		// duration and questid sent on registration.
		answer = new CgxMsb("q1100", "100", path, "", 12, "q1", 0);
		db = new CGXDB(RuntimeEnvironment.getApplication());
		MainApplication.getInstance().cgxMap.clear();
		// The 0 set for q1 is what the tests later see removed on success or changed to 1 on
		// failure.
		MainApplication.getInstance().cgxMap.put("q1", 0);
		EventBus.getDefault().register(events);
		// Every test shares this registration answer, which gives audio id a9.
		api.answer("hxecp/uploadaudio", "{\"status\":0,\"audioid\":\"a9\"}");
	}

	@After
	public void unregister() {
		EventBus.getDefault().unregister(events);
	}

	void upload() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileUploadService.class).putExtra("check_type", 1)
				.putExtra("uploadFile", answer);
		// Creates the service and delivers one start command carrying the intent, as startService
		// would.
		Robolectric.buildService(FileUploadService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void aRecordedAnswerGoesToQiniuIsRegisteredAndItsRowRemoved() {
		api.answer("version2/uploadselect", "{\"status\":0,\"master\":{\"storage\":\"qiniu\",\"url\":\"http://audio.example\",\"date\":\"1425297600000\"}}");
		api.answer("qiniu/index", "{\"key\":\"audio/20150302/q1100.spx\",\"hash\":\"Fh1\"}");
		upload();
		// Right after the start command the row is already stored with status 0, before any event
		// has arrived.
		assertEquals(0, db.get("q1100").status);
		assertEquals("audio", api.request("uploadselect").params.get("type"));
		// The key the storage answer returns is also the key sent in the upload.
		assertEquals("audio/20150302/q1100.spx", api.request("/qiniu/").params.get("key"));
		Map<String, String> sent = api.request("hxecp/uploadaudio").params;
		assertEquals("http://audio.example/audio/20150302/q1100.spx", sent.get("audiourl"));
		assertEquals("12|t1|q1", sent.get("duration") + "|" + sent.get("userid") + "|" + sent.get("questid"));

		ApiRule.idleUntil(() -> events.got.size() == 2);
		CgxOkEvent ok = (CgxOkEvent) events.got.get(0);
		// The ok event maps the local row id q1100 to the server audio id a9 for question q1.
		assertEquals("q1100|a9|q1", ok.oldId + "|" + ok._id + "|" + ok.questid);
		assertTrue(events.got.get(1) instanceof CgxListRefrushEvent);
		assertNull(db.get("q1100"));
		assertFalse(MainApplication.getInstance().cgxMap.containsKey("q1"));
		// The recording moves into the cache under its new audio id, and all 2048 bytes survive
		// the move.
		assertFalse(new File(answer.path).exists());
		assertEquals(2048, new File(Commons.getCacheRecordPath("a9")).length());
	}

	@Test
	public void whenTheMasterStorageFailsTheSlaveTakesTheFile() {
		// Removing "iwaa/" from SERVER_IWAA gives the server root, so both storage URLs point at
		// the stub server.
		String root = ConfigUtil.getInstance().getProperty("SERVER_IWAA").replace("iwaa/", "");
		// No answer is stubbed for the master path, so its upload fails and the slave settings
		// (aid, bucket) are used for the retry.
		api.answer("version2/uploadselect", "{\"status\":0,\"master\":{\"storage\":\"upyun\",\"url\":\"" + root + "upyun/\",\"date\":\"1425297600000\"},"
				+ "\"slave\":{\"storage\":\"alioss\",\"url\":\"" + root + "alioss/\",\"aid\":\"id1\",\"sid\":\"secret\",\"bucket\":\"b\",\"node\":\"n\",\"date\":\"1425297600000\"}}");
		api.answer("alioss/index", "{}");
		upload();
		StubApiServer.Request stored = api.request("/alioss/");
		assertNotNull(api.server.last("/upyun/"));
		// The slave upload sends the file under its key name with the access id and bucket from
		// the slave entry.
		assertEquals("[q1100.spx]", stored.files.toString());
		assertEquals("id1|b", stored.params.get("accessid") + "|" + stored.params.get("bucket"));
		// The registered URL is built from the slave url, not the master one.
		assertEquals(root + "alioss/audio/20150302/q1100.spx", api.request("hxecp/uploadaudio").params.get("audiourl"));
		ApiRule.idleUntil(() -> events.got.size() == 2);
		assertTrue(events.got.get(0) instanceof CgxOkEvent);
		assertNull(db.get("q1100"));
	}

	@Test
	public void aRefusedUploadKeepsTheRowAsFailed() {
		// A status of 1 refuses the upload, and its msg is shown as a toast.
		api.answer("version2/uploadselect", "{\"status\":1,\"msg\":\"存储繁忙\"}");
		upload();
		ApiRule.idleUntil(() -> events.got.size() == 2);
		assertEquals("q1100", ((CgxFailEvent) events.got.get(0)).oldId);
		assertTrue(events.got.get(1) instanceof CgxListRefrushEvent);
		// On refusal the row stays with status 1 and cgxMap marks q1 with 1. No registration is
		// sent, and the recording stays on disk.
		assertEquals(1, db.get("q1100").status);
		assertEquals(Integer.valueOf(1), MainApplication.getInstance().cgxMap.get("q1"));
		ApiRule.idleUntil(() -> "存储繁忙".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(api.server.last("uploadaudio"));
		assertTrue(new File(answer.path).exists());
	}
}
