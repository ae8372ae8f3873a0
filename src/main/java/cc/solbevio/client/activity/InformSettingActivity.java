/*
 * Shows four notification toggles (support, comment, reply, dynamic) and keeps them in step with
 * the server and with local preferences. On create, initData fetches the server settings. On
 * success, showData stores them in the "notify_setting" preferences and sets the switches; on any
 * failure, setLoacl reads those preferences instead. Each switch has a mirror boolean field, and
 * open and close change that field first, then setFeed posts all four fields. A rejected or failed
 * post calls recover to flip the field and switch back, while a success calls saveState to persist
 * just the changed one.
 */
package cc.solbevio.client.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.bean.serverRetObj.BaseResult;
import com.drabero.client.bean.serverRetObj.FeedResult;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.view.SlideSwitch;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SharedPreferencesUtil;
import com.drabero.framework.util.SystemInfoUtil;

/**
 * 通知设置页面
 */
public class InformSettingActivity extends BaseActivity implements
		NetNotView.GetDataListener, SlideSwitch.SlideListener {
	private LoadingDialog loadingDialog;
	private AQuery aq;
	private NetNotView netNotView;// 空页面
	/**
	 * The four switches; each is paired with the like-named boolean below.
	 */
	private SlideSwitch support_switch, comment_switch, reply_switch,
			dynamic_switch;
	/**
	 * Mirrors what each switch shows. open and close compare against it to skip repeated
	 * callbacks, and setFeed sends all four as the full settings.
	 */
	private boolean support_switch_state, comment_switch_state,
			reply_switch_state, dynamic_switch_state;
	private BaseProtocol<FeedResult> getFeedRequest;
	private BaseProtocol<BaseResult> setFeedRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inform_setting_activity);
		aq = new AQuery(this);
		initDisplay();
		initData();

	}

	private void initDisplay() {
		initHander(false, true, "", 0, leftListener, "通知设置", 0, null, "", 0, null);
		// These views must be found before initData runs, since its callback uses loadingDialog
		// and the switches.
		loadingDialog = (LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.net_not_view).getView();
		// The empty-page view calls back onGetData, which repeats the fetch.
		netNotView.setGetDataListener(this);
		support_switch = (SlideSwitch) aq.id(R.id.support_switch).getView();
		comment_switch = (SlideSwitch) aq.id(R.id.comment_switch).getView();
		reply_switch = (SlideSwitch) aq.id(R.id.reply_switch).getView();
		dynamic_switch = (SlideSwitch) aq.id(R.id.dynamic_switch).getView();
		// The activity listens to all four switches, so open and close tell them apart by view id.
		support_switch.setSlideListener(this);
		comment_switch.setSlideListener(this);
		reply_switch.setSlideListener(this);
		dynamic_switch.setSlideListener(this);
	}

	private void initData() {
		// The loading dialog stays up until the callback cancels it, on success and failure alike.
		loadingDialog.show();
		getFeedRequest = IwaaApi.getFeed();
		getFeedRequest.callback(new AjaxCallback<FeedResult>() {
			@Override
			public void callback(String url, FeedResult object, AjaxStatus status) {
				loadingDialog.cancel();
				if (this != null && object != null) {
					if (object == null || object.status != 0) {
						CommonUtil.toast(Toast.LENGTH_SHORT, object.msg);
						// On a server error the message is shown and the switches fall back to the
						// last locally saved values.
						setLoacl();
					} else {
						showData(object);
					}
				} else {
					// A null result counts as a failed request; the no-network toast appears only
					// when the device is offline, but the local fallback runs either way.
					if (!SystemInfoUtil.isNetworkAvailable()) {
						CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
					}
					setLoacl();
				}
			}
		});
		getFeedRequest.execute(aq, -1L);
	}

	private void showData(FeedResult result) {
		// 把后台的数据保存到本地
		SharedPreferencesUtil.setBoolean("notify_setting", "notify_support",
				result.support);
		SharedPreferencesUtil.setBoolean("notify_setting", "notify_comment",
				result.comment);
		SharedPreferencesUtil.setBoolean("notify_setting", "notify_repley",
				result.restore);
		SharedPreferencesUtil.setBoolean("notify_setting", "notify_dynamic",
				result.trend);
		// The fields are updated along with the switches, so a later open or close that reports
		// the value already shown sends nothing.
		support_switch_state = result.support;
		comment_switch_state = result.comment;
		reply_switch_state = result.restore;
		dynamic_switch_state = result.trend;
		// 加载到按钮上
		support_switch.setState(result.support, false);
		comment_switch.setState(result.comment, false);
		reply_switch.setState(result.restore, false);
		dynamic_switch.setState(result.trend, false);
	}

	/**
	 * Reads the cached settings; a key never written yields true, so with nothing saved all four
	 * switches show on.
	 */
	private void setLoacl() {
		support_switch_state = SharedPreferencesUtil.getBoolean(
				"notify_setting", "notify_support", true);
		comment_switch_state = SharedPreferencesUtil.getBoolean(
				"notify_setting", "notify_comment", true);
		reply_switch_state = SharedPreferencesUtil.getBoolean(
				"notify_setting", "notify_repley", true);
		dynamic_switch_state = SharedPreferencesUtil.getBoolean(
				"notify_setting", "notify_dynamic", true);
		support_switch.setState(support_switch_state, false);
		comment_switch.setState(comment_switch_state, false);
		reply_switch.setState(reply_switch_state, false);
		dynamic_switch.setState(dynamic_switch_state, false);
	}

	/**
	 * Back button in the header, wired through initHander; it just closes the screen.
	 */
	private View.OnClickListener leftListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onGetData() {
		initData();
	}

	@Override
	public void open(SlideSwitch v) {
		// Example: support is shown off and the user slides it on, so support_switch_state goes
		// from false to true and setFeed(R.id.support_switch) posts; a second open for the same
		// switch while the field is true sends nothing.
		switch (v.getId()) {
		case R.id.support_switch:
			if (support_switch_state == false) {
				support_switch_state = true;
				setFeed(R.id.support_switch);
			}
			break;
		case R.id.comment_switch:
			if (comment_switch_state == false) {
				comment_switch_state = true;
				setFeed(R.id.comment_switch);
			}
			break;
		case R.id.reply_switch:
			if (reply_switch_state == false) {
				reply_switch_state = true;
				setFeed(R.id.reply_switch);
			}
			break;
		case R.id.dynamic_switch:
			if (dynamic_switch_state == false) {
				dynamic_switch_state = true;
				setFeed(R.id.dynamic_switch);
			}
			break;
		}
	}

	@Override
	public void close(SlideSwitch v) {
		// Mirror of open: only a switch whose field is still true is turned off and posted.
		switch (v.getId()) {
		case R.id.support_switch:
			if (support_switch_state == true) {
				support_switch_state = false;
				setFeed(R.id.support_switch);
			}
			break;
		case R.id.comment_switch:
			if (comment_switch_state == true) {
				comment_switch_state = false;
				setFeed(R.id.comment_switch);
			}
			break;
		case R.id.reply_switch:
			if (reply_switch_state == true) {
				reply_switch_state = false;
				setFeed(R.id.reply_switch);
			}
			break;
		case R.id.dynamic_switch:
			if (dynamic_switch_state == true) {
				dynamic_switch_state = false;
				setFeed(R.id.dynamic_switch);
			}
			break;
		}
	}

	/*
	 * 设置通知设置
	 */
	private void setFeed(final int id) {
		// When offline nothing is sent, and recover undoes the change that open or close already
		// made to the field.
		if (!SystemInfoUtil.isNetworkAvailable()) {
			CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			recover(id);
		} else {
			// weixinDialog is set up here and cancelled on every path of the callback.
			weixinDialogInit("正在设置...");
			// The request carries all four current fields, not just the one changed, so the server
			// receives the whole set each time.
			setFeedRequest = IwaaApi.setFeed(support_switch_state,
					comment_switch_state, reply_switch_state,
					dynamic_switch_state);
			setFeedRequest.callback(new AjaxCallback<BaseResult>() {
				@Override
				public void callback(String url, BaseResult object,
						AjaxStatus status) {
					if (this != null && object != null) {
						// A nonzero status counts as a rejection: the switch is rolled back and
						// nothing is saved locally.
						if (object.status != 0) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "设置失败！");
							weixinDialog.cancel();
							recover(id);
						} else {
							// 保存本地
							saveState(id);
							CommonUtil.toast(Toast.LENGTH_SHORT, "设置成功！");
							weixinDialog.cancel();
						}
					} else {
						if (!SystemInfoUtil.isNetworkAvailable()) {
							CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
						}
						weixinDialog.cancel();
						recover(id);
					}
				}
			});
			setFeedRequest.execute(aq, -1L);
		}
	}

	/*
	 * 恢复原样
	 */
	private void recover(int id) {
		// Each case flips the field back, because open or close changed it before the request, and
		// redraws that switch. Example: comment was true, close set it to false, the post failed,
		// so it returns to true and the switch shows on again.
		switch (id) {
		case R.id.support_switch:
			support_switch_state = support_switch_state ? false : true;
			support_switch.setState(support_switch_state, false);
			break;
		case R.id.comment_switch:
			comment_switch_state = comment_switch_state ? false : true;
			comment_switch.setState(comment_switch_state, false);
			break;
		case R.id.reply_switch:
			reply_switch_state = reply_switch_state ? false : true;
			reply_switch.setState(reply_switch_state, false);
			break;
		case R.id.dynamic_switch:
			dynamic_switch_state = dynamic_switch_state ? false : true;
			dynamic_switch.setState(dynamic_switch_state, false);
			break;
		}
	}

	/**
	 * The keys match those read by setLoacl and written by showData, including "notify_repley"; an
	 * id outside the four cases writes nothing.
	 */
	private void saveState(int id) {
		switch (id) {
		case R.id.support_switch:
			SharedPreferencesUtil.setBoolean("notify_setting",
					"notify_support", support_switch_state);
			break;
		case R.id.comment_switch:
			SharedPreferencesUtil.setBoolean("notify_setting",
					"notify_comment", comment_switch_state);
			break;
		case R.id.reply_switch:
			SharedPreferencesUtil.setBoolean("notify_setting",
					"notify_repley", reply_switch_state);
			break;
		case R.id.dynamic_switch:
			SharedPreferencesUtil.setBoolean("notify_setting",
					"notify_dynamic", dynamic_switch_state);
			break;
		}
	}

}
