/*
 * Shows a one-to-one private message conversation with the user named in the launch extras.
 * History loads page by page into a pull-to-refresh list, and the shared `time` cursor ties
 * pull-down, pull-up, retry and the refresh event together. The input bar pairs a custom edit text
 * with a two-page emoji picker that caps a message at 8 emoji. Text is sent through IwaaApi and
 * appended locally on success. The screen registers with EventBus in onCreate and unregisters in
 * onDestroy; leaving it from a push may start StartupActivity instead of just closing.
 */
package cc.solbevio.client.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cc.solbevio.client.R;
import cc.solbevio.client.adapter.PrivateLetterAdapter;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drabero.client.GlobalConstants;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.StartupActivity;
import com.drabero.client.activity.MainActivity;
import com.drabero.client.bean.serverRetObj.MsbUserprofileResult;
import com.drabero.client.bean.serverRetObj.iwaa.GetChatMessageResult;
import com.drabero.client.bean.serverRetObj.iwaa.Message;
import com.drabero.client.bean.serverRetObj.iwaa.SendPrivateMessageResult;
import com.drabero.client.bean.serverRetObj.iwaa.UserInfo;
import com.drabero.client.emoji.ExpressionUtil;
import com.drabero.client.emoji.Expressions;
import com.drabero.client.event.RefreshLetterListEvent;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.WinxinEditText;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the no-network view's retry listener, so that view's onGetData reloads through the
 * same initData path that a pull refresh uses.
 */
