package com.drabero.client.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cc.solbevio.client.R;
import cc.solbevio.client.fragment.SFoundFragment;
import cc.solbevio.client.fragment.SKinderGartenFragment;
import cc.solbevio.client.fragment.SMeFragment;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.bean.serverRetObj.RefreshControl;
import com.drabero.client.bean.serverRetObj.iwaa.GetFeedCountResult;
import com.drabero.client.event.FeedCountEvent;
import com.drabero.client.event.GetCityEvent;
import com.drabero.client.event.GetFeedCountEvent;
import com.drabero.client.event.LoginFinishEvent;
import com.drabero.client.event.RefreshMeEvent;
import com.drabero.client.event.RefreshSameGradeEvent;
import com.drabero.client.fragment.CollegesFragment;
import com.drabero.client.fragment.ContactFragment;
import com.drabero.client.fragment.FragmentItem;
import com.drabero.client.fragment.GalleryFragment;
import com.drabero.client.fragment.HomePageFragment;
import com.drabero.client.fragment.MainFragmentOuter;
import com.drabero.client.protocol.IwaaApi;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.protocol.BaseProtocol;

import de.greenrobot.event.EventBus;

/**
 * The main screen: one fragment per tab. The first five tabs are the pages 1 to 5 of
 * RefreshControl (home, kindergarten, found, me, circles): login and registration show page 4 (me)
 * and refresh the circles (5) that a login changes; a push of type 14 opens toPage 4 (me, with the
 * notices). The older screens follow.
 */
public class MainActivity extends FragmentActivity {
	public static boolean isForeground = false;
	public static boolean isTestData = false;
	private static MainActivity mainActivity;

	private static final int[] TAB_IDS = { R.id.main_tab_home, R.id.main_tab_kindergarten,
			R.id.main_tab_found, R.id.main_tab_me, R.id.main_tab_circle,
			R.id.main_tab_colleges, R.id.main_tab_gallery, R.id.main_tab_contact };

	// Callers set these to null to have the tab built again the next time it shows.
	public SKinderGartenFragment kinderGartenFragment;
	public SMeFragment mMeFragment;

	private final Fragment[] fragments = new Fragment[TAB_IDS.length];
	private int currentTab = 0;
	private AQuery aq;

	public static MainActivity getMainActivity() {
		return mainActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		aq = new AQuery(this);
		EventBus.getDefault().register(this);
		for (int i = 0; i < TAB_IDS.length; i++) {
			final int index = i;
			findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTab(index);
				}
			});
		}
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	/**
	 * "mainRefresh" drops the tabs to load again and shows its page; otherwise a push shows page
	 * "toPage" (0 keeps the current tab).
	 */
	private void handleIntent(Intent intent) {
		RefreshControl control = (RefreshControl) intent.getSerializableExtra("mainRefresh");
		int toPage = intent.getIntExtra("toPage", 0);
		if (control != null) {
			for (int page = 1; page <= 5; page++) {
				if (control.isRefresh(page)) {
					dropTab(page - 1);
				}
			}
			showTab(control.getPage() - 1);
			// The login and register screens close once the main screen is back.
			EventBus.getDefault().post(new LoginFinishEvent());
		} else if (intent.getBooleanExtra("isPush", false) && toPage > 0) {
			showTab(toPage - 1);
		} else {
			showTab(currentTab);
		}
	}

	private Fragment newFragment(int index) {
		switch (index) {
		case 0:
			return new HomePageFragment();
		case 1:
			return new SKinderGartenFragment();
		case 2:
			return new SFoundFragment();
		case 3:
			return new SMeFragment();
		case 4:
			return new MainFragmentOuter();
		case 5:
			return new CollegesFragment();
		case 6:
			return new GalleryFragment();
		default:
			return new ContactFragment();
		}
	}

	private void dropTab(int index) {
		if (fragments[index] != null) {
			getSupportFragmentManager().beginTransaction().remove(fragments[index])
					.commitAllowingStateLoss();
			fragments[index] = null;
		}
	}

	private void showTab(int index) {
		if (fragments[1] != kinderGartenFragment) {
			dropTab(1);
		}
		if (fragments[3] != mMeFragment) {
			dropTab(3);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (fragments[index] == null) {
			fragments[index] = newFragment(index);
			ft.add(R.id.main_container, fragments[index]);
		}
		for (int i = 0; i < fragments.length; i++) {
			if (fragments[i] != null && i != index) {
				ft.hide(fragments[i]);
			}
		}
		ft.show(fragments[index]).commitAllowingStateLoss();
		kinderGartenFragment = (SKinderGartenFragment) fragments[1];
		mMeFragment = (SMeFragment) fragments[3];
		currentTab = index;
		for (int i = 0; i < TAB_IDS.length; i++) {
			TextView tab = (TextView) findViewById(TAB_IDS[i]);
			tab.setSelected(i == index);
			tab.setTextColor(i == index ? 0xFFFF6600 : 0xFF666666);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		// Both come from AreaSchoolActivity, started by FragmentItem through this activity.
		if (requestCode == 10) {
			EventBus.getDefault().post(new GetCityEvent(data.getStringExtra("name")));
		} else if (requestCode == FragmentItem.REQUEST_ROLE) {
			EventBus.getDefault().post(new RefreshSameGradeEvent(data.getStringExtra("name")));
		}
	}

	public void onEventMainThread(GetFeedCountEvent event) {
		BaseProtocol<GetFeedCountResult> request = IwaaApi.getFeedCount();
		request.callback(new AjaxCallback<GetFeedCountResult>() {
			@Override
			public void callback(String url, GetFeedCountResult object, AjaxStatus status) {
				if (object == null || object.status != 0) {
					return;
				}
				GlobalConstants.unReadCount = object.urnoticecount;
				GlobalConstants.urprivatemessage = object.urprivatemesscount;
				EventBus.getDefault().post(new FeedCountEvent());
			}
		});
		request.execute(aq, -1L);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		StatUtil.onResume(this);
		// Set by the screens that change what the Me tab counts (follows, subscriptions ...).
		if (MainApplication.getInstance().isRefreshMe) {
			MainApplication.getInstance().isRefreshMe = false;
			EventBus.getDefault().post(new RefreshMeEvent());
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		StatUtil.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		if (mainActivity == this) {
			mainActivity = null;
		}
		super.onDestroy();
	}
}
