/*
 * Shows the user's points total and consecutive sign-in streak, lets them sign in once, and opens
 * web pages for the points rules, prize redemption and redemption history. On creation it loads
 * the sign-in config. That load fills the money field, the streak and total labels, and the state
 * of the sign-in button. When the load returns nothing, NetNotView is shown, and its retry calls
 * onGetData, which repeats the load. A successful sign-in adds the returned score to the stored
 * money for display and to the application-wide total. It also sets the application-wide isSign
 * flag and shows a non-cancelable animation dialog that a delayed task closes.
 */
package com.drabero.client.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.drabero.client.GlobalConstants;
import com.drabero.client.MainApplication;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.activity.WebViewActivity;
import com.drabero.client.bean.serverRetObj.AsynConfigResult;
import com.drabero.client.bean.serverRetObj.SignInResult;
import com.drabero.client.protocol.MeiShuBabyApi;
import com.drabero.client.protocol.DrabeRoApi;
import com.drabero.client.utils.StatUtil;
import com.drabero.client.widget.LoadingDialog;
import com.drabero.client.widget.NetNotView;
import com.drabero.client.widget.SignInDialog;
import com.drabero.framework.protocol.BaseProtocol;
import com.drabero.framework.util.CommonUtil;
import com.drabero.framework.util.SystemInfoUtil;

