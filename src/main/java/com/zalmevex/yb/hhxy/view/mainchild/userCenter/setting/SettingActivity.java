/*
 * Settings screen with two rows: one shows AboutAcitvity as a fragment over this screen, the other
 * closes this activity.
 */
package com.zalmevex.yb.hhxy.view.mainchild.userCenter.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalmevex.yb.hhxy.BaseActivity;
import com.zalmevex.yb.hhxy.R;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout AboutItem,AboutExit;
	private Context context;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context=getApplicationContext();
		// The layout must be set before initView, whose findViewById calls depend on it.
		setContentLayout(R.layout.activity_setting_layout);
		initView();
		initData();

	}

	private void initView() {
		setTitle("设置");
		AboutItem = (RelativeLayout) findViewById(R.id.about_about);
		AboutExit = (RelativeLayout) findViewById(R.id.about_exit);
		AboutExit.setOnClickListener(this);
		AboutItem.setOnClickListener(this);
	}

	private void initData() {
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.about_about:
				// AboutAcitvity is a fragment: it is shown over this screen, and back returns here.
				getFragmentManager().beginTransaction().add(android.R.id.content, new AboutAcitvity())
						.addToBackStack(null).commit();
				break;
			case R.id.about_exit:
				// Closes only this activity.
				finish();
				break;
		}
	}



}
