/*
 * Robolectric tests for AnswerNewActivity, the detail screen of a post with likes, teacher answers
 * (typed text, collected items and voice) and student comments. setUp or the test itself sets the
 * signed-in user through GlobalConstants; open() then answers paintdesc with DETAIL and waits
 * until resultAnswer is filled. The static helpers rows, texts, row, find, click and popup walk
 * view trees and are reused by CommentActivityTest. The voice tests feed ShadowAudioRecord a
 * synthetic tone, hold the record button with real sleeps plus looper idling, and run
 * FileUploadService by hand from the captured start Intent.
 */
package com.drabero.client.activity.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cc.solbevio.client.ApiRule;
import cc.solbevio.client.R;

import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.me.CollectionListActivity;
import com.drabero.client.bean.serverRetObj.CgxMsb;
import com.drabero.client.bean.serverRetObj.Collect;
import com.drabero.client.bean.serverRetObj.ProblemTag;
import com.drabero.client.event.AudioPlayStopEvent;
import com.drabero.client.service.FileUploadService;
import com.drabero.client.utils.Commons;
import com.galranex.recorder.GaussRecorder;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubApiServer;

@RunWith(RobolectricTestRunner.class)
public class AnswerNewActivityTest {

	@Rule
	public ApiRule api = new ApiRule();

	/**
	 * The controller is kept so tearDown can destroy the activity even when a test fails midway.
	 */
	private ActivityController<AnswerNewActivity> controller;

	/**
	 * One post q1 by s1 with questype 2, two likers (u6 is type 2 with cateid 11), teacher t1 with
	 * one text reply and one 5-second audio, and one student comment c1. open() swaps the "HX/"
	 * prefix for the image server base.
	 */
	static final String DETAIL = "{\"status\":0,"
			+ "\"paintlist\":[{\"author\":{\"_id\":\"s1\",\"nickname\":\"小明\",\"type\":1,\"grade\":\"高二\"},"
			+ "\"paint\":{\"_id\":\"q1\",\"text\":\"怎么画苹果\",\"questype\":2,\"theme\":\"静物\",\"supportcount\":2,\"viewcount\":7,\"allcount\":3,"
			+ "\"imgs\":[{\"imgurl\":\"p/1.jpg\",\"imgwidth\":\"100\",\"imgheight\":\"80\"}],\"imgurl\":\"p/1.jpg\",\"last_modified_time\":\"1500000000000\"}}],"
			+ "\"support\":{\"list\":[{\"_id\":\"u5\",\"nickname\":\"甲\",\"type\":1},{\"_id\":\"u6\",\"nickname\":\"乙画室\",\"type\":2,\"cateid\":11}],\"totalcount\":2},"
			+ "\"teacher\":[{\"author\":{\"_id\":\"t1\",\"nickname\":\"王老师\",\"type\":2,\"supportcount\":1},"
			+ "\"replies\":[{\"_id\":\"r1\",\"text\":\"先画轮廓\",\"create_timestamp\":\"1500000001000\"}],"
			+ "\"audios\":[{\"_id\":\"a1\",\"url\":\"HX/a1.spx\",\"duration\":5,\"create_timestamp\":\"1500000002000\"}]}],"
			+ "\"student\":{\"list\":[{\"author\":{\"_id\":\"s2\",\"nickname\":\"小红\",\"type\":1},\"comment\":{\"_id\":\"c1\",\"text\":\"画得好\",\"last_modified_time\":\"1500000003000\"}}],\"totalcount\":1}}";

	@Before
	public void setUp() {
		GlobalConstants.userid = "s9";
		GlobalConstants.usertype = 1;
		GlobalConstants.nickname = "我";
		// Tag ids are the list index + 1, so the first tag gets 1 and 素描 gets 2; questype 2 in
		// DETAIL therefore shows 素描 in paint_type.
		GlobalConstants.taglist = new ArrayList<ProblemTag>();
		for (String name : new String[] { "水彩", "素描" }) {
			GlobalConstants.taglist.add(new ProblemTag(GlobalConstants.taglist.size() + 1, name));
		}
	}

