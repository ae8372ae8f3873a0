/*
 * Shows one user's profile page. It requests the profile for the userid passed in the intent,
 * stores the reply in result, and fills in the header, the bottom action bar, the statistics row
 * and the sections for posts, comments, album, groups and videos. Each section is hidden when its
 * list is empty. Clicks go either through this activity's own onClick switch or through inline
 * listeners, and open other screens with userid attached. The section builders read result and the
 * fields derived from it, so showData must assign them before calling any builder.
 */
package com.drabero.client.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.AlbumActivity;
import cc.solbevio.client.activity.AttentionActivity;
import cc.solbevio.client.activity.DynamicListActivity;
import cc.solbevio.client.activity.PrivateLetterActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.ImageOptions;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.activity.image.PageScrollNewActivity;
import com.drabero.client.activity.teacher.TeacherMediaPlayActivity;
import com.drabero.client.activity.teacher.TeacherViewListActivity;
import com.drabero.client.adapter.NinePicAdapter;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.bean.serverRetObj.WorkPicResult;
import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.utils.TestProtocol;
import com.drabero.client.utils.WangLog;
import com.drabero.client.widget.AlertDialog;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.BitmapUtil;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;
import android.widget.Toast;

/**
 * Implements NetNotView.GetDataListener so the no-network view can ask for a reload. Implements
 * OnClickListener so the album, video and statistics-tab views can share one click switch.
 */
public class StudentActivity extends BaseActivity implements NetNotView.GetDataListener, OnClickListener {

	private AQuery aq;
	/**
	 * Id of the profile being viewed, read from the "other_user_id" extra. It is passed on to
	 * every screen this page opens, and it decides through Commons.isSelf whether the follow and
	 * contact controls appear.
	 */
	private String userid;

	private String title = "用户详情";
	private String user_icon;//用户头像
	private String user_name;//用户昵称

	public int headHight;
	/**
	 * Read from the "cateid" extra, defaulting to 0. None of the code here reads it after that.
	 */
	public int cateid;//携带的栏目id
	/**
	 * When true, onBackPressed calls doPushBackPressed before the normal back handling.
	 */
	private boolean isPush;//是否为推送IWAA跳转过来

	private BaseProtocol<MsbUserprofileResult> userProfileRequest;

	private LoadingDialog loadingDialog;
	private NetNotView netNotView;

	private ImageOptions userIconOptions;

	/**
	 * Last successful profile reply. It is null until the first request succeeds, and every
	 * section builder and click handler reads through it.
	 */
	MsbUserprofileResult result;
	private String name;
	private TextView tv_tel;
	private TextView tv_chat;
	/**
	 * Copied from author.hastalk on load, then moved by the follow and unfollow callbacks: a
	 * successful follow changes 1 to 3, and a successful unfollow changes 2 or 3 to 1. The
	 * bottom-bar layout reads author.hastalk, not this field.
	 */
	private int hastalk;
	private int rltype;
	/**
	 * Copied from the reply at the end of showData. When true, it is forwarded as the
	 * "hidesomething" extra by the album, list and tab navigations.
	 */
	private boolean hidesomething;
	private View headerView;
	private LinearLayout ll_buttom;
	/**
	 * Separator shown only when both the call and chat buttons are visible.
	 */
	private View view_space;// tv_tel 与 tv_chat 之间的间隔

