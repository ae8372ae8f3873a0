/*
 * Base activity that subclasses extend for shared screen plumbing. initHander looks up the
 * title-bar views and shows, hides, colours and wires them from its arguments, after which
 * setCenterTitle can change the centre title. Loading and sign-in dialogs are created and
 * cancelled inside runOnUiThread, so worker threads can drive them, and they read isCancelable
 * when they are built. Other helpers hide the soft keyboard, route to teacher or student profile
 * screens by user type, and turn @mentions or <a> markup in text into clickable spans.
 */
package com.drabero.client.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.solbevio.client.R;

import com.drabero.client.activity.main.StudentActivity;
import com.drabero.client.activity.main.TeacherActivity;
import com.drabero.client.utils.Commons;
import com.drabero.client.view.MyClickSpan;
import com.drabero.client.widget.SignInDialog;
import com.drabero.client.widget.WeiXinLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 较顶层的封装
 *
 */
public class BaseActivity extends Activity{
	public RelativeLayout l1_;
	
	public TextView leftTitleView, rightTitleView, centerTitleView;
	public ImageView backView,iv_menu;

	protected static final int PAGE_SIZE = 10;

	public boolean isRunning = true;

	boolean isCancelable = false;

	/**
	 * Requires initHander to have run first, because centerTitleView is only assigned there and is
	 * null before that.
	 */
	public void setCenterTitle(String centerStr) {
		centerTitleView.setVisibility(View.VISIBLE);
		centerTitleView.setText(centerStr);
	}
	
	// 显示什么按钮
	public void initHander(boolean isbackShow, String leftStr, int leftColor,
			View.OnClickListener leftListener, String centerStr,
			int centerColor, View.OnClickListener centerListener,
			String rightStr, int rightColor, View.OnClickListener rightListener) {
		// rightColor 在此方法中不生效，右侧标题始终使用默认颜色
		int rightTextColor = 0;

		// Views are looked up again on every call, so the layout must contain every one of these
		// ids or the later setVisibility calls throw NullPointerException on a null view.
		centerTitleView = (TextView) findViewById(R.id.center_title_txt);
		leftTitleView = (TextView) findViewById(R.id.left_title_txt);
		rightTitleView = (TextView) findViewById(R.id.right_title_txt);
		backView = (ImageView) findViewById(R.id.back_image);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		l1_ = (RelativeLayout)findViewById(R.id.l1_);
		if (isbackShow) {
			backView.setVisibility(View.VISIBLE);
			if (leftListener != null){
				backView.setOnClickListener(leftListener);
				// The surrounding RelativeLayout also gets the left listener, which widens the tap
				// area for going back; this happens only when the back arrow is shown and a
				// listener is given.
				l1_.setOnClickListener(leftListener);
			}
				
		} else {
			backView.setVisibility(View.GONE);
		}

		// Null or empty text hides the view, and a colour of 0 keeps whatever colour the layout
		// already sets.
		if (leftStr == null || "".equals(leftStr)) {
			leftTitleView.setVisibility(View.GONE);
		} else {
			leftTitleView.setVisibility(View.VISIBLE);
			leftTitleView.setText(leftStr);
			if (leftColor != 0)
				leftTitleView.setTextColor(leftColor);
			if (leftListener != null)
				leftTitleView.setOnClickListener(leftListener);

		}
		if (rightStr == null || "".equals(rightStr)) {
			rightTitleView.setVisibility(View.GONE);
		} else {
			rightTitleView.setVisibility(View.VISIBLE);
			// A lone "+" gets 10dp horizontal and 5dp vertical padding, converted to pixels with
			// Commons.dip2px.
			if(rightStr.equals("+")){
				rightTitleView.setPadding(Commons.dip2px(this,10), Commons.dip2px(this,5), Commons.dip2px(this,10), Commons.dip2px(this,5));
			}
			if (rightTextColor != 0)
				rightTitleView.setTextColor(rightTextColor);
			rightTitleView.setText(rightStr);
			if (rightListener != null)
				rightTitleView.setOnClickListener(rightListener);
		}
		if (centerStr == null || "".equals(centerStr)) {
			centerTitleView.setVisibility(View.GONE);
		} else {
			centerTitleView.setVisibility(View.VISIBLE);
			centerTitleView.setText(centerStr);
			if (centerColor != 0)
				centerTitleView.setTextColor(centerColor);
			if (centerListener != null)
				centerTitleView.setOnClickListener(centerListener);
		}
	}

