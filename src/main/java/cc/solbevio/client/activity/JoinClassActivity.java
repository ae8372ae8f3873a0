/*
 * Screen for joining a classroom; onCreate only calls the base class and sets no layout.
 */
package cc.solbevio.client.activity;

import android.os.Bundle;

import com.drabero.client.activity.BaseActivity;

/**
 * 加入教室
 */
public class JoinClassActivity extends BaseActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

}
