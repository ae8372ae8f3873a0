/*
 * Shows the profile page of the user whose id arrives in the "other_user_id" extra, filled by a
 * single profile request. onCreate reads the extras and calls initViews, which sets up the header
 * and starts initData. On a reply with status 0, initData's callback calls showData. showData
 * stores the reply in result and runs the init methods that build the header, six count tabs,
 * previews of the first post, comment, album and video entries, and the follow, phone and chat
 * buttons. On any other reply it shows the retry view, whose onGetData repeats the request. The
 * click handlers read result and share the mutable copies isFollow and hastalk, which the follow
 * and unfollow callbacks change in place.
 */
package com.drabero.client.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.AlbumActivity;
import cc.solbevio.client.activity.AttentionActivity;
import cc.solbevio.client.activity.DynamicListActivity;
import cc.solbevio.client.activity.PrivateLetterActivity;
import cc.solbevio.client.activity.SUserLoginActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.activity.me.UpdatePhoneActivity;
import com.drabero.client.activity.teacher.TeacherMediaPlayActivity;
import com.drabero.client.activity.teacher.TeacherViewListActivity;
import com.drabero.client.adapter.NinePicAdapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.view.CallPhoneDialog;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import android.widget.Toast;

/**
 * 老师详情
 */
public class TeacherActivity extends BaseActivity implements NetNotView.GetDataListener, View.OnClickListener {

	/**
	 * 标题
	 */
	private String title;

	public int headHight;

	/**
	 * Retry view shown when the profile request fails; this activity is its listener, so a tap on
	 * it comes back through onGetData.
	 */
	private NetNotView netNotView;

	/**
	 * Id of the profile being shown, taken from the "other_user_id" extra (null if absent); every
	 * request and every screen opened from here is given this id.
	 */
	private String userid;
	/**
	 * Image options with the default student icon as placeholder; used for the avatar and, through
	 * loadImage, for the album and video thumbnails.
	 */
	private ImageOptions userIconOptions;
	private AQuery aq;
	private LoadingDialog loadingDialog;

	/**
	 * Replaced on every initData call, so only the latest profile request is referenced.
	 */
	private BaseProtocol<MsbUserprofileResult> userProfileRequest;
	/**
	 * Last profile reply with status 0; null until the first successful load, and read by every
	 * init method and most click handlers.
	 */
	MsbUserprofileResult result;

	/**
	 * Side length in pixels of each album or video thumbnail, a quarter of the screen width, e.g.
	 * 1080 / 4 = 270.
	 */
	private int image_weight = 0;
	/**
	 * From the "cateid" extra, default 0; 11 and 12 select other page titles in initViews.
	 */
	public int cateid;

	/**
	 * From the "isPush" extra; when true, back presses run doPushBackPressed first.
	 */
	private boolean isPush;
	/**
	 * Bottom bar holding the phone and chat buttons; view_space is the gap between them and is
	 * shown only when both buttons are visible.
	 */
	private LinearLayout ll_buttom;
	private TextView tv_tel, tv_chat;
	private View view_space;

	/**
	 * Follow button, assigned in initHeadAndButtom and restyled by the follow and unfollow
	 * callbacks.
	 */
	TextView tv_attention_state;

	/**
	 * Local copy of author.hastalk (0 to 3) that decides what the chat button does; follow and
	 * unfollow callbacks change it without reloading the profile.
	 */
	private int hastalk;
	/**
	 * name and user_name both hold the author's nickname; user_icon and user_name are forwarded to
	 * the list and chat screens.
	 */
	private String name;
	private String user_icon;
	private String user_name;
	/**
	 * Shared by the follow button and the chat button; each tap replaces it with a new follow or
	 * unfollow request.
	 */
	private BaseProtocol<BaseResult> followRequest;
	/**
	 * Whether the current user follows this profile; starts from the reply's isfollow and is
	 * flipped by successful follow or unfollow replies, and it picks which request the follow
	 * button sends.
	 */
	private boolean isFollow;

	private View headerView;
	private ScrollView mScrollView;

	/**
	 * Copied from data.author.rltype in showData.
	 */
	private int rltype;

	/**
	 * Left header action; closes the page.
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	/**
	 * Right header action, attached only when usertype is not 2. A logged-in user with no number
	 * goes to UpdatePhoneActivity, one with a number goes to MainProblemActivity for the viewed
	 * user, and a user who is not logged in gets a "please log in first" toast.
	 */
	public View.OnClickListener problemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logged in means GlobalConstants.userid is neither null nor empty.
			if (GlobalConstants.userid != null && !GlobalConstants.userid.equals("")) {
				if (TextUtils.isEmpty(GlobalConstants.number)) {
					Intent intent = new Intent();
					intent.setClass(TeacherActivity.this, UpdatePhoneActivity.class);
					intent.putExtra("isFromUserInfo", false);
					startActivity(intent);

				} else {
					Intent intent=new Intent(TeacherActivity.this,MainProblemActivity.class);
					intent.putExtra("other_user_id", userid);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
				}

			} else {
				CommonUtil.toast(Toast.LENGTH_SHORT,"请先登录");
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws at
		// runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher_activity);
		aq = new AQuery(this);
		// Extras are read before initViews because the title choice and the first request depend
		// on cateid and userid.
		userid = getIntent().getStringExtra("other_user_id");
		cateid = getIntent().getIntExtra("cateid", 0);
		isPush = getIntent().getBooleanExtra("isPush", false);

		// Avatar and thumbnails fall back to the default student icon while loading.
		userIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);

