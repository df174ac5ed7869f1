/*
 * Shows the about screen, whose only filled-in content is the app's version name read from the
 * package info with a "V" prefix, so a versionName of 1.2 shows as V1.2. It registers with
 * AppManager so that back() can finish it there.
 */
package com.newland.iot.fiotje.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.newland.iot.core.AppManager;
import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.fiotje.R;

public class AboutUsActivity extends GeneralActivity {

	@ViewInject(R.id.about_back)
	private ImageView back ;

	@ViewInject(R.id.version_tv)
	private TextView versionTv ;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_about_us);
		ViewUtils.inject(this); // 注入控件对象
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
		
		String verString = CommonUtils.getPackageInfo(mActivity).versionName ;
		versionTv.setText("V" + verString);
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void initData() {
	
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	/**
	 * Takes a View, so a layout's onClick attribute can name it.
	 */
	public void back(View v){
		AppManager.getAppManager().finishActivity(mActivity);
	}

	
	
}