	/**
	 * Reads the intent extras and the icon options before initViews, because initViews starts the
	 * profile request. image_weight is set after initViews returns; the request callback that
	 * sizes the thumbnails must run after that assignment.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.teacher_activity);
		aq = new AQuery(this);
		userid = getIntent().getStringExtra("other_user_id");
		cateid = getIntent().getIntExtra("cateid", 0);
		isPush = getIntent().getBooleanExtra("isPush", false);
		userIconOptions = BitmapUtil.getLoadImageOptions(R.drawable.default_student_icon, true);

		initViews();
		image_weight = GlobalConstants.screenWidth / 4;
	}

	/**
	 * Used as the back action of the header bar set up in initViews. It closes the page.
	 */
	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Opens MainProblemActivity for this user only when a user is logged in, meaning
	 * GlobalConstants.userid is non-null and non-empty. Otherwise it shows a login prompt toast.
	 */
	public View.OnClickListener problemListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (GlobalConstants.userid != null && !GlobalConstants.userid.equals("")) {
				Intent intent = new Intent(StudentActivity.this, MainProblemActivity.class);
				intent.putExtra("other_user_id", userid);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
			} else {
				CommonUtil.toast(Toast.LENGTH_SHORT, "请先登录");
			}
		}
	};

	/**
	 * Looks up the loading dialog, the no-network view and the bottom-bar widgets, sets up the
	 * title header, and then fires the first profile request. These widget fields must be assigned
	 * before initData, because its callback and showData use them.
	 */
	private void initViews() {

		ScrollView scrollview = (ScrollView) aq.id(R.id.pull_refresh_scrollview).getView();
		View childView = aq.id(R.id.user_head).getView();
		// Asks the scroll view to bring the user_head view into focus so the page opens scrolled
		// to the header.
		scrollview.requestChildFocus(childView, null);
		// 初始化加载动画
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		ll_buttom = (LinearLayout) aq.id(R.id.ll_buttom).getView();
		tv_tel = aq.id(R.id.tv_tel).getTextView();
		tv_chat = aq.id(R.id.tv_chat).getTextView();
		view_space = aq.id(R.id.view_space).getView();

		// Inflated without a parent and set invisible. It is not added to any layout here.
		headerView = aq.inflate(null, R.layout.user_browser_head, null);
		headerView.setVisibility(View.INVISIBLE);

		initHander(true, "", 0, cancelListener, title, 0, null, "", 0, null);

		// 初始化数据
		initData(false, false);

	}

	/**
	 * Retry hook called by NetNotView. It repeats the same non-refresh load, so the loading dialog
	 * is shown again.
	 */
	@Override
	public void onGetData() {
		initData(false, false);
	}

	/**
	 * Builds a fresh profile request each time and replaces userProfileRequest. The callback
	 * always dismisses the loading dialog. A reply that is non-null with status 0 goes to
	 * showData. Any other outcome shows the no-network view, and also a toast when the system
	 * reports no network. With isRefresh true the loading dialog is not shown before executing.
	 * useCache is not read.
	 */
	private void initData(boolean useCache, final boolean isRefresh) {

		userProfileRequest = IwaaApi.getUserSelfProfileTest(1, "10", userid);
		userProfileRequest.callback(new AjaxCallback<MsbUserprofileResult>() {
			@Override
			public void callback(String url, MsbUserprofileResult object, AjaxStatus status) {

				loadingDialog.cancel();
				if (this != null && object != null && object.status == 0) {
					showData(object);//展示数据

				} else {

					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					loadingDialog.cancel();
				}
			}
		});

		if (!isRefresh) {
			// 显示loading
			loadingDialog.show();
		}

		userProfileRequest.execute(aq, -1L);
	}

	/**
	 * Side length in pixels of each album and video thumbnail, set in onCreate to a quarter of the
	 * screen width. For example, a 1080-pixel screen gives 270 × 270 thumbnails.
	 */
	private int image_weight = 0;

	//展示数据
	private void showData(MsbUserprofileResult data) {

		// Stores the reply and its derived fields first, then renders each part from result. A
		// null argument leaves the page unchanged.
		if (data != null) {
			result = data;
			// Both isFollow and hastalk must be set before initHeadAndButtom, which picks the
			// follow button style from isFollow.
			isFollow = data.isfollow;
			rltype = data.author.rltype;
			hastalk = data.author.hastalk;
			user_icon=data.author.icon;
			user_name=data.author.nickname;

			initHeadAndButtom();

			name = data.author.nickname;

			initUserData();

			//profile
			aq.id(R.id.ll_profile).visibility(View.GONE);
			aq.id(R.id.divider_tab).visibility(View.GONE);
			initProfile(data);

			//动态信息
			initDynamic();

			//评论信息
			initComments();

			//相册信息
			initImages();

			//群组信息
			initGroups();

			//视频信息
			initVideos();

			// Set after the sections are built; the section click handlers read it later, when the
			// user taps.
			if (result != null) {
				hidesomething = result.hidesomething;
			}
		}
	}


	/**
	 * Shows up to three album thumbnails from result.images. The title and "view all" label use
	 * author.gallerycount, which can be larger than the list size. An empty or null list hides the
	 * whole album block.
	 */
	private void initImages() {

		//相册信息

		if (result.images != null && result.images.size() > 0) {

			// For example, a gallerycount of 12 gives the title "相册(12)", even if only three
			// images are shown.
			aq.id(R.id.tv_album_title).text("相册(" + result.author.gallerycount + ")");
			aq.id(R.id.ll_album).visibility(View.VISIBLE);

			// Forces each thumbnail to an image_weight square, whatever the layout file declares.
			aq.id(R.id.iv_album_pic1).getImageView().setLayoutParams(new LayoutParams(image_weight, image_weight));
			aq.id(R.id.iv_album_pic2).getImageView().setLayoutParams(new LayoutParams(image_weight, image_weight));
			aq.id(R.id.iv_album_pic3).getImageView().setLayoutParams(new LayoutParams(image_weight, image_weight));

			// Every album view routes to the shared onClick, where all of them open AlbumActivity.
			aq.id(R.id.iv_album_pic1).clicked(this);
			aq.id(R.id.iv_album_pic2).clicked(this);
			aq.id(R.id.iv_album_pic3).clicked(this);

			aq.id(R.id.album).clicked(this);

			aq.id(R.id.tv_view_all_album).text("查看所有相册(" + result.author.gallerycount + ")");
			aq.id(R.id.tv_view_all_album).clicked(this);

			// Slots without an image are made INVISIBLE rather than GONE, so the filled slots keep
			// their positions. Only the first three images are shown even when more exist.
			if (result.images.size() == 1) {
				aq.id(R.id.iv_album_pic1).visibility(View.VISIBLE);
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
	 * Shows the groups block only when result.groups is non-empty, with titles counting
	 * author.groupcount. The grid and label click listeners set here have empty bodies.
	 */
	private void initGroups() {

		//群组信息

		if (result.groups != null && result.groups.size() > 0) {

			aq.id(R.id.tv_groups_title).text("加入群组(" + result.author.groupcount + ")");
			aq.id(R.id.ll_groups).visibility(View.VISIBLE);

			aq.id(R.id.gv_groups).getGridView().setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				}
			});

			aq.id(R.id.groups).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			aq.id(R.id.tv_view_all_groups).text("查看所有群组(" + result.author.groupcount + ")");
			aq.id(R.id.tv_view_all_groups).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

		} else {
			aq.id(R.id.ll_groups).visibility(View.GONE);
		}
	}

	/**
	 * Same three-slot thumbnail layout as the album, built from result.videos. Slot taps go to
	 * onClick, which starts playback for the matching index. The section header and "view all"
	 * label open TeacherViewListActivity after logging the same stat event.
	 */
	private void initVideos() {

		//视频信息

		if (result.videos != null && result.videos.size() > 0) {

			aq.id(R.id.tv_videos_title).text("视频(" + result.author.videocount + ")");
			aq.id(R.id.ll_videos).visibility(View.VISIBLE);

			// Each video thumbnail is sized to an image_weight square, matching the album
			// thumbnails.
			aq.id(R.id.iv_videos_pic1).getImageView().setLayoutParams(new LayoutParams(image_weight, image_weight));
			aq.id(R.id.iv_videos_pic2).getImageView().setLayoutParams(new LayoutParams(image_weight, image_weight));
			aq.id(R.id.iv_videos_pic3).getImageView().setLayoutParams(new LayoutParams(image_weight, image_weight));

			aq.id(R.id.iv_videos_pic1).clicked(this);
			aq.id(R.id.iv_videos_pic2).clicked(this);
			aq.id(R.id.iv_videos_pic3).clicked(this);

			// Hidden slots stay INVISIBLE. onClick still checks the list size per slot before
			// indexing.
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

			// Both this header and the "view all" label send only userid to the video list screen.
			aq.id(R.id.videos).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					StatUtil.onEvent(StudentActivity.this, "user_click_video_list_1_2");
					Intent intent = new Intent(StudentActivity.this, TeacherViewListActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			});

			aq.id(R.id.tv_view_all_videos).text("查看所有视频(" + result.author.videocount + ")");
			aq.id(R.id.tv_view_all_videos).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {

					StatUtil.onEvent(StudentActivity.this, "user_click_video_list_1_2");
					Intent intent = new Intent(StudentActivity.this, TeacherViewListActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);

				}
			});

		} else {
			aq.id(R.id.ll_videos).visibility(View.GONE);
		}

	}

	/**
	 * Shows the img_bg placeholder for a null or empty URL. Otherwise it loads through BitmapUtil
	 * with the same options as the user icon, whose fallback drawable is the default student icon.
	 */
	private void loadImage(String pic_url, AQuery query) {
		if (TextUtils.isEmpty(pic_url)) {
			query.image(R.drawable.img_bg);
		} else {
			BitmapUtil.loadImage(query, pic_url, userIconOptions);
		}
	}

	/**
	 * Shows the profile block when the author is recommended, or when the organization is non-null
	 * with a non-empty _id and title. Inside the block, the recommend badge and the studio line
	 * are each toggled by their own half of that condition.
	 */
	private void initProfile(MsbUserprofileResult data) {



		if (data.author.recommend || (data.author.organization != null && !TextUtils.isEmpty(data.author.organization._id) &&
			!TextUtils.isEmpty(data.author.organization.title))) {
			aq.id(R.id.ll_profile).visibility(View.VISIBLE);
			aq.id(R.id.divider_tab).visibility(View.VISIBLE);

			// The same recommend flag that opened the block decides whether the badge shows.
			if (data.author.recommend) {
				aq.id(R.id.tv_recommand).visibility(View.VISIBLE);
			} else {
				aq.id(R.id.tv_recommand).visibility(View.GONE);
			}

			// Repeats the organization test so that a recommended author without a studio gets the
			// block with the studio line hidden.
			if (data.author.organization != null && !TextUtils.isEmpty(data.author.organization._id)
				&& !TextUtils.isEmpty(data.author.organization.title)) {
				aq.id(R.id.tv_studio).text("所属画室：" + data.author.organization.title).visibility(View.VISIBLE).clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			} else {
				aq.id(R.id.tv_studio).visibility(View.GONE);
			}

		} else {
			aq.id(R.id.ll_profile).visibility(View.GONE);
			aq.id(R.id.divider_tab).visibility(View.GONE);
		}
	}

	//展示用户动态信息
	private void initDynamic() {

		// Renders the first post of result.paintlist as a preview, plus counts and links to the
		// full list. The block click and the text click both open AnswerNewActivity with that
		// post's _id. An empty or null list hides the block.
		if (result.paintlist != null && result.paintlist.size() > 0) {
			aq.id(R.id.ll_dynamic).visibility(View.VISIBLE).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StudentActivity.this, AnswerNewActivity.class);
					intent.putExtra("questid", result.paintlist.get(0).paint._id);
					startActivity(intent);
				}
			});

			// The title count comes from author.workscount, not from the list size.
			aq.id(R.id.tv_dynamic_title).text("帖子(" + result.author.workscount + ")");

			// A null paint skips the preview content, but the list links below are still wired.
			if (result.paintlist.get(0).paint != null) {

				RelativeLayout layout = (RelativeLayout) aq.id(R.id.rl_dynamic).getView();

				// The column count follows the image count. A single image uses a narrow layout of
				// two-fifths of the screen width, for example 1080 / 5 * 2 = 432 pixels. Four
				// images use 2 columns and keep the existing width. Any other count uses
				// three-quarters of the screen width, for example 1080 / 4 * 3 = 810, with 3
				// columns.
				if (result.paintlist.get(0).paint.imgs.size() == 1) {

					// Integer division happens before multiplying, so the width is rounded down to
					// a multiple of 2.
					layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 5 * 2, LayoutParams.WRAP_CONTENT));
					aq.id(R.id.gv_dynamic).getGridView().setNumColumns(1);
				} else if (result.paintlist.get(0).paint.imgs.size() == 4) {
					aq.id(R.id.gv_dynamic).getGridView().setNumColumns(2);
				} else {
					layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 4 * 3, LayoutParams.WRAP_CONTENT));
					aq.id(R.id.gv_dynamic).getGridView().setNumColumns(3);
				}

				// The grid adapter is built from the same imgs list whose size set the columns
				// above.
				aq.id(R.id.gv_dynamic).adapter(new NinePicAdapter(StudentActivity.this, result.paintlist.get(0).paint.imgs));

				// A null post text is replaced by an empty string before it is turned into a
				// spannable.
				SpannableString checkInSpanStr = getSpannableString(result.paintlist.get(0).paint.text != null ? result.paintlist.get(0).paint.text : "");
				aq.id(R.id.tv_dynamic_desc).getTextView().setText(checkInSpanStr);
				// LinkMovementMethod makes any link spans in the text respond to taps.
				aq.id(R.id.tv_dynamic_desc).getTextView().setMovementMethod(LinkMovementMethod.getInstance());

				aq.id(R.id.tv_dynamic_desc).clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StudentActivity.this, AnswerNewActivity.class);
						intent.putExtra("questid", result.paintlist.get(0).paint._id);
						startActivity(intent);
					}
				});
				// The first counter shows comments plus answers. For example, 3 comments and 2
				// answers give "5".
				aq.id(R.id.tv_dynamic_count1).text(String.valueOf(result.paintlist.get(0).paint.commentcount + result.paintlist.get(0).paint.answercount));
				// The second counter adds comments, answers, views and supports. For example, 3 +
				// 2 + 40 + 5 gives "50".
				aq.id(R.id.tv_dynamic_count2).text(
					String.valueOf(result.paintlist.get(0).paint.commentcount + result.paintlist.get(0).paint.answercount + result.paintlist.get(0).paint.viewcount + result.paintlist.get(0).paint.supportcount));
				aq.id(R.id.tv_dynamic_count3).text(String.valueOf(result.paintlist.get(0).paint.supportcount));
				// The time label is updated only when last_modified_time is non-empty; otherwise
				// it keeps whatever text it had.
				if (!TextUtils.isEmpty(result.paintlist.get(0).paint.last_modified_time)) {
					aq.id(R.id.tv_dynamic_time).text(Commons.getShowdate(result.paintlist.get(0).paint.last_modified_time));
				}

				// Tapping a grid image opens the image pager with the whole paint object, the
				// tapped position and the author's nickname.
				aq.id(R.id.gv_dynamic).getGridView().setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						intent.setClass(StudentActivity.this, PageScrollNewActivity.class);
						intent.putExtra("paintMsb", result.paintlist.get(0).paint);
						intent.putExtra("position", position);

						intent.putExtra("nick_name", result.paintlist.get(0).author.nickname);
						startActivity(intent);
					}
				});
			}

			// requst_type is 3 for this section and ll_tab1, and 4 for comments.
			aq.id(R.id.dynamic).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StudentActivity.this, DynamicListActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("requst_type", 3);
					intent.putExtra("user_icon", user_icon);
					intent.putExtra("user_name", user_name);
					startActivity(intent);
				}
			});

			// The "view all" label also forwards hidesomething, which the section header's
			// listener does not.
			aq.id(R.id.tv_view_all_dynamic).text("查看所有动态(" + result.author.workscount + ")");
			aq.id(R.id.tv_view_all_dynamic).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StudentActivity.this, DynamicListActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("requst_type", 3);
					intent.putExtra("user_icon", user_icon);
					intent.putExtra("user_name", user_name);
					if (hidesomething) {
						intent.putExtra("hidesomething", hidesomething);
					}

					startActivity(intent);
				}
			});
		} else {
			aq.id(R.id.ll_dynamic).visibility(View.GONE);
		}
	}

	/**
	 * Same preview structure as initDynamic, built from the first entry of result.comments, with
	 * list navigation using requst_type 4. Its counters differ: the second one shows views only.
	 */
	private void initComments() {

		//评论信息

		if (result.comments != null && result.comments.size() > 0) {
			aq.id(R.id.ll_comments).visibility(View.VISIBLE).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(StudentActivity.this, AnswerNewActivity.class);
					intent.putExtra("questid", result.comments.get(0).paint._id);
					startActivity(intent);
				}
			});

			// The comment count is commentcount plus answercount. For example, 4 + 6 gives
			// "评论(10)".
			aq.id(R.id.tv_comments_title).text("评论(" + (result.author.commentcount + result.author.answercount) + ")");

			if (result.comments.get(0).paint != null) {

				RelativeLayout layout = (RelativeLayout) aq.id(R.id.rl_comments).getView();

				// Uses the same width and column rules as the post preview: 1 image gives 1 narrow
				// column, 4 images give 2 columns, and any other count gives 3 columns.
				if (result.comments.get(0).paint.imgs.size() == 1) {

					layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 5 * 2, LayoutParams.WRAP_CONTENT));
					aq.id(R.id.gv_comments).getGridView().setNumColumns(1);
				} else if (result.comments.get(0).paint.imgs.size() == 4) {
					aq.id(R.id.gv_comments).getGridView().setNumColumns(2);
				} else {
					layout.setLayoutParams(new LinearLayout.LayoutParams(GlobalConstants.screenWidth / 4 * 3, LayoutParams.WRAP_CONTENT));
					aq.id(R.id.gv_comments).getGridView().setNumColumns(3);
				}

				aq.id(R.id.gv_comments).adapter(new NinePicAdapter(StudentActivity.this, result.comments.get(0).paint.imgs));

				SpannableString checkInSpanStr = getSpannableString(result.comments.get(0).paint.text != null ? result.comments.get(0).paint.text : "");
				aq.id(R.id.tv_comments_desc).getTextView().setText(checkInSpanStr);
				aq.id(R.id.tv_comments_desc).getTextView().setMovementMethod(LinkMovementMethod.getInstance());

				aq.id(R.id.tv_comments_desc).clicked(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(StudentActivity.this, AnswerNewActivity.class);
						intent.putExtra("questid", result.comments.get(0).paint._id);
						startActivity(intent);
					}
				});
				// The first counter shows comments plus answers.
				aq.id(R.id.tv_comments_count1).text(String.valueOf(result.comments.get(0).paint.commentcount + result.comments.get(0).paint.answercount));
				// Unlike the post preview, this counter shows viewcount alone.
				aq.id(R.id.tv_comments_count2).text(String.valueOf(result.comments.get(0).paint.viewcount));
				aq.id(R.id.tv_comments_count3).text(String.valueOf(result.comments.get(0).paint.supportcount));

				if (!TextUtils.isEmpty(result.comments.get(0).paint.last_modified_time)) {
					aq.id(R.id.tv_comments_time).text(Commons.getShowdate(result.comments.get(0).paint.last_modified_time));
				}

				// Grid taps pass the comment entry's paint and author nickname to the image pager.
				aq.id(R.id.gv_comments).getGridView().setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent();
						intent.setClass(StudentActivity.this, PageScrollNewActivity.class);
						intent.putExtra("paintMsb", result.comments.get(0).paint);
						intent.putExtra("position", position);

						intent.putExtra("nick_name", result.comments.get(0).author.nickname);
						startActivity(intent);
					}
				});

			}

			// The section header opens the list without hidesomething. The "view all" label below
			// adds it when set.
			aq.id(R.id.comments).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(StudentActivity.this, DynamicListActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("requst_type", 4);
					intent.putExtra("user_icon", user_icon);
					intent.putExtra("user_name", user_name);
					startActivity(intent);
				}
			});

			aq.id(R.id.tv_view_all_comments).text("查看所有评论(" + (result.author.commentcount + result.author.answercount) + ")");
			aq.id(R.id.tv_view_all_comments).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(StudentActivity.this, DynamicListActivity.class);
					intent.putExtra("userid", userid);
					intent.putExtra("requst_type", 4);
					intent.putExtra("user_icon", user_icon);
					intent.putExtra("user_name", user_name);
					if (hidesomething) {
						intent.putExtra("hidesomething", hidesomething);
					}

					startActivity(intent);
				}
			});

		} else {
			aq.id(R.id.ll_comments).visibility(View.GONE);
		}
	}

	/**
	 * Writes the six statistics counters from result.author. The second counter combines comments
	 * and answers, matching the comments section. It then routes every tab click to the shared
	 * onClick.
	 */
	private void initUserData() {

		// 统计数字
		aq.id(R.id.tv_count1).text(String.valueOf(result.author.workscount));

		aq.id(R.id.tv_count2).text(String.valueOf(result.author.commentcount + result.author.answercount));
		aq.id(R.id.tv_count3).text(String.valueOf(result.author.gallerycount));
		aq.id(R.id.tv_count4).text(String.valueOf(result.author.groupcount));
		aq.id(R.id.tv_count5).text(String.valueOf(result.author.fanscount));
		aq.id(R.id.tv_count6).text(String.valueOf(result.author.followcount));// ta的关注

		// 动态列表ll_tab1

		aq.id(R.id.ll_tab1).clicked(this);

		// 评论列表ll_tab2
		aq.id(R.id.ll_tab2).clicked(this);

		// 相册列表ll_tab3
		aq.id(R.id.ll_tab3).clicked(this);

		// 群组列表ll_tab4
		aq.id(R.id.ll_tab4).clicked(this);

		// ta的粉丝ll_tab5
		aq.id(R.id.ll_tab5).clicked(this);

		// ta的关注ll_tab6
		aq.id(R.id.ll_tab6).clicked(this);

	}

	/**
	 * Current follow state. It starts from the reply's isfollow and flips only after a follow or
	 * unfollow request returns status 0.
	 */
	private boolean isFollow;

	/**
	 * Kept as a field so the follow callbacks can restyle it directly.
	 */
	TextView tv_attention_state;

	/**
	 * Fills in the header and wires the follow, call and chat controls. The icon falls back to the
	 * default drawable when empty. The follow controls are shown only for another user's profile.
	 * Call and chat visibility depend on author.hasphone, author.hastalk and a class-id match.
	 */
	private void initHeadAndButtom() {

		// 头部
		if (TextUtils.isEmpty(result.author.icon)) {
			aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);

		} else {

			// Uses the same URL helper for the author icon.
			BitmapUtil.loadImage(aq.id(R.id.iv_icon), XxmdClientImageApi.getHxImageUrlForHW(result.author.icon), userIconOptions);
		}

		aq.id(R.id.tv_name).text(result.author.nickname);

		// The verified badge shows only when author.ischeck is true.
		if (result.author.ischeck) {
			aq.id(R.id.iv_v).image(R.drawable.icon_v_student).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.iv_v).visibility(View.GONE);
		}

		aq.id(R.id.tv_id).text("ID:" + result.author.number);

		aq.id(R.id.tv_desc).text(result.author.grade);

		if (result.author != null && result.author.local != null && result.author.local.city != null) {
			aq.id(R.id.tv_addr).text(result.author.local.province);
		} else {
			aq.id(R.id.tv_addr).text("");
		}

		// 关注状态tv_attention_state
		tv_attention_state = aq.id(R.id.tv_attention_state).getTextView();

		// Shows the follow button and bottom bar only for another user. An empty userid is treated
		// like the user's own profile and hides both.
		if (!TextUtils.isEmpty(userid) && !Commons.isSelf(userid, false)) {
			tv_attention_state.setVisibility(View.VISIBLE);
			ll_buttom.setVisibility(View.VISIBLE);
			// The call button is made visible only when the author's classid equals
			// GlobalConstants.classid. The hasphone block further down can show it again.
			if (result.author != null && !TextUtils.isEmpty(result.author.classid) && GlobalConstants.classid.equals(result.author.classid)) {
				aq.id(R.id.tv_tel).visible();
			} else {
				aq.id(R.id.tv_tel).gone();
			}
		} else {
			tv_attention_state.setVisibility(View.GONE);
			ll_buttom.setVisibility(View.GONE);
		}

		aq.id(R.id.tv_integral).text(result.author.last_active_time);

		// A non-empty homepage makes the introduction clickable, opening WebViewActivity with that
		// URL and the nickname as title. A null description then shows as an empty string. Without
		// a homepage, the line is hidden when the description is empty.
		if (result.author.homepage != null && !"".equals(result.author.homepage)) {
			aq.id(R.id.tv_introduction).text(result.author.description == null ? "" : result.author.description).clicked(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("weburl", result.author.homepage);
					i.putExtra("title", result.author.nickname);
					i.putExtra("noshare", false);
					i.setClass(StudentActivity.this, WebViewActivity.class);
					startActivity(i);
				}
			});
			aq.id(R.id.tv_introduction).visibility(View.VISIBLE);

		} else if (TextUtils.isEmpty(result.author.description)) {
			aq.id(R.id.tv_introduction).visibility((View.GONE));
		} else {
			aq.id(R.id.tv_introduction).text(result.author.description);
			aq.id(R.id.tv_introduction).visibility(View.VISIBLE);
		}

		// 关注状态
		if (isFollow) {
			// Followed users get the grey "取消关注" style. Otherwise the red "+关注" style is used. The
			// callbacks below repeat these exact styles after each toggle.
			aq.id(R.id.tv_attention_state).text("取消关注").textColor(Color.parseColor("#707070")).background(R.drawable.list_item_button_bg);
		} else {
			aq.id(R.id.tv_attention_state).text("+关注").textColor(Color.parseColor("#F95555")).background(R.drawable.quick_reply_bg);
		}

		// Requires a logged-in user. It sends unfollow or follow according to isFollow, showing a
		// progress dialog that each callback dismisses before inspecting the reply.
		aq.id(R.id.tv_attention_state).clicked(
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (GlobalConstants.userid != null && !GlobalConstants.userid.equals("")) {

						if (isFollow) {
							weixinDialogInit("正在处理中...");
							// followRequest is replaced on each tap, so only the latest request is
							// held in the field.
							followRequest = IwaaApi.getUnFollowTest(userid);
							followRequest.callback(new AjaxCallback<BaseResult>() {
								@Override
								public void callback(String url, BaseResult object, AjaxStatus status) {

									if (object != null) {
										WangLog.log(TestProtocol.class, object.toString());
									}
									weixinDialog.cancel();
									if (this != null) {
										// 更新UI
										if (object == null || object.status != 0) {
											// A null reply or a non-zero status leaves isFollow
											// unchanged and shows the server message when there is
											// one.
											CommonUtil.toast(Toast.LENGTH_SHORT, "取消关注失败 " + (object != null ? object.msg : ""));
										} else {

											// Sets the application-wide isRefreshMe flag after a
											// successful unfollow or follow.
											MainApplication.getInstance().isRefreshMe = true;

											isFollow = false;
											tv_attention_state.setText("+关注");
											tv_attention_state.setTextColor(Color.parseColor("#F95555"));
											tv_attention_state.setBackgroundResource(R.drawable.quick_reply_bg);
											// After an unfollow, hastalk values 2 and 3 fall back
											// to 1, and 1 stays 1.
											if (hastalk == 1) {

											} else if (hastalk == 2) {
												hastalk = 1;
											} else if (hastalk == 3) {
												hastalk = 1;
											}
										}
									}
								}
							});
							followRequest.execute(aq, -1L);
						} else {
							weixinDialogInit("正在处理中...");
							followRequest = IwaaApi.getFollowTest(userid);
							followRequest.callback(new AjaxCallback<BaseResult>() {
								@Override
								public void callback(String url, BaseResult object, AjaxStatus status) {
									if (object != null) {
										WangLog.log(TestProtocol.class, object.toString());
									}

									weixinDialog.cancel();
									if (this != null) {
										// 更新UI
										if (object == null || object.status != 0) {
											CommonUtil.toast(Toast.LENGTH_SHORT, "关注失败 " + (object != null ? object.msg : ""));
										} else {

											MainApplication.getInstance().isRefreshMe = true;

											isFollow = true;
											tv_attention_state.setText("取消关注");
											tv_attention_state.setTextColor(Color.parseColor("#707070"));
											tv_attention_state.setBackgroundResource(R.drawable.list_item_button_bg);
											// After a follow, hastalk changes from 1 to 3. Other
											// values are left as they are.
											if (hastalk == 1) {
												hastalk = 3;
											} else if (hastalk == 2) {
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

		// Shows the author's mobile number in a confirmation dialog. The positive button starts
		// ACTION_CALL with a tel: URI built from the same number.
		tv_tel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog(StudentActivity.this).builder();
				dialog.setMsg(result.author.mobile);
				dialog.setPositiveButton("呼叫", new OnClickListener() {
					@Override
					public void onClick(View v) {

						// ACTION_CALL places the call directly instead of opening the dialer.
						Intent intent = new Intent(Intent.ACTION_CALL);
						Uri data = Uri.parse("tel:" + result.author.mobile);
						intent.setData(data);
						startActivity(intent);
					}
				});
				dialog.setNegativeButton("取消", null);
				dialog.show();
			}
		});

		// With no phone and hastalk 0, the scroll view's padding is cleared, which removes the
		// space kept below the content. This runs after the self and class check, so on another
		// user's page the bottom bar may still be visible.
		if (!result.author.hasphone && result.author.hastalk == 0) {
			ScrollView spfatherlistView = (ScrollView) aq.id(R.id.pull_refresh_scrollview).getView();
			spfatherlistView.setPadding(0, 0, 0, 0);
		} else {

			ll_buttom.setVisibility(View.VISIBLE);

			// With a phone, the call button is shown even when the class check above hid it. The
			// chat button and its separator are added only when hastalk is non-zero.
			if (result.author.hasphone) {
				tv_tel.setVisibility(View.VISIBLE);

				if (result.author.hastalk != 0) {
					tv_chat.setVisibility(View.VISIBLE);
					view_space.setVisibility(View.VISIBLE);
				} else {
					view_space.setVisibility(View.GONE);
				}
			} else {
				// Without a phone, chat is shown alone, so no separator is needed.
				if (result.author.hastalk != 0) {
					tv_chat.setVisibility(View.VISIBLE);
					view_space.setVisibility(View.GONE);
				}
			}
		}

		ll_buttom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}

		});

		// Opens the private letter screen, passing userid, the nickname and a UserInfo built from
		// the stored id, icon and name.
		tv_chat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent message = new Intent(StudentActivity.this, PrivateLetterActivity.class);
				message.putExtra("userid", userid);
				message.putExtra("username", (result.author.nickname));

				UserInfo info = new UserInfo();
				info._id = userid;
				info.icon = user_icon;
				info.nickname = user_name;

				message.putExtra("userinfo", info);
				startActivity(message);
			}
		});

	}


	/**
	 * Public reload entry that logs to standard output and repeats the initial load.
	 */
	public void getData() {
		System.out.println("------getData----");
		initData(false, false);
	}

	private void initUserHeader(MsbUserprofileResult result) {

	}

	/**
	 * For pages opened from a push, doPushBackPressed runs first, and the normal back handling
	 * always follows.
	 */
	@Override
	public void onBackPressed() {
		if (isPush) {
			doPushBackPressed();
		}
		super.onBackPressed();
	}

	/**
	 * Registers the page with StatUtil on resume and, below, on pause.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatUtil.onResume(StudentActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtil.onPause(StudentActivity.this);
	}

	/**
	 * Shared handler for the album views, the three video slots and the statistics tabs. Album
	 * entries and ll_tab3 open AlbumActivity titled by whether the viewed id equals the logged-in
	 * id. ll_tab1 and ll_tab2 open the list with requst_type 3 and 4. ll_tab5 and ll_tab6 open
	 * AttentionActivity with jump_source 1 and 0. Ids without a case do nothing.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();

		switch (v.getId()) {
			case R.id.album:
			case R.id.iv_album_pic1:
			case R.id.iv_album_pic2:
			case R.id.iv_album_pic3:
			case R.id.tv_view_all_album:

				intent.setClass(StudentActivity.this, AlbumActivity.class);
				// A null GlobalConstants.userid is treated as viewing another user's album.
				if (TextUtils.equals(GlobalConstants.userid, userid)) {
					intent.putExtra("title", "我的相册");
				} else {
					intent.putExtra("title", "TA的相册");
				}
				intent.putExtra("studentid", userid);

				if (hidesomething) {
					intent.putExtra("hidesomething", hidesomething);
				}
				startActivity(intent);
				break;

			case R.id.iv_videos_pic1:
				// Each slot checks the list size before indexing, so a tap on a slot without a
				// video does nothing.
				if (result.videos != null && result.videos.size() > 0) {
					startVideoActivity(result.videos.get(0));
				}
				break;

			case R.id.iv_videos_pic2:
				if (result.videos != null && result.videos.size() > 1) {
					startVideoActivity(result.videos.get(1));
				}
				break;

			case R.id.iv_videos_pic3:
				if (result.videos != null && result.videos.size() > 2) {
					startVideoActivity(result.videos.get(2));
				}
				break;

			case R.id.ll_tab1:

				intent.setClass(StudentActivity.this, DynamicListActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("requst_type", 3);
				intent.putExtra("user_icon", user_icon);
				intent.putExtra("user_name", user_name);

				if (hidesomething) {
					intent.putExtra("hidesomething", hidesomething);
				}
				startActivity(intent);
				break;
			case R.id.ll_tab2:

				intent.setClass(StudentActivity.this, DynamicListActivity.class);
				intent.putExtra("userid", userid);
				intent.putExtra("requst_type", 4);
				intent.putExtra("user_icon", user_icon);
				intent.putExtra("user_name", user_name);

				if (hidesomething) {
					intent.putExtra("hidesomething", hidesomething);
				}
				startActivity(intent);
				break;
			case R.id.ll_tab3:

				intent.setClass(StudentActivity.this, AlbumActivity.class);
				if (TextUtils.equals(GlobalConstants.userid, userid)) {
					intent.putExtra("title", "我的相册");
				} else {
					intent.putExtra("title", "TA的相册");
				}
				intent.putExtra("studentid", userid);

				if (hidesomething) {
					intent.putExtra("hidesomething", hidesomething);
				}
				startActivity(intent);
				break;
			case R.id.ll_tab5:
				intent.setClass(StudentActivity.this, AttentionActivity.class);
				intent.putExtra("jump_source", 1);
				intent.putExtra("userid", userid);
				startActivity(intent);
				break;
			case R.id.ll_tab6:
				intent.setClass(StudentActivity.this, AttentionActivity.class);
				intent.putExtra("jump_source", 0);
				intent.putExtra("userid", userid);
				startActivity(intent);
				break;

		}
	}

	/**
	 * Holds the most recent follow or unfollow request.
	 */
	private BaseProtocol<BaseResult> followRequest;

	/**
	 * Starts playback for one video, sending empty strings for the id and picture when the video
	 * is null. jump_source is 1 when the viewed user is the logged-in user, and 0 otherwise.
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
