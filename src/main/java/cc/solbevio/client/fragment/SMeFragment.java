/*
 * Shows the signed-in user's own profile page: it requests the profile from the server, fills in
 * counts, avatar, badges and descriptive text, and copies several profile fields into
 * GlobalConstants and the "runtime" shared preferences. onCreateView builds the AQuery wrapper and
 * then calls initDisplay, which looks up the views, wires clicks and pull-to-refresh, and starts
 * the first initData. initData picks a request type from GlobalConstants.usertype and sends the
 * request. Its callback either calls updateUI, which leads to initDefalutView, or shows
 * NetNotView, whose retry comes back through onGetData. EventBus events registered in onCreate
 * re-run initData without the loading dialog until onDestroy unregisters.
 */
package cc.solbevio.client.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.activity.AlbumActivity;
import cc.solbevio.client.activity.AttentionActivity;
import cc.solbevio.client.activity.DynamicListActivity;
import cc.solbevio.client.activity.InformActivity;
import cc.solbevio.client.activity.LetterActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.me.UserInfoActivity;
import com.drabero.client.bean.serverRetObj.MeDetailMsb;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.event.FeedCountEvent;
import com.drabero.client.event.LoginEvent;
import com.drabero.client.event.RefreshMeEvent;
import com.drabero.client.event.UserEditEvent;
import com.drabero.client.fragment.BaseFragment;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.protocol.XxmdClientImageApi;
import com.drabero.client.utils.Commons;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.framework.util.SystemInfoUtil;
import com.drabero.imageutils.ImageLoaderMsb;

import de.greenrobot.event.EventBus;

import java.util.Iterator;