	@After
	public void tearDown() {
		if (controller != null) controller.destroy();
	}

	AnswerNewActivity open(String detail) {
		// After the swap the audio URL points at the image server, which the stub serves under
		// hximage/a1.spx.
		api.answer("iwaa/v4/paintdesc", detail.replace("HX/", GlobalConstants.ServerHxImage));
		controller = Robolectric.buildActivity(AnswerNewActivity.class, new Intent().putExtra("questid", "q1")).setup();
		AnswerNewActivity a = controller.get();
		// The detail loads asynchronously; a non-null resultAnswer marks the reply as parsed and
		// bound.
		ApiRule.idleUntil(() -> a.resultAnswer != null);
		return a;
	}

	public static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rows(AnswerNewActivity a) {
		return rows(((PullToRefreshListView) a.findViewById(R.id.detail_listview)).getRefreshableView());
	}

	/** The shown texts of every list row (below the headers), one row a line. */
	public static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		// The loop runs from the header count to count minus footers, so only data rows are read;
		// a null convertView makes the adapter bind a fresh view for each row.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			texts(lv.getAdapter().getView(i, null, lv), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	public static void texts(View v, StringBuilder sb) {
		// Hidden subtrees are skipped so their labels never reach the text. Each TextView's text
		// is followed by '|', which the test regexes match on.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/** Row i of the list (below the header), bound by the adapter. */
	static View row(AnswerNewActivity a, int i) {
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.detail_listview)).getRefreshableView();
		// Every call binds a new view, so after the data changes row() must be called again to see
		// new values, as in the liking test.
		return lv.getAdapter().getView(lv.getHeaderViewsCount() + i, null, lv);
	}

	@Test
	public void showsThePostItsLastTagLikersAnswersAndComments() {
		AnswerNewActivity a = open(DETAIL);
		assertEquals("q1", api.request("v4/paintdesc").params.get("questid"));
		assertEquals("怎么画苹果", text(a, R.id.questtext));
		assertEquals("素描", text(a, R.id.paint_type));
		assertEquals("静物", text(a, R.id.theme));
		assertEquals("小明", text(a, R.id.student_name));
		assertEquals(1, ((AdapterView<?>) a.findViewById(R.id.paint_gridview)).getAdapter().getCount());
		ViewGroup likers = a.findViewById(R.id.zan_all_layout);
		// With two likers the second slot is visible and the third is gone; after a like adds a
		// liker, the third slot becomes visible.
		assertEquals(View.VISIBLE, likers.getChildAt(1).getVisibility());
		assertEquals(View.GONE, likers.getChildAt(2).getVisibility());
		String rows = rows(a);
		// (?s) lets .* cross the row newlines; 5'' is the teacher audio's duration shown in the
		// first row.
		assertTrue(rows, rows.matches("(?s).*王老师.*先画轮廓\\|5''.*\n.*小红.*画得好.*"));
		likers.getChildAt(1).performClick();
		Intent studio = shadowOf(a).getNextStartedActivity();
		assertEquals(TeacherActivity.class.getName(), studio.getComponent().getClassName());
		// Clicking a liker of type 2 opens TeacherActivity with that liker's cateid 11.
		assertEquals(11, studio.getIntExtra("cateid", 0));
	}

	@Test
	public void likingThePostCountsItAddsTheLikerAndOpensTheLikers() {
		AnswerNewActivity a = open(DETAIL);
		// A post-level like sends an empty teacherid; the reply raises the count from 2 to 3 and
		// puts the current user s9 at the head of the support list.
		api.answer("iwaa/v2/topic/support", "{\"status\":0,\"optype\":1}");
		a.findViewById(R.id.firstpager_item_zan_ll).performClick();
		StubApiServer.Request r = api.request("v2/topic/support");
		assertEquals("q1", r.params.get("questid"));
		assertEquals("", r.params.get("teacherid"));
		ApiRule.idleUntil(() -> text(a, R.id.firstpager_item_zantv).equals("3"));
		assertEquals("s9", a.resultAnswer.support.list.get(0)._id);
		ViewGroup likers = a.findViewById(R.id.zan_all_layout);
		assertEquals(View.VISIBLE, likers.getChildAt(2).getVisibility());

		a.findViewById(R.id.zan_count).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SupportActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("q1", next.getStringExtra("questid"));
		// The likers screen gets the post author's id s1, not a liker's.
		assertEquals("s1", next.getStringExtra("userid"));
	}

	@Test
	public void likingATeachersAnswerSendsTheTeacherAndCountsIt() {
		AnswerNewActivity a = open(DETAIL);
		// A like on the teacher row sends teacherid t1 and raises that teacher's supportcount from
		// 1 to 2.
		api.answer("iwaa/v2/topic/support", "{\"status\":0,\"optype\":2}");
		row(a, 0).findViewById(R.id.item_bar_tab3_layout).performClick();
		assertEquals("t1", api.request("v2/topic/support").params.get("teacherid"));
		ApiRule.idleUntil(() -> a.resultAnswer.teacher.get(0).author.supportcount == 2);
		assertEquals("2", ((TextView) row(a, 0).findViewById(R.id.item_zan_tv)).getText().toString());
	}

	/**
	 * Collects the file names of AudioPlayStopEvent posts from EventBus; the copy-on-write list
	 * allows adds and reads from different threads.
	 */
	public static class Stops {
		public final List<String> names = new CopyOnWriteArrayList<String>();

		public void onEvent(AudioPlayStopEvent e) {
			names.add(e.fileName);
		}
	}

	@Test
	public void tappingAVoiceAnswerDownloadsItAndPlaysItToTheEnd() throws Exception {
		AnswerNewActivity a = open(DETAIL);
		File voice = new File(api.data, "hximage/a1.spx");
		voice.getParentFile().mkdirs();
		// Sixteen thousand zero bytes placed under api.data are what the GET for hximage/a1.spx
		// returns, so the later length check proves the whole file reached the record cache.
		Files.write(voice.toPath(), new byte[16000]);
		Stops stops = new Stops();
		EventBus.getDefault().register(stops);
		try {
			// The voice view inside the teacher row is found by its audio id a1 as tag.
			row(a, 0).findViewWithTag("a1").findViewById(R.id.content_layout).performClick();
			assertEquals("GET", api.request("hximage/a1.spx").method);
			ApiRule.idleUntil(() -> stops.names.contains("a1.spx"));
			assertEquals(16000, new File(Commons.getCacheRecordPath("a1")).length());
			assertEquals(GaussRecorder.STOPPED, GaussRecorder.getInstance().getStatus());
		} finally {
			// Unregistering in finally keeps the subscriber off the shared default bus for later
			// tests.
			EventBus.getDefault().unregister(stops);
		}
	}

	/** Clicks the first TextView under v whose text is text. */
	public static void click(View v, String text) {
		// assertNotNull takes the searched text as its message, so a failure names the missing
		// label.
		View t = find(v, text);
		assertNotNull(text, t);
		t.performClick();
	}

	public static View find(View v, String text) {
		// The search is depth-first pre-order, so the first matching TextView in child order is
		// returned.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View t = find(((ViewGroup) v).getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}

	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void send(AnswerNewActivity a, String text) {
		a.mEditTextContent.setText(text);
		a.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void commentsWithEmojiShowAtTheTopAndNotTwiceInFiveSeconds() {
		AnswerNewActivity a = open(DETAIL);
		send(a, "");
		// An empty message is refused with a toast.
		assertTrue(ShadowToast.showedToast("不能发送空消息"));
		api.answer("iwaa/v2/comment/create", "{\"status\":0,\"result\":{\"_id\":\"c2\"}}");
		a.mEditTextContent.setText("好");
		a.mEditTextContent.setSelection(1);
		ViewPager pages = a.findViewById(R.id.viewpager);
		// instantiateItem builds the first emoji page as an AdapterView; clicking item 1 inserts
		// its code at the cursor. The cursor sits after "好", so the text becomes 好[撇嘴].
		AdapterView<?> emoji = (AdapterView<?>) pages.getAdapter().instantiateItem(pages, 0);
		emoji.performItemClick(null, 1, 1);
		a.findViewById(R.id.btn_send).performClick();
		StubApiServer.Request r = api.request("v2/comment/create");
		assertEquals("q1", r.params.get("questid"));
		assertEquals("好[撇嘴]", r.params.get("text"));
		ApiRule.idleUntil(() -> a.resultAnswer.student.totalcount == 2);
		TextView shown = row(a, 1).findViewById(R.id.questtext);
		assertEquals("好[撇嘴]", shown.getText().toString());
		// The five-character emoji code shows as a single ImageSpan.
		assertEquals(1, ((Spanned) shown.getText()).getSpans(0, 5, ImageSpan.class).length);

		send(a, "再来");
		// A second send without advancing the clock falls inside the 5-second window and is
		// refused with a toast.
		assertTrue(ShadowToast.showedToast("5秒内不能评论两次"));
	}

	@Test
	public void replyingToACommentNamesItsAuthorAndComment() {
		AnswerNewActivity a = open(DETAIL);
		api.answer("iwaa/v2/comment/create", "{\"status\":0,\"result\":{\"_id\":\"c2\"}}");
		// Clicking a comment puts the input in reply mode: the hint and the sent text get the
		// author prefix, and the request names author s2 and comment c1.
		row(a, 1).findViewById(R.id.comment_layout).performClick();
		assertEquals("回复小红:", a.mEditTextContent.getHint().toString());
		send(a, "同意");
		StubApiServer.Request r = api.request("v2/comment/create");
		assertEquals("s2", r.params.get("reuserid"));
		assertEquals("c1", r.params.get("requestid"));
		assertEquals("回复小红:同意", r.params.get("text"));
	}

	@Test
	public void theOwnerDeletesThePost() {
		GlobalConstants.userid = "s1";
		AnswerNewActivity a = open(DETAIL);
		api.answer("iwaa/v1/operatetopic", "{\"status\":0}");
		// The listener is called directly with a null view; the owner s1 is offered delete, which
		// sends operatetopic type 3 and then finishes the activity.
		a.shareListener.onClick(null);
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
		StubApiServer.Request r = api.request("v1/operatetopic");
		assertEquals("q1", r.params.get("id"));
		assertEquals("3", r.params.get("type"));
		ApiRule.idleUntil(a::isFinishing);
	}

	@Test
	public void theOwnerClosesAndReopensTheDiscussionAndReports() {
		GlobalConstants.userid = "s1";
		AnswerNewActivity a = open(DETAIL);
		api.answer("iwaa/v1/operatetopic", "{\"status\":0}");
		a.findViewById(R.id.menu_more).performClick();
		click(popup(), "关闭讨论");
		// Closing the discussion sends type 2.
		assertEquals("2", api.request("v1/operatetopic").params.get("type"));
		ApiRule.idleUntil(() -> ShadowToast.showedToast("讨论区已关闭"));
		// Resetting the toasts lets the next showedToast prove that the refused send, not the
		// close, showed the message.
		ShadowToast.reset();
		send(a, "还能说吗");
		assertTrue(ShadowToast.showedToast("讨论区已关闭"));

		a.findViewById(R.id.menu_more).performClick();
		// The request count is taken before reopening, so request(path, from) looks only at later
		// calls and skips the earlier close with the same path.
		int from = api.count();
		click(popup(), "恢复讨论");
		// Reopening sends type 5 and clears isclosereply.
		assertEquals("5", api.request("v1/operatetopic", from).params.get("type"));
		ApiRule.idleUntil(() -> !a.firstPageMsb.paint.isclosereply);

		api.answer("iwaa/blocktopic.html", "{}");
		a.findViewById(R.id.menu_more).performClick();
		click(popup(), "举报");
		StubApiServer.Request r = api.request("blocktopic.html");
		// Reporting is a GET on blocktopic.html carrying questid.
		assertEquals("GET", r.method);
		assertEquals("q1", r.params.get("questid"));
	}

	@Test
	public void aTeachersTypedTextIsSentAsTheAnswerAndShown() {
		GlobalConstants.userid = "t9";
		GlobalConstants.usertype = 2;
		AnswerNewActivity a = open(DETAIL);
		api.answer("version2/answer", "{\"status\":0}");
		// The detail is re-answered with teacher t9 placed first in the teacher list, so after
		// sending, the first row shows that answer.
		api.answer("iwaa/v4/paintdesc", DETAIL.replace("\"teacher\":[", "\"teacher\":[{\"author\":{\"_id\":\"t9\",\"nickname\":\"李老师\",\"type\":2},"
				+ "\"replies\":[{\"_id\":\"r9\",\"text\":\"注意明暗\",\"create_timestamp\":\"1500000009000\"}]},"));
		send(a, "注意明暗");
		StubApiServer.Request r = api.request("version2/answer");
		assertEquals("q1", r.params.get("questid"));
		assertEquals("注意明暗", r.params.get("text"));
		ApiRule.idleUntil(() -> a.resultAnswer.teacher.size() == 2);
		// The first row starts with the teacher count (2), then the new teacher's name, the
		// teacher label, the reply time and the reply text.
		assertTrue(rows(a).startsWith("(2)|李老师|老师|2017-07-14|注意明暗|"));
	}

	@Test
	public void aTeachersPickedFavouriteIsSentAsTheAnswerAndShown() {
		GlobalConstants.userid = "t9";
		GlobalConstants.usertype = 2;
		AnswerNewActivity a = open(DETAIL);
		api.answer("babyapi/v3/answecollect", "{\"status\":0}");
		a.findViewById(R.id.chatting_add_btn).performClick();
		a.findViewById(R.id.my_collection_layout).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(CollectionListActivity.class.getName(), pick.getComponent().getClassName());
		Collect fav = new Collect();
		fav._id = "f1";
		fav.type = 4;
		fav.title = "苹果的画法";
		fav._item = new Collect.CollectItem();
		// receiveResult delivers the picked Collect of type 4 as if the list screen had returned
		// it, which triggers answecollect with its id f1.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("collect", fav));
		StubApiServer.Request r = api.request("v3/answecollect");
		assertEquals("q1", r.params.get("questid"));
		assertEquals("f1", r.params.get("collectid"));
		ApiRule.idleUntil(() -> a.resultAnswer.teacher.size() == 2);
		// The new answer is shown under the current user's nickname from setUp, with the collected
		// item's title as its text.
		assertTrue(rows(a), rows(a).matches("(?s)\\(2\\)\\|我\\|老师\\|[^\n]*\\|苹果的画法\\|.*"));
	}

	@Test
	public void theAskerAsksTheAnsweringTeacherAgain() {
		GlobalConstants.userid = "s1";
		AnswerNewActivity a = open(DETAIL);
		api.answer("version2/reask", "{\"status\":0}");
		View answer = row(a, 0);
		// The asker sees the re-ask action on a teacher row; it names the teacher in the hint and
		// sends teacherid t1 with the text.
		assertEquals("追问", ((TextView) answer.findViewById(R.id.item_bar_tv1)).getText().toString());
		answer.findViewById(R.id.item_bar_tab1_layout).performClick();
		assertEquals("向王老师追问", a.mEditTextContent.getHint().toString());
		send(a, "阴影怎么画");
		StubApiServer.Request r = api.request("version2/reask");
		assertEquals("q1", r.params.get("questid"));
		assertEquals("阴影怎么画", r.params.get("text"));
		assertEquals("t1", r.params.get("teacherid"));
	}

	@Test
	public void theAskerRatesATeacherWithItsId() {
		GlobalConstants.userid = "s1";
		AnswerNewActivity a = open(DETAIL);
		api.answer("babyapi/v1/evaluation", "{\"status\":0}");
		// The reload after rating returns isevaled and average for t1, so the row's label
		// switches.
		api.answer("iwaa/v4/paintdesc", DETAIL.replace("\"supportcount\":1}", "\"supportcount\":1,\"isevaled\":true,\"average\":4}"));
		row(a, 0).findViewById(R.id.answer_type).performClick();
		View rate = popup();
		ViewGroup marks = (ViewGroup) rate;
		for (int i = 1; i <= 3; i++) {
			((RatingBar) ((ViewGroup) marks.getChildAt(i)).getChildAt(1)).setRating(i + 2);
		}
		click(rate, "提交");
		StubApiServer.Request r = api.request("v1/evaluation");
		assertEquals("q1", r.params.get("questid"));
		assertEquals("t1", r.params.get("teacherid"));
		assertEquals("3", r.params.get("patient"));
		assertEquals("4", r.params.get("professional"));
		assertEquals("5", r.params.get("experience"));
		ApiRule.idleUntil(() -> a.resultAnswer.teacher.get(0).author.isevaled);
		assertEquals("已评价", ((TextView) row(a, 0).findViewById(R.id.answer_type)).getText().toString());
	}

	/** A microphone giving a loud tone at the recorder's pace (8000 samples of 2 bytes a second). */
	static final ShadowAudioRecord.AudioRecordSource TONE = new ShadowAudioRecord.AudioRecordSource() {
		@Override
		public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
			try {
				// At 8000 two-byte samples a second the rate is 16000 bytes a second, so size
				// bytes take size / 16 ms; for example, 3200 bytes sleep 200 ms.
				Thread.sleep(size / 16);
			} catch (InterruptedException e) {
			}
			// Setting every odd byte to 0x30 fills the high byte of each little-endian 16-bit
			// sample, which gives a constant loud level.
			for (int i = 1; i < size; i += 2) buffer[offset + i] = 0x30;
			return size;
		}
	};

	static void touch(AnswerNewActivity a, int action, View v) {
		int[] loc = new int[2];
		v.getLocationInWindow(loc);
		// The touch lands on the view's centre in window coordinates and goes through the
		// activity, so the activity's own touch handling sees it.
		a.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, loc[0] + v.getWidth() / 2f, loc[1] + v.getHeight() / 2f, 0));
	}

	/** Holds the record button for the given seconds (the app reads the press time from the real clock). */
	static void hold(AnswerNewActivity a, int seconds) throws InterruptedException {
		View button = a.findViewById(R.id.teacher_review_button);
		touch(a, MotionEvent.ACTION_DOWN, button);
		// Real sleeps are needed because the press time comes from the real clock; the looper
		// idles alongside so that recording has started by the status check.
		Thread.sleep(600);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(GaussRecorder.RECORDING, GaussRecorder.getInstance().getStatus());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		touch(a, MotionEvent.ACTION_UP, button);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aTeacherHoldsToRecordAVoiceAnswerThatIsUploaded() throws Exception {
		GlobalConstants.userid = "t9";
		GlobalConstants.usertype = 2;
		AnswerNewActivity a = open(DETAIL);
		ShadowAudioRecord.setSource(TONE);
		try {
			assertTrue(a.findViewById(R.id.teacher_review_button).isShown());
			hold(a, 2);
			// A 2-second hold is too short: a toast is shown and no upload service is started.
			assertTrue(ShadowToast.showedToast("录音时间太短,重新录制"));
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
			hold(a, 4);
		} finally {
			ShadowAudioRecord.clearSource();
		}
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		CgxMsb voice = (CgxMsb) upload.getSerializableExtra("uploadFile");
		assertEquals(4, voice.audioDuration);
		// The 4-second recording writes at least 1024 bytes and starts one upload carrying
		// duration 4.
		assertTrue(new File(voice.path).length() >= 1024);
		assertEquals("t9", a.resultAnswer.teacher.get(0).author._id);
		// Before uploading, the pending voice sits in audioCGXs of the new first teacher entry,
		// with the same id as the upload.
		assertEquals(voice._id, a.resultAnswer.teacher.get(0).audioCGXs.get(0)._id);

		// The uploadselect reply names the storage and base URL; the audio is sent there, then
		// uploadaudio registers it and returns au1.
		api.answer("version2/uploadselect", "{\"status\":0,\"master\":{\"storage\":\"upyun\",\"url\":\"" + GlobalConstants.ServerHxImage + "voice\"}}");
		api.answer("hximage/voice", "{}");
		api.answer("hxecp/uploadaudio", "{\"status\":0,\"audioid\":\"au1\"}");
		// The service is created and started by hand from the captured Intent so its work runs
		// inside the test.
		Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 1);
		assertEquals("audio", api.request("version2/uploadselect").params.get("type"));
		StubApiServer.Request r = api.request("hxecp/uploadaudio");
		assertEquals("4", r.params.get("duration"));
		assertEquals("q1", r.params.get("questid"));
		assertTrue(r.params.get("audiourl"), r.params.get("audiourl").startsWith(GlobalConstants.ServerHxImage + "voice/audio/"));
		// Once au1 is registered the voice moves from audioCGXs to audios, and the first row shows
		// the current user's nickname.
		ApiRule.idleUntil(() -> a.resultAnswer.teacher.get(0).audios.size() == 1);
		assertEquals("au1", a.resultAnswer.teacher.get(0).audios.get(0)._id);
		assertTrue(a.resultAnswer.teacher.get(0).audioCGXs.isEmpty());
		assertTrue(rows(a).startsWith("(2)|" + GlobalConstants.nickname + "|老师|"));
	}

	@Test
	public void aFailedVoiceUploadShowsARetryThatUploadsAgain() throws Exception {
		GlobalConstants.userid = "t9";
		GlobalConstants.usertype = 2;
		AnswerNewActivity a = open(DETAIL);
		ShadowAudioRecord.setSource(TONE);
		try {
			// Switches to voice input before holding the record button.
			a.findViewById(R.id.chatting_voice_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			hold(a, 3);
		} finally {
			ShadowAudioRecord.clearSource();
		}
		Intent upload = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// A failing uploadselect reply with status 1 shows its msg as a toast and marks the
		// pending voice with status 1, which shows the retry icon.
		api.answer("version2/uploadselect", "{\"status\":1,\"msg\":\"存储不可用\"}");
		Robolectric.buildService(FileUploadService.class, upload).create().startCommand(0, 1);
		ApiRule.idleUntil(() -> a.resultAnswer.teacher.get(0).audioCGXs.get(0).status == 1);
		assertTrue(ShadowToast.showedToast("存储不可用"));
		View retry = row(a, 0).findViewById(R.id.iv_cgx);
		assertEquals(View.VISIBLE, retry.getVisibility());
		retry.performClick();
		Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// A retry restarts the upload with the same CgxMsb id and its 3-second duration.
		assertEquals(((CgxMsb) upload.getSerializableExtra("uploadFile"))._id, ((CgxMsb) again.getSerializableExtra("uploadFile"))._id);
		assertEquals(3, ((CgxMsb) again.getSerializableExtra("uploadFile")).audioDuration);
	}
}
