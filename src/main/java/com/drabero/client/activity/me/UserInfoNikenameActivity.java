/*
 * Edits the user's nickname and returns it to the calling activity. The stored "nickname" from the
 * "runtime" preferences is shown first, and the Save title stays gray and unclickable until the
 * text differs from it. On save, the text must match a 2–12 character pattern and differ from the
 * stored value; it is then returned in the "nickname" extra with result code 14.
 */
package com.drabero.client.activity.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cc.solbevio.client.R;

import com.androidquery.AQuery;
import com.drabero.client.activity.BaseActivity;
import com.drabero.client.utils.StatUtil;
import com.drabero.framework.util.SharedPreferencesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserInfoNikenameActivity extends BaseActivity {
	private AQuery aq;
	/**
	 * The stored name that the current text is compared with, both for enabling Save and for
	 * rejecting unchanged saves.
	 */
	String currentname = "";
	private EditText name;

	public View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	public View.OnClickListener saveListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// The pattern check runs first, so text that is both invalid and unchanged gets the
			// format message.
			if(!handler(name.getText().toString()))
			{
			
			Toast.makeText(UserInfoNikenameActivity.this, "请输入中文、数字、字母、下划线组成的2-12位昵称", Toast.LENGTH_SHORT).show();
			}else if(currentname.equals(name.getText().toString()))
			{
				Toast.makeText(UserInfoNikenameActivity.this, "没有进行修改 无法保存", Toast.LENGTH_SHORT).show();
			}else{
			Intent i = new Intent();
			i.putExtra("nickname",name.getText().toString());
			setResult(14, i);
			finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.my_info_nikename);
		initHander(false, "取消", Color.parseColor("#ff6bb8"), cancelListener,
				"名字", 0, null, "保存",Color.GRAY, saveListener);		
		// Save starts disabled because the field is about to hold the stored name.
		rightTitleView.setClickable(false);
		aq = new AQuery(this);
		name = aq.find(R.id.name).getEditText();
		Intent i = getIntent();
		if (i != null) {
			currentname = SharedPreferencesUtil.getString("runtime", "nickname", "");
			// The text is set before the watcher is added, so the initial fill does not enable
			// Save.
			name.setText(currentname);
		}
		
		name.addTextChangedListener(new TextWatcher() {     
		    
		    private CharSequence temp;
		    private int selectionStart ;      
		    private int selectionEnd ;     
		      
		    @Override      
		    public void onTextChanged(CharSequence s, int start, int before, int count) {      
		            temp = s;      
		     
		    }      
		          
		    @Override      
		    public void beforeTextChanged(CharSequence s, int start, int count,      
		            int after) {           
		     
		    }      
		          
		    @Override      
		    public void afterTextChanged(Editable s) { 
		      // saving is only enabled once the name differs from the stored one
		      if(s.toString().equals(currentname))
		      {
		    	  rightTitleView.setTextColor(Color.GRAY);
		    	  rightTitleView.setClickable(false);
		      }else{
		    	  rightTitleView.setTextColor(Color.parseColor("#ff6bb8"));
		    	  rightTitleView.setClickable(true);
		      }
		      
		    }      
		});
		aq.find(R.id.delete).getImageView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the field fires afterTextChanged. If the stored name is non-empty this
				// enables Save, and handler then rejects the empty text.
				name.setText("");
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();

		overridePendingTransition(R.anim.activity_in_slide_right,
				R.anim.activity_out_slide_right);
		StatUtil.onPause(this);

	}

	/**
	 * Allows 2 to 12 characters, each an ASCII letter, a digit, an underscore or a CJK ideograph
	 * in U+4E00–U+9FA5. For example, "张三_1" matches, while "a" (too short) and "a b" (space) do
	 * not.
	 */
	static final String nicknamePattern = "^[a-zA-Z0-9_\u4e00-\u9fa5]{2,12}$";

	private boolean handler(String nickname) 
	{

		// The pattern is compiled again on every call.
		Pattern pattern = Pattern.compile(nicknamePattern);
		Matcher matcher = pattern.matcher(nickname);
		boolean b = matcher.matches();
		return b;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		StatUtil.onResume(this);
	}
}