public class PrivateLetterActivity extends BaseActivity implements
		NetNotView.GetDataListener {
	private PullToRefreshListView ptrlist;
	private BaseProtocol<GetChatMessageResult> chatmessages;
	private LoadingDialog loadingDialog;
	private NetNotView netNotView;
	private String userid = "";
	private String username = "";
	/**
	 * Paging cursor for the history request. Empty means the first page; otherwise it holds the
	 * create_timestamp of the last message received, which showData sets.
	 */
	private String time = "";
	private AQuery aq;
	private UserInfo userinfo;
	private PrivateLetterAdapter adapter;
	public WinxinEditText mEditTextContent;
	private Button mBtnSend;
	private ViewPager viewPager;
	private ArrayList<GridView> grids;
	private GridView gView1, gView2;
	private LinearLayout page_select;
	private ImageView page0, page1;
	/**
	 * Set from the "isPush" extra. Both cancelListener and onBackPressed read it to decide whether
	 * leaving must start StartupActivity.
	 */
	private boolean isPush = false;
	private BaseProtocol<SendPrivateMessageResult> sendMessage;
	public static final String USERID = "userid"; // 目标userId
	public static final String USERNAME = "username"; // 目标用户名
	public static final String USERINFO = "userinfo";// 目标用户信息

	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When opened from a push with no live MainActivity, the app is entered through
			// StartupActivity with the isPush flag instead of just closing this screen.
			if (isPush) {
				if (MainActivity.getMainActivity() != null) {
					finish();
					overridePendingTransition(R.anim.activity_in_slide_right,
							R.anim.activity_out_slide_right);
				} else {
					Intent intent = new Intent(PrivateLetterActivity.this,
							StartupActivity.class);
					intent.putExtra("isPush", true);
					startActivity(intent);
					finish();
				}
			} else {
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privateletter);
		// Lets onEventMainThread receive refresh events while this screen exists; onDestroy
		// removes the registration.
		EventBus.getDefault().register(this);
		// The extras carry the target id, display name, push flag and an optional serialized
		// UserInfo; missing keys fall back to an empty string, false or null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userid = bundle.getString(USERID, "");
			username = bundle.getString(USERNAME, "");
			isPush = bundle.getBoolean("isPush", false);
			Serializable s = bundle.getSerializable(USERINFO);
			if (s != null) {
				userinfo = (UserInfo) s;
			}
		} else {
			CommonUtil.toast(Toast.LENGTH_SHORT, "参数错误");
			finish();
		}
		// This AQuery instance serves for view lookup and as the executor of every request below.
		aq = new AQuery(this);
		initDiaplay();
		// Runs 300 ms after setup. setRefreshing shows the refresh header and fires the refresh
		// listener, which loads the first page.
		ptrlist.postDelayed(new Runnable() {
			public void run() {
				ptrlist.setRefreshing();
			}
		}, 300);
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void initDiaplay() {
		initHander(true, "", 0, cancelListener, username, 0, null, "", 0, null);
		ptrlist = (PullToRefreshListView) aq.id(R.id.ptrlist).getView();
		ptrlist.setEmptyView(View.inflate(this, R.layout.empty_view, null));
		ptrlist.getRefreshableView().setDivider(
				new ColorDrawable(getResources().getColor(R.color.black)));
		ptrlist.getRefreshableView().setDividerHeight(1);
		// With no UserInfo passed in, the adapter starts with a stub holding only the id;
		// getUserInfo later swaps in the icon and nickname.
		if (userinfo == null) {
			userinfo = new UserInfo();
			userinfo._id = userid;
			getUserInfo();
		}
		adapter = new PrivateLetterAdapter(this, 0, 0,
				new ArrayList<Message>(), userinfo);
		ptrlist.setAdapter(adapter);
		// Pull-down clears the cursor, so showData empties the list and loads from the first page.
		// Pull-up keeps the cursor and appends the page after the last message received.
		ptrlist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				time = "";
				initData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				initData();
			}
		});
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		netNotView.setGetDataListener(this);
		initChattingBar();
		initEmojiViewPager();
	}

	private void initData() {
		// Asks for up to "20" messages for this target from the cursor on; the count is passed as
		// a string.
		chatmessages = IwaaApi.getChatMessage(userid, time, "20");
		chatmessages.callback(new AjaxCallback<GetChatMessageResult>() {

			@Override
			public void callback(String url, GetChatMessageResult object,
					AjaxStatus status) {
				// The list header is closed on every outcome: success, server error and failed
				// request.
				ptrlist.post(new Runnable() {
					@Override
					public void run() {
						ptrlist.onRefreshComplete();
					}
				});
				if (this != null && object != null) {
					// A non-zero status is a server error. The retry view is shown and the
					// server's message is toasted.
					if (object.status != 0) {
						// 服务器返回错误
						netNotView.show();
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
					} else {
						showData(object);
					}
				} else {
					// 请求失败
					netNotView.show();
					// A null result counts as a failed request. The toast appears only when the
					// device reports no network; otherwise only the retry view shows.
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}
			}

		});
		chatmessages.execute(aq, -1L);
	}

	private void showData(GetChatMessageResult object) {
		// An empty cursor marks a first-page load, so old rows are dropped first. For example,
		// pull-down sets time to "", the list clears, 20 rows are added and time becomes the 20th
		// row's timestamp; the next pull-up sends that timestamp and appends.
		if (TextUtils.isEmpty(time)) {
			adapter.clear();
		}
		if (object.list != null && object.list.size() > 0) {
			adapter.addAll(object.list);
		}
		// The cursor moves only when the page is non-empty and its last element is non-null. An
		// empty page leaves it unchanged, so the next pull-up asks for the same position again.
		if (object.list != null && object.list.size() > 0
				&& object.list.get(object.list.size() - 1) != null) {
			time = object.list.get(object.list.size() - 1).create_timestamp;
		}
	}

	@Override
	public void onGetData() {
		initData();
	}

	private void getUserInfo() {
		// Runs only when no UserInfo was passed in. The callback uses adapter, which initDiaplay
		// assigns right after this call and before the asynchronous reply can arrive.
		IwaaApi.getUserSelfProfileTest(0, "0", userid).callback(
				new AjaxCallback<MsbUserprofileResult>() {

					@Override
					public void callback(String url,
							MsbUserprofileResult object, AjaxStatus status) {
						// On failure, or when author is missing, the id-only stub stays in the
						// adapter.
						if (object != null && object.status == 0
								&& object.author != null) {
							UserInfo info = new UserInfo();
							info._id = userid;
							info.icon = object.author.icon;
							info.nickname = object.author.nickname;
							adapter.setUserInfo(info);
						}
					}

				}).execute(aq, -1L);
	}

	private void initChattingBar() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(chattingBarlListener);
		page_select = (LinearLayout) findViewById(R.id.page_select);
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		mEditTextContent = (WinxinEditText) findViewById(R.id.et_sendmessage);
		// biaoqingClick returns true only when it opens the picker, after hiding the keyboard, and
		// false when it closes it. canleBiaoqing always hides the picker and its page dots.
		mEditTextContent.setBiaoqingListener(new WinxinEditText.BiaoqingListener() {
			@Override
			public boolean biaoqingClick() {
				boolean result = false;
				if (viewPager.getVisibility() == View.VISIBLE) {
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
				} else {
					hideInputMode();
					viewPager.setVisibility(View.VISIBLE);
					page_select.setVisibility(View.VISIBLE);
					result = true;
				}
				return result;
			}

			@Override
			public void canleBiaoqing() {
				viewPager.setVisibility(View.GONE);
				page_select.setVisibility(View.GONE);
			}
		});

	}

	private void initEmojiViewPager() {
		LayoutInflater mInflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) mInflater.inflate(R.layout.emoji_grid1, null);
		gView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// Each grid gets one cell per image plus a final delete cell, so position == length means
		// delete. With 20 images, positions 0 to 19 insert emoji and position 20 deletes.
		for (int i = 0; i < Expressions.expressionImgs.length + 1; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			if (i == Expressions.expressionImgs.length) {
				listItem.put("image", R.drawable.chatting_del_normal);
			} else {
				listItem.put("image", Expressions.expressionImgs[i]);
			}
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.emoji_grid_item, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		// emojiOnItemClickListener uses this tag to choose between the two image and name array
		// pairs, so the tag strings must match the checks there.
		gView1.setTag("gView1");
		gView1.setOnItemClickListener(emojiOnItemClickListener);
		grids.add(gView1);
		gView2 = (GridView) mInflater.inflate(R.layout.emoji_grid2, null);
		gView2.setTag("gView2");
		gView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		grids.add(gView2);
		List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < Expressions.expressionImgs1.length + 1; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			if (i == Expressions.expressionImgs1.length) {
				listItem.put("image", R.drawable.chatting_del_normal);
			} else {
				listItem.put("image", Expressions.expressionImgs1[i]);
			}
			listItems2.add(listItem);
		}
		SimpleAdapter simpleAdapter2 = new SimpleAdapter(this, listItems2,
				R.layout.emoji_grid_item, new String[] { "image" },
				new int[] { R.id.image });
		gView2.setAdapter(simpleAdapter2);
		gView2.setOnItemClickListener(emojiOnItemClickListener);
		System.out.println("GridView的长度 = " + grids.size());
		// The pages are the two prebuilt grids, added to and removed from the pager by position.
		// isViewFromObject compares identity because each page object is the view itself.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(grids.get(position));
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(grids.get(position));
				return grids.get(position);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		// onPageSelected highlights dot page0 or page1; any other position changes nothing.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	public AdapterView.OnItemClickListener emojiOnItemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicks from a grid without one of the two string tags are ignored.
			if (parent.getTag() != null && parent.getTag() instanceof String) {
				String gridViewTag = (String) parent.getTag();
				if (gridViewTag.equals("gView1")) {
					handlerEmojiOnItemClick(position,
							Expressions.expressionImgs,
							Expressions.expressionImgNames);
				} else if (gridViewTag.equals("gView2")) {
					handlerEmojiOnItemClick(position,
							Expressions.expressionImgs1,
							Expressions.expressionImgNames1);
				}

			}
		}
	};

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int position) {
			System.out.println("页面滚动" + position);
		}

		@Override
		public void onPageScrolled(int position, float arg1, int arg2) {
			System.out.println("换页了" + position);
		}

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_unfocused));
				break;
			default:
				break;
			}

		}
	}

	public void handlerEmojiOnItemClick(int position, int[] expressionImages,
			String[] expressionImageNames) {
		// A plain-string snapshot of the field, used only for counting emoji; the insert below
		// goes into the live Editable.
		String content = mEditTextContent.getText().toString();
		if (position == expressionImages.length) {// 如果是最后一个，则是删除按钮
			// Dispatching a key event lets the edit text delete at the cursor itself instead of
			// this method editing the text.
			KeyEvent event = new KeyEvent(0L, 0L, 0, 67, 0, 0, 0, 0, 6);
			mEditTextContent.dispatchKeyEvent(event);
		} else {// 则创建个表情文本
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					expressionImages[(position % expressionImages.length)]);

			ImageSpan imageSpan = new ImageSpan(bitmap);
			// The shown text is the emoji name without its first and last characters, and the
			// image span covers all of it. A 6-character name gives 4 characters with the image
			// over indices 0 to 4.
			SpannableString spannableString = new SpannableString(
					expressionImageNames[position].substring(1,
							expressionImageNames[position].length() - 1));
			spannableString.setSpan(imageSpan, 0,
					expressionImageNames[position].length() - 2,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Appended only to the snapshot, so the count below includes the emoji about to be
			// inserted.
			content += spannableString;
			try {
				// 统计加入新表情后的表情个数，超过8个则不再插入
				ExpressionUtil.emojiNum = 0;
				ExpressionUtil.getExpressionString(this, "" + content.subSequence(0, content.length()),
						"f0[0-9]{2}|f10[0-7]",true);

				// A count above 8 means this insert would exceed the limit of 8. The counter is reset
				// before returning so the next count starts from zero.
				if (ExpressionUtil.emojiNum >= 9) {
					Toast.makeText(this, "最多发送8个表情", Toast.LENGTH_LONG).show();
					ExpressionUtil.emojiNum = 0;
					return;
				}
				// Inserts at the cursor rather than at the end, and keeps the span so the image
				// shows in the field.
				mEditTextContent.getText()
						.insert(mEditTextContent.getSelectionStart(),
								spannableString);
			} catch (Exception e) {
				// On any error the counter is reset and the emoji is not inserted.
				ExpressionUtil.emojiNum = 0;
				e.printStackTrace();
			}
			System.out.println("edit的内容 = " + spannableString);
		}
	}

	/**
	 * 隐藏表情面板并恢复表情图标
	 */
	public void hideBiaoqing() {
		if (viewPager.getVisibility() == View.VISIBLE) {
			viewPager.setVisibility(View.GONE);
			page_select.setVisibility(View.GONE);
			Drawable imgAble = getResources().getDrawable(
					R.drawable.chatting_biaoqin);
			mEditTextContent.setCompoundDrawablesWithIntrinsicBounds(null, null,
					imgAble, null);
		}
	}

	public View.OnClickListener chattingBarlListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_send:
				// With no logged-in user, the login screen opens instead of sending, and the typed
				// text stays in the field.
				if (TextUtils.isEmpty(GlobalConstants.userid)) {
					Intent intent = new Intent(PrivateLetterActivity.this,
							SUserLoginActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_in_slide_up,
							R.anim.activity_out_fixed);
					break;
				}
				String content = mEditTextContent.getText().toString();

				// Turns emoji spans back into their text names with the same name pattern, so the
				// request carries plain text.
				content = ExpressionUtil.getExpressionStringToEmojiName(
						PrivateLetterActivity.this, content, "f0[0-9]{2}|f10[0-7]");

				// The check happens after conversion; a message of only spaces still counts as
				// non-empty.
				if (content.length() > 0) {
					// 发送消息
					mEditTextContent.canleFaceFocus();
					// The keyboard is hidden 500 ms after the field's face focus is cleared.
					AQUtility.postDelayed(new Runnable() {
						@Override
						public void run() {
							hideInputMode();
						}
					}, 500);
					if (viewPager.getVisibility() == View.VISIBLE) {
						viewPager.setVisibility(View.GONE);
						page_select.setVisibility(View.GONE);
					}
					sendMsgApi(content);
				} else {
					Toast.makeText(PrivateLetterActivity.this, "不能发送空消息",
							Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
	};

	private void sendMsgApi(final String content) {
		// A progress dialog shows while sending; the callback cancels it on both the success path
		// and the failure path.
		weixinDialogInit("正在发送...");
		sendMessage = IwaaApi.sendPrivateMessage(userid, content);
		sendMessage.callback(new AjaxCallback<SendPrivateMessageResult>() {

			public void callback(String url, SendPrivateMessageResult object,
					AjaxStatus status) {
				weixinDialog.cancel();
				if (this != null && object != null) {
					if (object.status != 0) {
						if (object.msg != null && !object.msg.equals("")) {
							CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
						}
					} else {
						// On success the field is cleared and a local Message is appended. It
						// carries the current user's id, the send time in milliseconds and the
						// sent text, and the history is not reloaded.
						mEditTextContent.setText("");
						Message msg = new Message();
						msg._id = GlobalConstants.userid;
						msg.userid = GlobalConstants.userid;
						msg.create_timestamp = System.currentTimeMillis() + "";
						msg.text = content;
						adapter.addItem(msg);
					}
				} else {
					weixinDialog.cancel();
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
				}
			}
		});
		sendMessage.execute(aq, -1L);
	}

	@Override
	public void onBackPressed() {
		// Same exit logic as cancelListener, except that the non-push path also plays the
		// slide-right exit animation.
		if (isPush) {
			if (MainActivity.getMainActivity() != null) {
				finish();
				overridePendingTransition(R.anim.activity_in_slide_right,
						R.anim.activity_out_slide_right);
			} else {
				Intent intent = new Intent(this, StartupActivity.class);
				intent.putExtra("isPush", true);
				startActivity(intent);
				finish();
			}
		} else {
			finish();
			overridePendingTransition(R.anim.activity_in_slide_right,
					R.anim.activity_out_slide_right);
		}
	}

	public void onEventMainThread(RefreshLetterListEvent event) {
		// Events for other conversations are ignored. A match clears the cursor and reloads from
		// the first page, replacing the list.
		if (event != null && event.id.equals(userid)) {
			time = "";
			initData();
		}
	}
}