	// 显示什么按钮
	public void initHander(boolean isShowMenu, boolean isbackShow,
			String leftStr, int leftColor, View.OnClickListener leftListener,
			String centerStr, int centerColor,
			View.OnClickListener centerListener, String rightStr,
			int rightColor, View.OnClickListener rightListener) {

		centerTitleView = (TextView) findViewById(R.id.center_title_txt);
		leftTitleView = (TextView) findViewById(R.id.left_title_txt);
		rightTitleView = (TextView) findViewById(R.id.right_title_txt);
		backView = (ImageView) findViewById(R.id.back_image);
		iv_menu = (ImageView) findViewById(R.id.iv_menu);
		// This overload neither looks up nor wires l1_, so only the arrow itself reacts to the
		// left listener.
		if (isbackShow) {
			backView.setVisibility(View.VISIBLE);
			if (leftListener != null)
				backView.setOnClickListener(leftListener);
		} else {
			backView.setVisibility(View.GONE);
		}

		if (leftStr == null || "".equals(leftStr)) {
			leftTitleView.setVisibility(View.GONE);
		} else {
			leftTitleView.setVisibility(View.VISIBLE);
			leftTitleView.setText(leftStr);
			if (leftColor != 0)
				leftTitleView.setTextColor(leftColor);
			if (leftListener != null)
				leftTitleView.setOnClickListener(leftListener);

		}
		// In menu mode rightColor goes to setBackgroundResource, so it must be a drawable resource
		// id rather than a colour, and the right text view is hidden whatever rightStr holds.
		if(isShowMenu){
			iv_menu.setBackgroundResource(rightColor);
			iv_menu.setVisibility(View.VISIBLE);
			iv_menu.setOnClickListener(rightListener);
			rightTitleView.setVisibility(View.GONE);
		}else{
			iv_menu.setVisibility(View.GONE);
			if (rightStr == null || "".equals(rightStr)) {
				rightTitleView.setVisibility(View.GONE);
			} else {
				rightTitleView.setVisibility(View.VISIBLE);
				if (rightColor != 0)
					rightTitleView.setTextColor(rightColor);
				rightTitleView.setText(rightStr);
				if (rightListener != null)
					rightTitleView.setOnClickListener(rightListener);
			}
		}
			
		if (centerStr == null || "".equals(centerStr)) {
			centerTitleView.setVisibility(View.GONE);
		} else {
			centerTitleView.setVisibility(View.VISIBLE);
			centerTitleView.setText(centerStr);
			if (centerColor != 0)
				centerTitleView.setTextColor(centerColor);
			if (centerListener != null)
				centerTitleView.setOnClickListener(centerListener);
		}
	}
	
	
	
	
	public void hideInputMode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View view = getCurrentFocus();
		// Without a focused view there is no window token to pass, so the keyboard is left as it
		// is.
		if (view != null) {
			imm.hideSoftInputFromWindow(view.getRootView().getWindowToken(), 0);
		}
	}

	/**
	 * 设置对话框可取消 默认false此方法可以设置true
	 */
	public void setWeixinCancelable(final boolean b) {
		// The flag is read when a dialog is built, so call this before weixinDialogInit,
		// weixinDialogInit2 or signInDialogInit for it to apply to that dialog.
		this.isCancelable = b;
	}

	public WeiXinLoadingDialog weixinDialog;
	public SignInDialog signInDialog;
	public void weixinDialogInit(final String msg) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				// Each call cancels the previous dialog before replacing the field.
				if (weixinDialog != null)
					weixinDialog.cancel();
				weixinDialog = new WeiXinLoadingDialog(BaseActivity.this);
				weixinDialog.setShowMsg(msg);
				weixinDialog.setCanceledOnTouchOutside(false);
				weixinDialog.setCancelable(isCancelable);
				// The dialog is still stored when the activity is finishing, so cancelWeiXinDialog
				// can reach it, but it is not shown on a window that is going away.
				if(!isFinishing())
					weixinDialog.show();

			}
		});

	}
	public void signInDialogInit(final int score,final int days) {

		this.runOnUiThread(new Runnable() {
			public void run() {
				signInDialog = new SignInDialog(BaseActivity.this, score, days);
				signInDialog.setCanceledOnTouchOutside(false);
				signInDialog.setCancelable(isCancelable);
				signInDialog.show();

			}
		});

	}

	public void weixinDialogInit2(final String msg) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Uses the parent activity as the dialog context, so this variant depends on
				// getParent() returning an activity rather than null.
				weixinDialog = new WeiXinLoadingDialog(BaseActivity.this
						.getParent());
				weixinDialog.setShowMsg(msg);
				weixinDialog.setCanceledOnTouchOutside(false);
				weixinDialog.setCancelable(isCancelable);
				weixinDialog.show();

			}
		});

	}

	public void cancelWeiXinDialog() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				// Does nothing when no loading dialog has been created yet.
				if (weixinDialog != null)
					weixinDialog.cancel();

			}
		});

	}
	public void cancelSignInDialog() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				signInDialog.cancel();

			}
		});

	}
	private ProgressDialog pDialog;

	/**
	 * 方法描述：ProgressDialog初始化提示信息
	 */
	public void dialog_init() {
		// One ProgressDialog is reused across calls; its drawable, message and back-key behaviour
		// are set again each time before show.
		if (pDialog == null) {
			pDialog = new ProgressDialog(this);
		}
		pDialog.setIndeterminateDrawable(getResources().getDrawable(
				R.drawable.progressbar2));
		pDialog.setMessage("正在提交中请稍侯");
		// 设置ProgressDialog 的进度条是否不明确
		pDialog.setIndeterminate(false);
		// 设置ProgressDialog 是否可以按退回按键取消 false不可以按退按取消
		pDialog.setCancelable(false);
		// 让ProgressDialog显示
		pDialog.show();
	}

	public void doPushBackPressed(){
		// When getMainActivity() returns null, StartupActivity is started with isPush set before this
		// one closes.
		if(MainActivity.getMainActivity()!=null){
			finish();
		}else{
			Intent intent = new Intent(this, StartupActivity.class);
			intent.putExtra("isPush", true);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * Type 2 opens TeacherActivity with cateid, type 1 opens StudentActivity without it, and any
	 * other type returns without starting anything.
	 */
	public void startUserBrowserActivity(String userid,int type,int cateid){
		Intent i=new Intent();
		i.putExtra("other_user_id", userid);
		i.putExtra("other_user_type", type);
		if(type==2)
		{
			i.putExtra("cateid", cateid);
			i.setClass(this, TeacherActivity.class);
		}
		else if(type==1)
		{
			i.setClass(this, StudentActivity.class);
		}else{
			return;
		}
		startActivity(i);
	}
	/**
	 * The passed Intent itself is changed and returned, so callers can add flags before starting
	 * it; for other types it has extras but no target class.
	 */
	public Intent setIntent4UserBrowser(Intent i,String userid,int type,int cateid){
		
		i.putExtra("other_user_id", userid);
		i.putExtra("other_user_type", type);
		// Extras are always added; the target class is set only for type 1 or 2.
		if(type==2)
		{
			i.putExtra("cateid", cateid);
			i.setClass(this, TeacherActivity.class);
		}
		else if(type==1)
		{
			i.setClass(this, StudentActivity.class);
		}
		return i;
	}
	
	/**
	 * The cast is unchecked, so a wrong T compiles and fails with ClassCastException where the
	 * result is assigned.
	 */
	protected <T extends View> T getViewById(int id){
		return (T) findViewById(id);
	}
	
	protected <T extends View> T getViewById(View view, int id) {
		return (T) view.findViewById(id);
	}
	
	/**
	 * 将文本中的@mention转换为链接
	 */
	public void extractMention2Link(TextView v) {
		// 删掉autoLink之前的所有links
		v.setAutoLinkMask(0);
		// 提取@mention
		final Pattern pattern = Pattern.compile("@(.+)::");
		final String scheme = String.format("%s/?%s=", "msb://sina_profile",
				"uid");
		Linkify.addLinks(v, pattern, scheme, null,
				new Linkify.TransformFilter() {
					public final String transformUrl(final Matcher match,
							final String url) {
						return match.group(1);
					}
				});
	}
	
	/**
	 * 将发布作品那边传过来的包含类似<a>***<text>***</text><schema>***</schema></a>的字符串解析出跳转路径和需要显示的内容
	 * 返回SpannableString 使用MyClickSpan进行简化
	 */
	public SpannableString getSpannableString(String content){
		// Works in two passes: the first replaces each anchor with its <text> content and records
		// where it landed, the second attaches a click span over each recorded range.
		List<String> groups = new ArrayList<String>();
		List<Integer> starts = new ArrayList<Integer>();
		int from=0;
		Pattern p2 = Pattern.compile("<a>.+?</a>");
		Matcher m2 = p2.matcher(content);
		// The lazy ".+?" keeps adjacent anchors as separate matches instead of one match spanning
		// both.
		while (m2.find()) {
		groups.add(m2.group());
		}
		if(groups.size()>0){
			for(int i=0;i<groups.size();i++){
				String temp=groups.get(i);
				String show=temp.substring(temp.indexOf("<text>")+6, temp.indexOf("</text>"));
				// Searching from the end of the previous replacement makes repeated identical
				// anchors map to successive positions, not all to the first one.
				int start=content.indexOf(temp, from);
				content=content.substring(0, start)+show+content.substring(start+temp.length());
				starts.add(start);
				// Example: "Hi <a><text>Bob</text><schema>x?id=7&type=1</schema></a>!" becomes "Hi
				// Bob!", with start 3 recorded and from set to 6.
				from=start+show.length();
				System.out.println("==groups===content========="+content);
			}
		}
	  SpannableString checkInSpanStr=new SpannableString(content);
		if(groups.size()>0){

			for(int i=0;i<groups.size();i++){
			try {

			String temp=groups.get(i);
			String text=temp.substring(temp.indexOf("<text>")+6, temp.indexOf("</text>"));
			String schema=temp.substring(temp.indexOf("<schema>")+8, temp.indexOf("</schema>"));
			// Each "&" part is classified in order "?id=", then "type=", then "id=", so a
			// "cateid=" part, which contains "id=" but not "?id=", reaches only the last branch;
			// for the example above id is "7", type "1" and cateid stays "0".
			String[] contents=schema.split("&");
			System.out.println("=contents=size=="+contents.length);
			String id="",type="0",cateid="0"; 
			for(int j=0;j<contents.length;j++){
			if(contents[j].contains("?id=")){
			id = contents[j].substring(contents[j].indexOf("?id=")+4);
			}else if(contents[j].contains("type=")){
			type=contents[j].substring(contents[j].indexOf("type=")+5);
			}else if(contents[j].contains("id=")){
			cateid=contents[j].substring(contents[j].indexOf("cateid=")+7);
			}
			}
			System.out.println("id===="+id+"===type===="+type+"===cateid===="+cateid);
			// An empty "type=" value becomes "2", while a missing type part keeps the initial "0".
			if(TextUtils.isEmpty(type)){
				type="2";	
				}
			if(TextUtils.isEmpty(cateid)){
				cateid="0";		
				}
			//添加clickSpan  
			checkInSpanStr.setSpan(new MyClickSpan(this, id, type, cateid), starts.get(i), starts.get(i)+text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
			System.out.println(e.getMessage());
			}
			}
		}
		return checkInSpanStr;
	}
	
}