		initViews();
		image_weight = GlobalConstants.screenWidth / 4;
	}

	/**
	 * Looks up the views, picks the title and header button from cateid and usertype, and starts
	 * the first load; it must run after the extras and aq are set.
	 */
	private void initViews() {
		ScrollView scrollview = (ScrollView) aq.id(R.id.pull_refresh_scrollview).getView();
		// Asks the scroll view to bring the head view into view so the page opens at its top.
		scrollview.requestChildFocus(aq.id(R.id.user_head).getView(), null);

		// Fetched before initData runs, since the request code shows this dialog and the callback
		// cancels it and may show netNotView.
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);

		ll_buttom = (LinearLayout) aq.id(R.id.ll_buttom).getView();
		mScrollView = (ScrollView) aq.id(R.id.pull_refresh_scrollview).getView();

		tv_tel = aq.id(R.id.tv_tel).getTextView();
		tv_chat = aq.id(R.id.tv_chat).getTextView();
		view_space = aq.id(R.id.view_space).getView();

		headerView = aq.inflate(null, R.layout.user_browser_head, null);
		headerView.setVisibility(View.INVISIBLE);

		// Title by cateid: 11 gives studio details, 12 gives publisher details, and any other
		// value (including the default 0) gives teacher details.
		if (cateid == 11) {
			title = "画室详情";
		} else if (cateid == 12) {
			title = "出版社详情";
		} else {
			title = "教师详情";
		}
		// When usertype is 2 the header has no right-hand button; otherwise it shows "向他提问" in
		// titlecolor and uses problemListener.
		if(GlobalConstants.usertype==2) {
			initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);
		}else{
			initHander(true, "", 0, cancelListener, title, 0, null, "向他提问", this.getResources().getColor(R.color.titlecolor), problemListener);
		}
		// First load, shown with the loading dialog.
		initData(false, false);
	}

	@Override
	public void onGetData() {
		initData(false, false);
	}

	/**
	 * Builds a fresh profile request for userid, attaches the reply handler, and executes it
	 * through aq. The callback is attached before execute so that the reply is handled. With
	 * isRefresh false the loading dialog is shown first; every call in this class passes false.
	 */
	private void initData(boolean useCache, final boolean isRefresh) {
		userProfileRequest = IwaaApi.getUserSelfProfileTest(3, "10", userid);
		userProfileRequest.callback(new AjaxCallback<MsbUserprofileResult>() {

			@Override
			public void callback(String url, MsbUserprofileResult object, AjaxStatus status) {
				// Closed before branching so the dialog goes away on success and on failure alike.
				// Only a reply with status 0 fills the page. Anything else shows the
				// retry view, whose onGetData repeats this request.
				loadingDialog.cancel();
				if (this != null && object != null && object.status == 0) {
					showData(object);
				} else {
					netNotView.show();
					// Retry view appears either way; the extra toast only says there is no network
					// when the device reports none.
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					loadingDialog.cancel();
				}
			}
		});

		if (!isRefresh) {
			loadingDialog.show();
		}
		userProfileRequest.execute(aq, -1L);
	}

	/**
	 * Copies follow state, chat state and author identity into fields, then builds each page
	 * section from result. The init methods read the field result, so it is assigned first.
	 * data.author must be non-null, because every copy dereferences it.
	 */
	private void showData(MsbUserprofileResult data) {
		if (data != null) {
			result = data;

			isFollow = data.isfollow;
			rltype = data.author.rltype;
			hastalk = data.author.hastalk;
			name = data.author.nickname;
			user_icon = data.author.icon;
			user_name = data.author.nickname;
			
			// Runs before the section builders; it binds the follow button and the bottom bar,
			// which read isFollow and hastalk copied just above.
			initHeadAndButtom();
			
			initUserData();

			// 个人资料
			initProfile(data);
			// 动态
			initDynamic();

			// 评论
			initComments();

			// 相册
			initImages();

			initVideos();

			// Scrolls back to the top after the sections change visibility, so the page starts at
			// the header.
			mScrollView.scrollTo(0, 0);
		}

	}

	/**
	 * Hides the profile block and its divider when the author is not recommended and has no
	 * organization with both _id and title. Otherwise it shows the recommend tag and the studio
	 * line independently; e.g. recommend false with organization title "x" gives a hidden tag and
	 * "所属画室：x".
	 */
	private void initProfile(MsbUserprofileResult data) {
		if (!data.author.recommend && (data.author.organization == null || TextUtils.isEmpty(data.author.organization._id) || TextUtils.isEmpty(data.author.organization.title))) {
			aq.id(R.id.ll_profile).visibility(View.GONE);
			aq.id(R.id.divider_tab).visibility(View.GONE);
		} else {
			if (data.author.recommend) {
				aq.id(R.id.tv_recommand).visibility(View.VISIBLE);
			} else {
				aq.id(R.id.tv_recommand).visibility(View.GONE);
			}
			if (data.author.organization != null && !TextUtils.isEmpty(data.author.organization._id) && !TextUtils.isEmpty(data.author.organization.title)) {
				aq.id(R.id.tv_studio).text("所属画室：" + data.author.organization.title).visibility(View.VISIBLE)
				.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			} else {
				aq.id(R.id.tv_studio).visibility(View.GONE);
			}
		}
	}

	/**
	 * Fills the album preview with up to three thumbnails from result.images; the counts in the
	 * title and link come from author.gallerycount, not the list size. Every thumbnail, the row
	 * and the link route to onClick, which opens AlbumActivity. A null or empty list hides the
	 * block.
	 */
	private void initImages() {
		if (result.images != null && result.images.size() > 0) {
			aq.id(R.id.tv_album_title).text("相册(" + result.author.gallerycount + ")");
			aq.id(R.id.ll_album).visibility(View.VISIBLE);
			aq.id(R.id.iv_album_pic1).getImageView().setLayoutParams(new LinearLayout.LayoutParams(image_weight, image_weight));
			aq.id(R.id.iv_album_pic2).getImageView().setLayoutParams(new LinearLayout.LayoutParams(image_weight, image_weight));
			aq.id(R.id.iv_album_pic3).getImageView().setLayoutParams(new LinearLayout.LayoutParams(image_weight, image_weight));

			aq.id(R.id.iv_album_pic1).clicked(this);
			aq.id(R.id.iv_album_pic2).clicked(this);
			aq.id(R.id.iv_album_pic3).clicked(this);

			aq.id(R.id.tv_view_all_album).text("查看所有相册(" + result.author.gallerycount + ")");
			aq.id(R.id.album).clicked(this);
			aq.id(R.id.tv_view_all_album).clicked(this);

			if (result.images.size() == 1) {
				aq.id(R.id.iv_album_pic1).visibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps each empty slot's width, so one or two
				// thumbnails stay at their usual positions in the row.
				aq.id(R.id.iv_album_pic2).visibility(View.INVISIBLE);
				aq.id(R.id.iv_album_pic3).visibility(View.INVISIBLE);
				loadImage(result.images.get(0).small, aq.id(R.id.iv_album_pic1));
			} else if (result.images.size() == 2) {
				aq.id(R.id.iv_album_pic1).visibility(View.VISIBLE);
				aq.id(R.id.iv_album_pic2).visibility(View.VISIBLE);
				aq.id(R.id.iv_album_pic3).visibility(View.INVISIBLE);

				loadImage(result.images.get(0).small, aq.id(R.id.iv_album_pic1));
				loadImage(result.images.get(1).small, aq.id(R.id.iv_album_pic2));
			} else if (result.images.size() > 2) {
				aq.id(R.id.iv_album_pic1).visibility(View.VISIBLE);
				aq.id(R.id.iv_album_pic2).visibility(View.VISIBLE);
				aq.id(R.id.iv_album_pic3).visibility(View.VISIBLE);

				loadImage(result.images.get(0).small, aq.id(R.id.iv_album_pic1));
				loadImage(result.images.get(1).small, aq.id(R.id.iv_album_pic2));
				loadImage(result.images.get(2).small, aq.id(R.id.iv_album_pic3));
			}

		} else {
			aq.id(R.id.ll_album).visibility(View.GONE);
		}
	}

	/**
	 * Same three-slot layout as the album for result.videos, titled with author.videocount. Each
	 * thumbnail goes to onClick, which plays the video at that index. The row and the view-all
	 * link log the same stat event and open TeacherViewListActivity for userid.
	 */
	private void initVideos() {
		if (result.videos != null && result.videos.size() > 0) {
			aq.id(R.id.tv_videos_title).text("视频(" + result.author.videocount + ")");
			aq.id(R.id.ll_videos).visibility(View.VISIBLE);
			aq.id(R.id.iv_videos_pic1).getImageView().setLayoutParams(new LinearLayout.LayoutParams(image_weight, image_weight));
			aq.id(R.id.iv_videos_pic2).getImageView().setLayoutParams(new LinearLayout.LayoutParams(image_weight, image_weight));
			aq.id(R.id.iv_videos_pic3).getImageView().setLayoutParams(new LinearLayout.LayoutParams(image_weight, image_weight));

			aq.id(R.id.iv_videos_pic1).clicked(this);
			aq.id(R.id.iv_videos_pic2).clicked(this);
			aq.id(R.id.iv_videos_pic3).clicked(this);

			if (result.videos.size() == 1) {
				aq.id(R.id.iv_videos_pic1).visibility(View.VISIBLE);
				aq.id(R.id.iv_videos_pic2).visibility(View.INVISIBLE);
				aq.id(R.id.iv_videos_pic3).visibility(View.INVISIBLE);
				loadImage(result.videos.get(0).small, aq.id(R.id.iv_videos_pic1));
			} else if (result.videos.size() == 2) {
				aq.id(R.id.iv_videos_pic1).visibility(View.VISIBLE);
				aq.id(R.id.iv_videos_pic2).visibility(View.VISIBLE);
				aq.id(R.id.iv_videos_pic3).visibility(View.INVISIBLE);

				loadImage(result.videos.get(0).small, aq.id(R.id.iv_videos_pic1));
				loadImage(result.videos.get(1).small, aq.id(R.id.iv_videos_pic2));
			} else if (result.videos.size() > 2) {
				aq.id(R.id.iv_videos_pic1).visibility(View.VISIBLE);
				aq.id(R.id.iv_videos_pic2).visibility(View.VISIBLE);
				aq.id(R.id.iv_videos_pic3).visibility(View.VISIBLE);

				loadImage(result.videos.get(0).small, aq.id(R.id.iv_videos_pic1));
				loadImage(result.videos.get(1).small, aq.id(R.id.iv_videos_pic2));
				loadImage(result.videos.get(2).small, aq.id(R.id.iv_videos_pic3));
			}

			aq.id(R.id.videos).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatUtil.onEvent(TeacherActivity.this, "user_click_video_list_1_2");
					Intent intent = new Intent(TeacherActivity.this, TeacherViewListActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			});
			aq.id(R.id.tv_view_all_videos).text("查看所有视频(" + result.author.videocount + ")");
			aq.id(R.id.tv_view_all_videos).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StatUtil.onEvent(TeacherActivity.this, "user_click_video_list_1_2");
					Intent intent = new Intent(TeacherActivity.this, TeacherViewListActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			});
		} else {
			aq.id(R.id.ll_videos).visibility(View.GONE);
		}
	}

	/**
	 * Empty or null URLs show the img_bg drawable; others load through BitmapUtil with the avatar
	 * options, so they show the default student icon while loading.
	 */
	private void loadImage(String pic_url, AQuery query) {
		if (TextUtils.isEmpty(pic_url)) {
			query.image(R.drawable.img_bg);
		} else {
			BitmapUtil.loadImage(query, pic_url, userIconOptions);
		}
	}

	/**
	 * 动态
	 */
	private void initDynamic() {
		// Previews only the first paintlist entry. The title and link use author.postcount, and
		// the row, title and link open either that post or the full post list.
		if (result.paintlist != null && result.paintlist.size() > 0) {
			aq.id(R.id.tv_dynamic_title).text("帖子(" + result.author.postcount + ")");
			aq.id(R.id.ll_dynamic).visibility(View.VISIBLE).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Entries without a paint cannot open a post, so the tap is ignored.
					if (result.paintlist.get(0).paint == null) return;
					Intent intent = new Intent(TeacherActivity.this, AnswerNewActivity.class);
					intent.putExtra("questid", result.paintlist.get(0).paint._id);
					startActivity(intent);
				}
			});
			if (result.paintlist.get(0).paint != null) {
				RelativeLayout layout = (RelativeLayout) aq.id(R.id.rl_dynamic).getView();
				// Grid shape follows the image count: 1 image gives one column at 2/5 of the
				// screen width, 4 gives two columns with the container width unchanged, and any
				// other count gives three columns at 3/4 width. For width 1080 this is 1080 / 5 *
				// 2 = 432 and 1080 / 4 * 3 = 810, with the integer division done first. imgs must
				// be non-null here.
				if (result.paintlist.get(0).paint.imgs.size() == 1) {
					layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 5 * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
					aq.id(R.id.gv_dynamic).getGridView().setNumColumns(1);
				} else if (result.paintlist.get(0).paint.imgs.size() == 4) {
					aq.id(R.id.gv_dynamic).getGridView().setNumColumns(2);
				} else {
					layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 4 * 3, LinearLayout.LayoutParams.WRAP_CONTENT));
					aq.id(R.id.gv_dynamic).getGridView().setNumColumns(3);
				}
				aq.id(R.id.gv_dynamic).adapter(new NinePicAdapter(this, result.paintlist.get(0).paint.imgs));

				// Null text becomes empty before span building, so the text view never receives
				// null.
				String desc = result.paintlist.get(0).paint.text == null ? "" : result.paintlist.get(0).paint.text;
				SpannableString checkInSpanStr = getSpannableString(desc);
				aq.id(R.id.tv_dynamic_desc).getTextView().setText(checkInSpanStr);
				// LinkMovementMethod lets spans inside the text react to taps.
				aq.id(R.id.tv_dynamic_desc).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
				
				aq.id(R.id.tv_dynamic_desc).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TeacherActivity.this, AnswerNewActivity.class);
						intent.putExtra("questid", result.paintlist.get(0).paint._id);
						startActivity(intent);
					}
				});

				AQuery replyCountQuery = aq.id(R.id.tv_dynamic_count1);
				int commentcount = result.paintlist.get(0).paint.commentcount;
				// First counter is replies: comments plus answers, e.g. 2 + 1 = 3.
				replyCountQuery.text(String.valueOf(commentcount + result.paintlist.get(0).paint.answercount));

				AQuery totalCountQuery = aq.id(R.id.tv_dynamic_count2);
				// Second counter adds views and supports to the replies, e.g. 2 + 1 + 10 + 3 = 16;
				// the third shows supports alone (3).
				int totalcount = result.paintlist.get(0).paint.commentcount + result.paintlist.get(0).paint.answercount + result.paintlist.get(0).paint.viewcount;
				totalCountQuery.text(String.valueOf(totalcount + result.paintlist.get(0).paint.supportcount));

				aq.id(R.id.tv_dynamic_count3).text(String.valueOf(result.paintlist.get(0).paint.supportcount));
				// Time is set only when present; otherwise the view keeps whatever text it already
				// had.
				if (!TextUtils.isEmpty(result.paintlist.get(0).paint.last_modified_time)) {
					aq.id(R.id.tv_dynamic_time).text(Commons.getShowdate(result.paintlist.get(0).paint.last_modified_time));
				}
				// Tapping a grid image opens the full-screen pager with the whole paint, the
				// tapped index and the poster's nickname.
				aq.id(R.id.gv_dynamic).getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						intent.setClass(TeacherActivity.this, PageScrollNewActivity.class);
						intent.putExtra("paintMsb", result.paintlist.get(0).paint);
						intent.putExtra("position", position);
						intent.putExtra("nick_name", result.paintlist.get(0).author.nickname);
						startActivity(intent);
					}
				});
			}
			// Section header and view-all link open the same list as tab 1: DynamicListActivity
			// with requst_type 1.
			aq.id(R.id.dynamic).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeacherActivity.this, DynamicListActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("requst_type", 1);
					intent.putExtra("user_icon", user_icon);
					intent.putExtra("user_name", user_name);
					startActivity(intent);
				}
			});
			aq.id(R.id.tv_view_all_dynamic).text("查看所有动态(" + result.author.postcount + ")");
			aq.id(R.id.tv_view_all_dynamic).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeacherActivity.this, DynamicListActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("requst_type", 1);
					intent.putExtra("user_icon", user_icon);
					intent.putExtra("user_name", user_name);
					startActivity(intent);
				}
			});
		} else {
			aq.id(R.id.ll_dynamic).visibility(View.GONE);
		}
	}

	/**
	 * 评论
	 */
	private void initComments() {
		// Previews the first comments entry with the same grid rules as the post preview. Here the
		// second counter is the view count alone, not a sum, and the title uses author.answercount
		// + author.commentcount, e.g. 4 + 5 gives "评论(9)".
		if (result.comments != null && result.comments.size() > 0) {
			aq.id(R.id.ll_comments).visibility(View.VISIBLE).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (result.comments.get(0).paint == null) return;
					Intent intent = new Intent(TeacherActivity.this, AnswerNewActivity.class);
					intent.putExtra("questid", result.comments.get(0).paint._id);
					startActivity(intent);
				}
			});

			aq.id(R.id.tv_comments_title).text("评论(" + (result.author.answercount + result.author.commentcount) + ")");
			if (result.comments.get(0).paint != null) {
				RelativeLayout layout = (RelativeLayout) aq.id(R.id.rl_comments).getView();
				if (result.comments.get(0).paint.imgs.size() == 1) {
					layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 5 * 2, LinearLayout.LayoutParams.WRAP_CONTENT));
					aq.id(R.id.gv_comments).getGridView().setNumColumns(1);
				} else if (result.comments.get(0).paint.imgs.size() == 4) {
					aq.id(R.id.gv_comments).getGridView().setNumColumns(2);
				} else {
					layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 4 * 3, LinearLayout.LayoutParams.WRAP_CONTENT));
					aq.id(R.id.gv_comments).getGridView().setNumColumns(3);
				}
				aq.id(R.id.gv_comments).adapter(new NinePicAdapter(this, result.comments.get(0).paint.imgs));

				String desc = result.comments.get(0).paint.text == null ? "" : result.comments.get(0).paint.text;
				SpannableString checkInSpanStr = getSpannableString(desc);
				aq.id(R.id.tv_comments_desc).getTextView().setText(checkInSpanStr);
				aq.id(R.id.tv_comments_desc).getTextView().setMovementMethod(LinkMovementMethod.getInstance());
				
				aq.id(R.id.tv_comments_desc).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(TeacherActivity.this, AnswerNewActivity.class);
						intent.putExtra("questid", result.comments.get(0).paint._id);
						startActivity(intent);
					}
				});

				AQuery replyCountQuery = aq.id(R.id.tv_comments_count1);
				int commentcount = result.comments.get(0).paint.commentcount;
				replyCountQuery.text(String.valueOf(commentcount + result.comments.get(0).paint.answercount));

				aq.id(R.id.tv_comments_count2).text(String.valueOf(result.comments.get(0).paint.viewcount));
				aq.id(R.id.tv_comments_count3).text(String.valueOf(result.comments.get(0).paint.supportcount));
				if (!TextUtils.isEmpty(result.comments.get(0).paint.last_modified_time)) {
					aq.id(R.id.tv_comments_time).text(Commons.getShowdate(result.comments.get(0).paint.last_modified_time));
				}
				aq.id(R.id.gv_comments).getGridView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						intent.setClass(TeacherActivity.this, PageScrollNewActivity.class);
						intent.putExtra("paintMsb", result.comments.get(0).paint);
						intent.putExtra("position", position);
						intent.putExtra("nick_name", result.comments.get(0).author.nickname);
						startActivity(intent);
					}
				});
			}

			aq.id(R.id.comments).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeacherActivity.this, DynamicListActivity.class);
					intent.putExtra("userid", userid);
					// requst_type 2 selects the comment list, matching tab 2 in onClick.
					intent.putExtra("requst_type", 2);
					intent.putExtra("user_icon", user_icon);
					intent.putExtra("user_name", user_name);
					startActivity(intent);
				}
			});
			aq.id(R.id.tv_view_all_comments).text("查看所有评论(" + (result.author.answercount + result.author.commentcount) + ")");
			aq.id(R.id.tv_view_all_comments).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(TeacherActivity.this, DynamicListActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("requst_type", 2);
					intent.putExtra("user_icon", user_icon);
					intent.putExtra("user_name", user_name);
					startActivity(intent);
				}
			});
		} else {
			aq.id(R.id.ll_comments).visibility(View.GONE);
		}
	}

	/**
	 * Writes the six header counters and routes their tabs to onClick. The second counter is
	 * answers plus comments, e.g. 4 + 5 = 9, matching the comment section title.
	 */
	private void initUserData() {
		aq.id(R.id.tv_count1).text(String.valueOf(result.author.postcount));
		int tv_count2 = result.author.answercount + result.author.commentcount;
		aq.id(R.id.tv_count2).text(String.valueOf(tv_count2));
		aq.id(R.id.tv_count3).text(String.valueOf(result.author.gallerycount));
		aq.id(R.id.tv_count4).text(String.valueOf(result.author.groupcount));
		aq.id(R.id.tv_count5).text(String.valueOf(result.author.fanscount));
		aq.id(R.id.tv_count6).text(String.valueOf(result.author.followcount));
		
		aq.id(R.id.ll_tab1).clicked(this);
		aq.id(R.id.ll_tab2).clicked(this);
		aq.id(R.id.ll_tab3).clicked(this);
		aq.id(R.id.ll_tab4).clicked(this);
		aq.id(R.id.ll_tab5).clicked(this);
		aq.id(R.id.ll_tab6).clicked(this);
	}

	/**
	 * Binds the avatar, name, badge, id, level, address, introduction and follow button, then
	 * shows or hides the phone and chat buttons from hasphone and hastalk, and wires their taps.
	 * It expects result.author to be non-null; the first lines dereference it before any check.
	 */
	private void initHeadAndButtom() {
		if (TextUtils.isEmpty(result.author.icon)) {
			aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
		} else {
			// The icon value is passed through getHxImageUrlForHW before loading; an empty icon
			// uses the default drawable directly.
			BitmapUtil.loadImage(aq.id(R.id.iv_icon), XxmdClientImageApi.getHxImageUrlForHW(result.author.icon), userIconOptions);
		}
		aq.id(R.id.tv_name).text(result.author.nickname);
		if (result.author != null) {
			// Badge priority: isgov shows the gov icon; otherwise ischeck shows the v icon for
			// type 2 and the student v icon for any other type; neither hides the badge.
			if (result.author.isgov) {
				aq.id(R.id.iv_v).visible().image(R.drawable.icon_gov);
			} else if (result.author.ischeck) {
				if(result.author.type == 2){
					aq.id(R.id.iv_v).visibility(View.VISIBLE).image(R.drawable.v);
				}else{
					aq.id(R.id.iv_v).image(R.drawable.icon_v_student).visibility(View.VISIBLE);
				}
			} else {
				aq.id(R.id.iv_v).visibility(View.GONE);
			}
		}
		aq.id(R.id.tv_id).text("ID:" + result.author.number);
		aq.id(R.id.tv_desc).text(result.author.leveldesc);

		if (result.author != null &&  result.author.local != null && result.author.local.city != null) {
			aq.id(R.id.tv_addr).text(result.author.local.province);
		} else {
			aq.id(R.id.tv_addr).text("");
		}

		tv_attention_state = aq.id(R.id.tv_attention_state).getTextView();

		// No follow button when the id is missing or Commons.isSelf reports the viewed user as the
		// current one.
		if (TextUtils.isEmpty(userid) || Commons.isSelf(userid, false)) {
			tv_attention_state.setVisibility(View.GONE);
		} else {
			tv_attention_state.setVisibility(View.VISIBLE);
		}

		aq.id(R.id.tv_integral).text(result.author.last_active_time);

		// With a non-empty homepage, the description (or "") is shown and tapping it opens
		// WebViewActivity at that homepage, titled with the nickname. Without a homepage the text
		// is hidden when the description is empty and shown plain otherwise.
		if (!(result.author.homepage == null) && !"".equals(result.author.homepage)) {
			aq.id(R.id.tv_introduction).text(result.author.description == null ? "" : result.author.description)
			.clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("weburl", result.author.homepage);
					i.putExtra("title", result.author.nickname);
					i.putExtra("noshare", false);

					i.setClass(TeacherActivity.this, WebViewActivity.class);
					startActivity(i);
				}
			});
			aq.id(R.id.tv_introduction).visibility(View.VISIBLE);
		} else if (TextUtils.isEmpty(result.author.description)) {
			aq.id(R.id.tv_introduction).visibility(View.GONE);
		} else {
			aq.id(R.id.tv_introduction).text(result.author.description);
			aq.id(R.id.tv_introduction).visibility(View.VISIBLE);
		}

		// Followed shows grey "取消关注" on list_item_button_bg; not followed shows red "+关注" on
		// quick_reply_bg. The follow callbacks repeat these exact settings, so both places must
		// change together.
		if (isFollow) {
			aq.id(R.id.tv_attention_state).text("取消关注").textColor(Color.parseColor("#707070"))
			.background(R.drawable.list_item_button_bg);
		} else {
			aq.id(R.id.tv_attention_state).text("+关注").textColor(Color.parseColor("#F95555"))
			.background(R.drawable.quick_reply_bg);
		}

		// Requires login. isFollow picks unfollow or follow; each request shows the processing
		// dialog first and cancels it in the reply. A status of 0 flips isFollow and restyles the
		// button in place, and any other status toasts the server's msg.
		aq.id(R.id.tv_attention_state).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (GlobalConstants.userid != null && !GlobalConstants.userid.equals("")) {
					if (isFollow) {
						weixinDialogInit("正在处理中...");
						followRequest = DrabeRoApi.getUnFollowTest(userid);
						followRequest.callback(new AjaxCallback<BaseResult>() {
							@Override
							public void callback(String url, BaseResult object, AjaxStatus status) {
								WangLog.log(TestProtocol.class, String.valueOf(object));
								weixinDialog.cancel();
								// A reply is ignored when the body is null.
								if (this != null && object != null) {
									if (object.status != 0) {
										CommonUtil.toast(Toast.LENGTH_SHORT, "取消关注失败 " + object.msg);
									} else {
										// Application-wide flag raised after every successful
										// follow change, for other screens to read.
										MainApplication.getInstance().isRefreshMe = true;
										isFollow = false;
										tv_attention_state.setText("+关注");
										tv_attention_state.setTextColor(Color.parseColor("#F95555"));
										tv_attention_state.setBackgroundResource(R.drawable.quick_reply_bg);

										// For usertype 2 only, unfollowing moves hastalk 2 or 3
										// back to 1 and relabels chat "添加到通讯录"; states 0 and 1
										// stay unchanged.
										if(GlobalConstants.usertype==2){
											if(hastalk!=1){
												if(hastalk==2){

													hastalk=1;
													tv_chat.setText("添加到通讯录");

												}else if(hastalk==3){

													hastalk=1;
													tv_chat.setText("添加到通讯录");

												}
											}
										}

									}
								}
							}
						});
						followRequest.execute(aq, -1L);
					} else {
						weixinDialogInit("正在处理中...");
						followRequest = DrabeRoApi.getFollowTest(userid);

						followRequest.callback(new AjaxCallback<BaseResult>() {
							@Override
							public void callback(String url, BaseResult object, AjaxStatus status) {
								WangLog.log(TestProtocol.class, String.valueOf(object));
								weixinDialog.cancel();
								if (this != null && object != null) {
									if (object.status != 0) {
										CommonUtil.toast(Toast.LENGTH_SHORT, "关注失败 " + object.msg);
									} else {
										MainApplication.getInstance().isRefreshMe = true;
										isFollow = true;
										tv_attention_state.setText("取消关注");
										tv_attention_state.setTextColor(Color.parseColor("#707070"));
										tv_attention_state.setBackgroundResource(R.drawable.list_item_button_bg);
										// For usertype 2, following from state 1 moves to state 3
										// with the "等待对方确认" label; state 2 is left as is.
										if(GlobalConstants.usertype==2){
											if(hastalk==1){	// 关注后变为等待对方确认

												hastalk=3;
												tv_chat.setText("等待对方确认");

											}else if(hastalk==2){

											}
										}
									}
								}
							}
						});
						followRequest.execute(aq, -1L);
					}
				} else {
					CommonUtil.toast(Toast.LENGTH_SHORT, "请先登录");
				}
			}
		});

		/*----------- 底部 ----------------*/
		if (!result.author.hasphone && result.author.hastalk == 0) {
			// No phone and hastalk 0 hides the bar and drops the scroll view's bottom padding.
			// Otherwise hasphone with a non-zero hastalk shows both buttons with the spacer,
			// hasphone alone shows only the phone button, and hastalk alone shows only chat with
			// no spacer; chat shows author.talktitle.
			ll_buttom.setVisibility(View.GONE);
			((ScrollView) aq.id(R.id.pull_refresh_scrollview).getView()).setPadding(0, 0, 0, 0);
		} else {
			ll_buttom.setVisibility(View.VISIBLE);

			//初始化：tel、chat
			if (result.author.hasphone) {
				tv_tel.setVisibility(View.VISIBLE);
				if (result.author.hastalk != 0) {
					tv_chat.setVisibility(View.VISIBLE);
					view_space.setVisibility(View.VISIBLE);
					tv_chat.setText(result.author.talktitle);
				} else {
					tv_chat.setVisibility(View.GONE);
					view_space.setVisibility(View.GONE);
				}
			} else {
				tv_tel.setVisibility(View.GONE);
				if (result.author.hastalk != 0) {
					tv_chat.setVisibility(View.VISIBLE);
					view_space.setVisibility(View.GONE);
					tv_chat.setText(result.author.talktitle);
				}
			}
		}
		// Logs a stat event and opens a call dialog given both the viewphone and realphone values.
		tv_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				StatUtil.onEvent(TeacherActivity.this, "1_3_user_zixundianhua");
				CallPhoneDialog mDialog = new CallPhoneDialog(TeacherActivity.this, result.author.viewphone, result.author.realphone);
				mDialog.show();
			}
		});

		// A listener makes the bar clickable, so taps on its gaps are taken by the bar itself.
		ll_buttom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		tv_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Chat taps follow the local hastalk, not result.author.hastalk. For usertype 2 at
				// state 1 a follow request is sent, and on success the state moves to 3 with the
				// "waiting for confirmation" label. State 2 asks for login and then a bound phone, and
				// then opens the letter thread.
				// State 3 does nothing.
				if(GlobalConstants.usertype==2 && hastalk==1){	// 关注后变为等待对方确认

					weixinDialogInit("正在处理中...");
					followRequest = DrabeRoApi.getFollowTest(userid);
					followRequest.callback(new AjaxCallback<BaseResult>() {
						@Override
						public void callback(String url, BaseResult object, AjaxStatus status) {
							WangLog.log(TestProtocol.class, String.valueOf(object));
							weixinDialog.cancel();
							if (this != null && object != null) {
								if (object.status != 0) {
									CommonUtil.toast(Toast.LENGTH_SHORT, "关注失败 " + object.msg);
								} else {
									MainApplication.getInstance().isRefreshMe = true;
									isFollow = true;
									tv_attention_state.setText("取消关注");
									tv_attention_state.setTextColor(Color.parseColor("#707070"));
									tv_attention_state.setBackgroundResource(R.drawable.list_item_button_bg);

									// hastalk is checked again inside the reply, because it may
									// have changed while the request was in flight.
									if(hastalk==1){

										hastalk=3;
										tv_chat.setText("等待对方确认");

									}else if(hastalk==2){

									}
								}
							}
						}
					});
					followRequest.execute(aq, -1L);

				}
				else if(hastalk==2){
					// A missing user id goes to login with the slide-up animation; a missing
					// number goes to UpdatePhoneActivity for a result.
					if(TextUtils.isEmpty(GlobalConstants.userid)) {
						Intent intent = new Intent(TeacherActivity.this, SUserLoginActivity.class);
						startActivity(intent);

						overridePendingTransition(R.anim.activity_in_slide_up, R.anim.activity_out_fixed);

					}else if(TextUtils.isEmpty(GlobalConstants.number)) {

						Intent intent = new Intent();
						intent.setClass(TeacherActivity.this, UpdatePhoneActivity.class);
						intent.putExtra("isFromUserInfo", false);
						startActivityForResult(intent, 0xc);

						overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);

					}else {
						Intent message = new Intent(TeacherActivity.this, PrivateLetterActivity.class);
						message.putExtra("userid", userid);
						message.putExtra("username", result.author.nickname);
						// Packs id, icon and nickname into a UserInfo extra alongside plain id and
						// name extras for the letter screen.
						UserInfo info = new UserInfo();
						info._id = userid;
						info.icon = user_icon;
						info.nickname = user_name;
						message.putExtra("userinfo", info);
						startActivity(message);
					}
				}else if(hastalk==3) {
				}
			}
		});
	}

	/**
	 * Public reload that logs to the console and repeats a full load with the loading dialog.
	 */
	public void getData() {
		System.out.println("------getData----");
		initData(false, false);
	}

	private void initUserHeader(MsbUserprofileResult result) {

	}

	@Override
	public void onBackPressed() {
		// doPushBackPressed runs before the normal back handling, which finishes this activity.
		if (isPush) {
			doPushBackPressed();
		}
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stat tracking is paired with the lifecycle: onResume here, onPause below.
		StatUtil.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(this);
	}

	/**
	 * Shared click handler for album views, video thumbnails and count tabs; the Intent is built
	 * once and filled per case. Album views and tab 3 open AlbumActivity titled "我的相册" for the
	 * current user or "TA的相册" otherwise. Tab 5 (fans) passes jump_source 1 and tab 6 (following)
	 * passes 0.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.iv_album_pic1:
		case R.id.iv_album_pic2:
		case R.id.iv_album_pic3:
		case R.id.tv_view_all_album:
		case R.id.album:
			intent.setClass(TeacherActivity.this, AlbumActivity.class);
			intent.putExtra("title", Commons.isSelf(userid, false) ? "我的相册" : "TA的相册");
			intent.putExtra("studentid", userid);
			startActivity(intent);
			break;
		case R.id.iv_videos_pic1:
			// Each video slot checks the list size before indexing, so slot n needs at least n
			// videos.
			if (result.videos != null && result.videos.size() > 0)
				startVideoActivity(result.videos.get(0));
			break;
		case R.id.iv_videos_pic2:

			if (result.videos != null && result.videos.size() > 1)
				startVideoActivity(result.videos.get(1));

			break;
		case R.id.iv_videos_pic3:

			if (result.videos != null && result.videos.size() > 2)
				startVideoActivity(result.videos.get(2));

			break;
		case R.id.ll_tab1:// 动态
			intent.setClass(TeacherActivity.this, DynamicListActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("requst_type", 1);
			intent.putExtra("user_icon", user_icon);
			intent.putExtra("user_name", user_name);
			startActivity(intent);
			break;

		case R.id.ll_tab2:// 评论
			intent.setClass(TeacherActivity.this, DynamicListActivity.class);
			intent.putExtra("userid", userid);
			intent.putExtra("requst_type", 2);
			intent.putExtra("user_icon", user_icon);
			intent.putExtra("user_name", user_name);
			startActivity(intent);
			break;

		case R.id.ll_tab3:// 相册
			intent.setClass(TeacherActivity.this, AlbumActivity.class);
			intent.putExtra("title", Commons.isSelf(userid, false) ? "我的相册" : "TA的相册");
			intent.putExtra("studentid", userid);
			startActivity(intent);
			break;

		case R.id.ll_tab5:
			intent.setClass(TeacherActivity.this, AttentionActivity.class);
			intent.putExtra("jump_source", 1);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;

		case R.id.ll_tab6:
			intent.setClass(TeacherActivity.this, AttentionActivity.class);
			intent.putExtra("jump_source", 0);
			intent.putExtra("userid", userid);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Opens the player for one video, with an empty id and picture URL when video is null, and
	 * jump_source 1 when the viewed user is the current user, 0 otherwise.
	 */
	private void startVideoActivity(WorkPicResult video) {
		Intent i = new Intent();
		i.setClass(this, TeacherMediaPlayActivity.class);
		i.putExtra("id", video != null ? video._id : "");
		i.putExtra("share_pic_url", video != null ? video.small : "");
		if (Commons.isSelf(userid, false)) {
			i.putExtra("jump_source", 1);
		} else {
			i.putExtra("jump_source", 0);
		}
		startActivity(i);
	}

}