public class SMeFragment extends BaseFragment implements NetNotView.GetDataListener {
	private AQuery aq;
	private NetNotView netNotView;
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	private LoadingDialog loadingDialog;
	private BaseProtocol<MsbUserprofileResult> userProfileRequest;
	/**
	 * Request type sent with the profile query, set by initData: 4 when usertype is 2, otherwise
	 * 2.
	 */
	private int type;

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration here is paired with the unregister in onDestroy; the onEventMainThread
		// handlers are delivered on the main thread, so they may touch views directly.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.main_self_activity, container, false);
		aq = new AQuery(getActivity(), mView);
		initDisplay();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// onResume runs after onCreateView, so this header, with the right-hand label "设置",
		// replaces the "修改" header set in initDisplay; both route the right-hand button to
		// editListener.
		initHander(false, "", 0, null, "我", 0, null, "设置", getResources()
				.getColor(R.color.titlecolor), editListener);
	}

	@Override
	protected void initDisplay() {
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		mPullRefreshScrollView = (PullToRefreshScrollView) aq.id(
				R.id.pull_refresh_scrollview).getView();
		// A pull calls initData with isRefresh false, so the loading dialog is shown on top of the
		// pull indicator; the indicator is closed by the posted onRefreshComplete calls.
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						initData(false, true);
					}
				});
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		// Keeps the page at its top when the view is built.
		mScrollView.scrollTo(0, 0);
		aq.id(R.id.rl_smsg).clicked(mClickLlistener);
		aq.id(R.id.rl_sgroup).clicked(mClickLlistener);
		aq.id(R.id.rl_spost).clicked(mClickLlistener);
		aq.id(R.id.l1).clicked(mClickLlistener);
		aq.id(R.id.rl_sablum).clicked(mClickLlistener);
		aq.id(R.id.l15).clicked(mClickLlistener);
		aq.id(R.id.l16).clicked(mClickLlistener);
		initHander(false, "", 0, null, "我", 0, null, "修改", getResources()
				.getColor(R.color.titlecolor), editListener);
		aq.id(R.id.center_title_txt).text("我");
		// First load; loadingDialog and netNotView must already be looked up above, because
		// initData and its callback use them.
		initData(false, true);
	}

	/**
	 * @param isRefresh
	 *            : 为 true 时不显示加载框
	 * 
	 */
	private void initData(boolean isRefresh, boolean isFirst) {
		// usertype 2 is the teacher identity (see initDefalutView), which maps to request type 4;
		// every other value maps to 2.
		if (GlobalConstants.usertype == 2) {
			type = 4;
		} else {
			type = 2;
		}
		// Event-driven reloads pass true so they refresh silently; only pull-to-refresh, the first
		// load and retries show the dialog.
		if (!isRefresh) {
			loadingDialog.show();
		}
		userProfileRequest = IwaaApi.getUserprofileTest(type, "0",
				GlobalConstants.userid);
		// The callback is attached before execute, so the response goes through this handler.
		userProfileRequest.callback(new AjaxCallback<MsbUserprofileResult>() {
			public void callback(String url,
					final MsbUserprofileResult object, AjaxStatus status) {
				// The dialog is cancelled on every outcome, including when it was never shown.
				loadingDialog.cancel();
				// Only a non-null result with status 0 counts as success; anything else, including
				// a network failure, takes the else branch.
				if (this != null && object != null
						&& object.status == 0) {
					updateUI(object);
				} else {
					// Showing NetNotView offers a retry that reaches onGetData; the toast is added
					// only when the device reports no network at all.
					netNotView.show();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					loadingDialog.cancel();
					// Posting defers onRefreshComplete to the view's message queue, so the pull
					// indicator is closed after the current callback has finished.
					mPullRefreshScrollView.post(new Runnable() {

						@Override
						public void run() {
							mPullRefreshScrollView.onRefreshComplete();
						}
					});

				}
			}
		});
		userProfileRequest.execute(aq, -1L);

	}

	/**
	 * Hides the no-network view first, so a successful retry removes it before the profile is
	 * drawn.
	 */
	protected void updateUI(MsbUserprofileResult object) {
		netNotView.cancel();
		initDefalutView(object);
	}

	/**
	 * 数据重新加载
	 */
	@Override
	public void onGetData() {
		initData(false, true);
	}

	public void refreshCGX() {
		getCgxCount();
	}

	/**
	 * Counts the entries of the application's cgxMap whose value equals 1; a null or empty map
	 * gives 0. For example, {a:1, b:0, c:1} gives 2.
	 */
	private int getCgxCount() {
		int count = 0;
		if (MainApplication.getInstance().cgxMap != null
				&& !MainApplication.getInstance().cgxMap.isEmpty()) {
			for (Iterator<String> iter = MainApplication.getInstance().cgxMap
					.keySet().iterator(); iter.hasNext();) {
				String key = iter.next();
				if (MainApplication.getInstance().cgxMap.get(key) == 1) {
					count++;
				}
			}
			return count;
		} else {
			return count;
		}
	}

	private void freshUpdateCount(MeDetailMsb meDetal) {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		System.out.println(hidden + "-----hidden--MeFragment--onHiddenChanged----");
		super.onHiddenChanged(hidden);
	}
	private final View.OnClickListener mClickLlistener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// currentPage is set to 5 before the switch, so it changes on every click, even for an
			// id with no case.
			MainApplication.getInstance().currentPage = 5;
			Intent intent;
			switch (v.getId()) {
			case R.id.rl_smsg:// 通知
				StatUtil.onEvent(mContext, "2_1_my_message_onclick");
				Intent msgIntent = new Intent();
				msgIntent.setClass(mContext, InformActivity.class);
				startActivity(msgIntent);
				// The notice badge is cleared and hidden as soon as the inbox is opened, without
				// waiting for a server reload.
				aq.id(R.id.tv_new_count_smsg).text("").gone();
				break;
			case R.id.rl_sgroup:// 私信
				intent = new Intent(mContext, LetterActivity.class);
				startActivity(intent);
				break;
			case R.id.rl_spost:// 作品
				intent = new Intent(mContext, DynamicListActivity.class);
				intent.putExtra("userid", GlobalConstants.userid);
				// Both "作品" and "点评" open DynamicListActivity for the own userid; only requst_type
				// differs, 3 for works and 4 for comments.
				intent.putExtra("requst_type", 3);
				startActivity(intent);
				break;
			case R.id.l1:// 点评
				intent = new Intent(mContext, DynamicListActivity.class);
				intent.putExtra("userid", GlobalConstants.userid);
				intent.putExtra("requst_type", 4);
				mContext.startActivity(intent);
				break;
			case R.id.rl_sablum:// 相册
				intent = new Intent(getActivity(), AlbumActivity.class);
				intent.putExtra("title", "我的相册");
				intent.putExtra("studentid", GlobalConstants.userid);
				startActivity(intent);
				break;
			case R.id.l15:// 粉丝
				StatUtil.onEvent(mContext, "user_fans_load");
				Intent focus = new Intent();
				focus.setClass(mContext, AttentionActivity.class);
				// Fans and follows share AttentionActivity; jump_source 1 selects the fans list
				// here and 0 selects the follow list below.
				focus.putExtra("jump_source", 1);
				focus.putExtra("userid", GlobalConstants.userid);
				mContext.startActivity(focus);
				break;
			case R.id.l16:// 关注
				StatUtil.onEvent(mContext, "user_follow_load");
				Intent fans = new Intent();
				fans.setClass(mContext, AttentionActivity.class);
				fans.putExtra("jump_source", 0);
				fans.putExtra("userid", GlobalConstants.userid);
				mContext.startActivity(fans);
				break;
			default:
				break;
			}
		}
	};

	public 	void initDefalutView(MsbUserprofileResult object) {

		// The teacher or student block is switched before the null check, so the layout matches
		// the user type even when no profile came back.
		if (GlobalConstants.usertype == 2) {// 老师身份
			aq.id(R.id.ll_student).visibility(View.GONE);
			aq.id(R.id.ll_teacher).visibility(View.VISIBLE);
		} else {
			aq.id(R.id.ll_student).visibility(View.VISIBLE);
			aq.id(R.id.ll_teacher).visibility(View.GONE);
		}
		if (object != null && object.author != null) {
			MeDetailMsb mMeDetailMsb = object.author;

			// Each count is wrapped in parentheses; for example, workscount 7 is shown as "(7)".
			aq.id(R.id.tv_count_spost).text("(" + mMeDetailMsb.workscount + ")");
			aq.id(R.id.tv_count1).text("(" + mMeDetailMsb.commentcount + ")");
			aq.id(R.id.tv_count_sablum).text(
					"(" + mMeDetailMsb.gallerycount + ")");
			aq.id(R.id.tv_count15).text("(" + mMeDetailMsb.fanscount + ")");
			aq.id(R.id.tv_count16)
					.text("(" + mMeDetailMsb.followcount + ")");

			Commons.setUnReadCount(aq.id(R.id.tv_new_count_smsg)
					.getTextView(), mMeDetailMsb.urnoticecount);
			Commons.setUnReadCount(aq.id(R.id.tv_new_count_sgroup)
					.getTextView(), mMeDetailMsb.urprivatemesscount);
			// Closes the pull indicator on the success path, the same way as the failure branch of
			// initData.
			mPullRefreshScrollView.post(new Runnable() {

				@Override
				public void run() {
					mPullRefreshScrollView.onRefreshComplete();
				}
			});
			// Nickname, icon and mobile are each written to preferences and GlobalConstants only
			// when non-empty and different from the cached value, so an empty server field never
			// erases a cached one.
			if (mMeDetailMsb.nickname != null
					&& !mMeDetailMsb.nickname.equals("")
					&& !mMeDetailMsb.nickname.equals(GlobalConstants.nickname)) {
				SharedPreferencesUtil.setString("runtime", "nickname",
						mMeDetailMsb.nickname);
				GlobalConstants.nickname = mMeDetailMsb.nickname;
			}
			if (mMeDetailMsb.icon != null
					&& !mMeDetailMsb.icon.equals("")
					&& !mMeDetailMsb.icon.equals(GlobalConstants.icon)) {
				SharedPreferencesUtil.setString("runtime", "usericon",
						mMeDetailMsb.icon);
				GlobalConstants.icon = mMeDetailMsb.icon;
			}
			// A gender of 0 is never written back; only a non-zero value that differs from the
			// cached one is stored.
			if (mMeDetailMsb.gender != 0)
				if (mMeDetailMsb.gender != GlobalConstants.gender) {
					SharedPreferencesUtil.setInt("runtime", "gender",
							mMeDetailMsb.gender);
					GlobalConstants.gender = mMeDetailMsb.gender;
				}
			if (mMeDetailMsb.mobile != null
					&& !mMeDetailMsb.mobile.equals("")
					&& !mMeDetailMsb.mobile.equals(GlobalConstants.number)) {
				SharedPreferencesUtil.setString("runtime", "userphone",
						mMeDetailMsb.mobile);
				GlobalConstants.number = mMeDetailMsb.mobile;
			}

			// Joins the list with commas and no trailing comma; for example, ["a","b","c"] becomes
			// "a,b,c". A null or empty list leaves the cached profession unchanged.
			if (mMeDetailMsb.profession != null
					&& mMeDetailMsb.profession.size() > 0) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < mMeDetailMsb.profession.size(); i++) {
					if (i == mMeDetailMsb.profession.size() - 1) {
						sb.append(mMeDetailMsb.profession.get(i));
					} else {
						sb.append(mMeDetailMsb.profession.get(i) + ",");
					}
				}
				SharedPreferencesUtil.setString("runtime", "profession",
						sb.toString());
				GlobalConstants.profession = sb.toString();
			}
			// Without an organization the in-memory studio is reset to "", but the stored
			// preference keeps its last value.
			if (mMeDetailMsb.organization != null) {
				SharedPreferencesUtil.setString("runtime", "studio",
						mMeDetailMsb.organization.title);
				GlobalConstants.studio = mMeDetailMsb.organization.title;
			} else
				GlobalConstants.studio = "";

			// An empty icon shows the default drawable; otherwise the image loads from the URL
			// built by getHxImageUrlForHW, with the same drawable as placeholder.
			if (TextUtils.isEmpty(object.author.icon)) {
				aq.id(R.id.iv_icon).image(R.drawable.default_student_icon);
			} else {
				ImageLoaderMsb
						.getInstance()
						.loadImage(
								XxmdClientImageApi
										.getHxImageUrlForHW(object.author.icon),
								aq.id(R.id.iv_icon).getImageView(),
								R.drawable.default_student_icon);
			}
			aq.id(R.id.tv_name).text(object.author.nickname);
			aq.id(R.id.tv_integral).text("积分:" + object.author.money);
			aq.id(R.id.tv_id).text("ID:" + object.author.number);
			MainApplication.getInstance().money = object.author.money;
			MainApplication.getInstance().id = object.author.number;
			// A checked account gets the "v" badge when its type is 2 and the student badge
			// otherwise; an unchecked one hides the badge.
			if (object.author.ischeck) {
				if (object.author.type == 2) {
					aq.id(R.id.iv_v).visibility(View.VISIBLE)
							.image(R.drawable.v);
				} else
					aq.id(R.id.iv_v).image(R.drawable.icon_v_student)
							.visibility(View.VISIBLE);
			} else {
				aq.id(R.id.iv_v).visibility(View.GONE);
			}
			// Runs after the checks above, so a government account always shows the government
			// icon, even when ischeck is false.
			if (object.author.isgov) {
				aq.id(R.id.iv_v).visible()
						.image(R.drawable.icon_gov);
			}
			if (GlobalConstants.usertype == 2)// 老师身份
			{
				if (object != null && object.author != null
						&& object.author.leveldesc != null) {
					aq.id(R.id.tv_desc).text(object.author.leveldesc);
				} else {
					aq.id(R.id.tv_desc).text("");
				}
				// Address text is set only when local is present; otherwise the text from the
				// previous load stays on screen.
				if (object.author.local != null) {
					aq.id(R.id.tv_addr).text(
							object.author.local.province + "  "
									+ object.author.local.city);
				}
				if (TextUtils.isEmpty(object.author.description)) {
					aq.id(R.id.tv_introduction).visibility(View.GONE);
				} else {
					aq.id(R.id.tv_introduction).visibility(View.VISIBLE);
					aq.id(R.id.tv_introduction).text(object.author.description);
				}
				// The listener is set again on every load; tapping the header opens the browse
				// page for the current user with their type and category.
				aq.id(R.id.user_head).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						StatUtil.onEvent(mContext, "user_click_browse_1_2");
						startUserBrowserActivity(GlobalConstants.userid,
								GlobalConstants.usertype,
								GlobalConstants.usercateid);
					}
				});
			} else {
				if (object != null && object.author != null
						&& object.author.grade != null) {
					aq.id(R.id.tv_desc).text(object.author.grade);
				} else {
					aq.id(R.id.tv_desc).text("");
				}
				
				if(object.author != null && object.author.local != null ){
					aq.id(R.id.tv_addr).text(
							object.author.local.province + "  "
									+ object.author.local.city);
				}
				// Students never show an introduction, whatever description the server returns.
				aq.id(R.id.tv_introduction).visibility(View.GONE);
				aq.id(R.id.user_head).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						startUserBrowserActivity(GlobalConstants.userid,
								GlobalConstants.usertype,
								GlobalConstants.usercateid);
					}
				});
			}

		}
	}

	/**
	 * Used as the header's right-hand button in initDisplay and onResume; it opens the profile
	 * editor with a slide-left transition.
	 */
	public View.OnClickListener editListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, UserInfoActivity.class);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_in_slide_left, R.anim.activity_out_slide_left);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	public void onEventMainThread(LoginEvent event) {
		initData(true,true);
	}
	
	/**
	 * The badges are set at once from the global unread counts; the silent reload then overwrites
	 * them with the server's counts if it succeeds.
	 */
	public void onEventMainThread(FeedCountEvent event){
		initData(true,true);
		Commons.setUnReadCount(aq.id(R.id.tv_new_count_smsg)
				.getTextView(), GlobalConstants.unReadCount);
		Commons.setUnReadCount(aq.id(R.id.tv_new_count_sgroup)
				.getTextView(), GlobalConstants.urprivatemessage);
	}
	
	public void onEventMainThread(RefreshMeEvent event){
		initData(true, true);
	}

	public void onEventMainThread(UserEditEvent event){
		initData(true, true);
	}
}