public class IntegralActivity extends BaseActivity implements View.OnClickListener,NetNotView.GetDataListener{
	private AQuery aq=null;
	private LoadingDialog loadingDialog;
	/**
	 * Points total from the last config load; sign-in adds its score to this for the label, but
	 * the field itself is not changed there.
	 */
	private int money;
	private NetNotView netNotView;
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
	    setContentView(R.layout.integral_activity);
		aq=new AQuery(this);
		loadingDialog=(LoadingDialog) aq.id(R.id.loadingDialog).getView();
		netNotView = (NetNotView) aq.id(R.id.netNotView).getView();
		netNotView.setGetDataListener(this);
		// The activity is passed as the header listener, so a tap on the back image reaches the
		// back_image case in onClick and finishes.
		initHander(true, "", 0, this, "赚积分", 0, null, "", getResources().getColor(
						R.color.titlecolor), null);
	    aq.id(R.id.tv_sign_in).clicked(this);
	    // Colours the sign-in label from the application-wide flag before the config arrives;
	    // initIntegralConfig later overrides its text, clickability and colour from the server's
	    // answer.
	    if(MainApplication.getInstance().isSign){
	    	aq.id(R.id.tv_sign_in).getTextView().setTextColor(Color.parseColor("#8e8e8e"));
	    }else{
	    	aq.id(R.id.tv_sign_in).getTextView().setTextColor(Color.BLUE);
	    }
	    initIntegralConfig();
	    findViewById(R.id.jifenguize).setOnClickListener(this);
	    findViewById(R.id.jifenduijiang).setOnClickListener(this);
	    findViewById(R.id.duijiangjilu).setOnClickListener(this);
	}

	 @Override
	    public void onResume() {
	        super.onResume();
	        StatUtil.onResume(this);
	    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_image:
			finish();
	          break;
		case R.id.tv_sign_in:
			if(SystemInfoUtil.isNetworkAvailable()){
				// Progress dialog from the base class; the callback cancels it first, whatever the
				// outcome.
				weixinDialogInit("处理中请...");
				 BaseProtocol<SignInResult> request = DrabeRoApi
			                .signin();
					 request.callback(new AjaxCallback<SignInResult>() {
						 @Override
					        public void callback(String url, SignInResult object, AjaxStatus status) {
							 weixinDialog.cancel();
							if (IntegralActivity.this != null) {
								// A non-zero status means the server refused the sign-in and its
								// msg is shown; a null object dismisses the progress dialog and
								// changes nothing else.
								if(object!=null && object.status!=0){
									Toast.makeText(IntegralActivity.this, ""+object.msg, Toast.LENGTH_SHORT).show();
								 }
								else if (object != null && object.status == 0) {
									signInDialogInit(object.getScore(),object.getDays());
									 // Both posts go to the main thread, so the cancel runs 2500
									 // ms after the dialog is created.
									 AQUtility.postDelayed(new Runnable() {
										  @Override
										  public void run() {
										  cancelSignInDialog();
										  }
										 }, 2500); 
								aq.id(R.id.tv_integral_sum).text("已连续签到"+object.getDays()+"天");
								// The shown total is the loaded money plus the new score, e.g.
								// money 120 and score 5 shows 125.
								aq.id(R.id.tv_integral).text("我的积分："+(money+object.getScore()));
								// Keeps the application-wide total in step with the label so other
								// screens see the new points.
								MainApplication.getInstance().money=MainApplication.getInstance().money+object.getScore();
								MainApplication.getInstance().isSign=true;
								Toast.makeText(IntegralActivity.this, "签到成功！", Toast.LENGTH_SHORT).show();
								aq.id(R.id.tv_sign_in).text("已签到").getTextView().setTextColor(Color.parseColor("#8e8e8e"));
									}
								}
					        }
					        });
					 request.execute(aq,-1);
			}else{
				CommonUtil.toast(Toast.LENGTH_SHORT, "无网络连接");
			}
			break;
		case R.id.jifenguize:
			StatUtil.onEvent(this, "jifen_click_rule");
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("weburl", "http://m.rewards.example/gift/account.html");
			intent.putExtra("title", "积分规则");
			intent.putExtra("noshare", false);
			startActivity(intent);
			break;
		case R.id.jifenduijiang:
			Intent intet1 = new Intent(this, WebViewActivity.class);
			// The current user id is appended as a query parameter so the page shows that user's
			// prizes.
			intet1.putExtra("weburl", "http://m.prizes.example/mobile/gift/expiry.html?userid="+GlobalConstants.userid);
			intet1.putExtra("title", "积分兑奖");
			intet1.putExtra("noshare", false);
			startActivity(intet1);
			break;
		case R.id.duijiangjilu:
			Intent intet = new Intent(this, WebViewActivity.class);
			intet.putExtra("weburl", "http://m.prizes.example/mobile/gift/expiryrecord.html?userid="+GlobalConstants.userid);
			intet.putExtra("title", "兑奖记录");
			intet.putExtra("noshare", false);
			startActivity(intet);
			break;
	  	}
	}
	/**
	 * Shows the loading dialog and asks the config endpoint for the "signin" section. The callback
	 * always dismisses the dialog first.
	 */
	private void initIntegralConfig() {
		loadingDialog.show();
		 BaseProtocol<AsynConfigResult> request = MeiShuBabyApi
		                .getAsynCconf("signin", "");
		        request.callback(new AjaxCallback<AsynConfigResult>() {
		            @Override
		            public void callback(String url, AsynConfigResult object, AjaxStatus status) {
		            	loadingDialog.cancel();
		            	 // Only a null result shows the retry view, and the no-network toast
		            	 // appears only when the network is down. A non-zero status or a missing
		            	 // signin section leaves the screen as it was.
		            	 if (IntegralActivity.this != null&&object != null) {
				            	if (object.status == 0&&object.signin!=null ){
				            		money=object.signin.money;
				            		aq.id(R.id.tv_integral_sum).text("已连续签到"+object.signin.signincount+"天");
				            		aq.id(R.id.tv_integral).text("我的积分："+object.signin.money);
				            		if(object.signin.issignin){
				            			// Making the label unclickable when already signed in
				            			// keeps onClick from sending a second sign-in.
				            			aq.id(R.id.tv_sign_in).text("已签到").clickable(false).textColor(Color.parseColor("#8e8e8e"));
				            		}else{
				            			aq.id(R.id.tv_sign_in).text("签到").clickable(true).textColor(Color.BLUE);
				            		}
				            	 
				            		}
				            } else {
				           	 netNotView.show();
				           	 if(!SystemInfoUtil.isNetworkAvailable()){
				              	CommonUtil.toast(Toast.LENGTH_SHORT,"无网络连接");
				            }
				        }
				            
		            }
		        });
		        request.execute(aq,-1);
		
	}
	 /** 初始化 签到 动画*/
    @Override
    public void signInDialogInit(final int score,final int days) {
        // Builds and shows the dialog on the main thread and stores it in signInDialog, which
        // cancelSignInDialog later closes. It can't be dismissed by touch or back, so only that
        // delayed cancel closes it.
        AQUtility.post(new Runnable() {
            @Override
            public void run() {
                signInDialog = new SignInDialog(IntegralActivity.this, score,days, false);
                signInDialog.setCanceledOnTouchOutside(false);
                signInDialog.setCancelable(false);
                signInDialog.show();
            }
        });
    }
    /** 取消 签到 动画*/
    @Override
    public void cancelSignInDialog() {
        AQUtility.post(new Runnable() {
            @Override
            public void run() {
                signInDialog.cancel();
            }
        });
    }
	@Override
	public void onGetData() {
		// Retry from NetNotView repeats the config load.
		initIntegralConfig();
	}
 }
