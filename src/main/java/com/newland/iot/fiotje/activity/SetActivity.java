/*
 * Shows an about/settings screen. The version is shown as "V" plus the package versionName. Each
 * entry of the set_content string array becomes a list row with a right-arrow icon. The first row
 * starts an update check. The activity is registered with AppManager, and back() finishes it
 * through AppManager.
 */
package com.newland.iot.fiotje.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.newland.iot.core.AppManager;
import com.newland.iot.core.activity.UpdateManager;
import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.fiotje.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 描述：关于APP界面
 * 
 */
public class SetActivity extends GeneralActivity {
	TextView versionTv;
	private String versionName;
	static final String TAG = "SetActivity";
	UpdateManager manager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set);
		AppManager.getAppManager().addActivity(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		versionName = CommonUtils.getPackageInfo(mActivity).versionName;
		versionTv = (TextView) findViewById(R.id.version_tv);
		versionTv.setText("V" + versionName);
	}

	@Override
	public void initData() {

		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		String[] setContent = getResources().getStringArray(R.array.set_content);
		for (int i = 0; i < setContent.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("set_content", setContent[i]);
			// The drawable id is stored as a string; SimpleAdapter binds a numeric string to an
			// ImageView as a resource id.
			map.put("down_imgv", R.drawable.right_icon + "");
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.set_item, new String[] { "set_content",
				"down_imgv" }, new int[] { R.id.set_content_tv, R.id.down_imgv });
		ListView setLv = (ListView) findViewById(R.id.set_content_listview);
		setLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the first row has an action; taps on any other row do nothing.
				switch (position) {
				case 0: // 检查更新
					manager = new UpdateManager(mActivity);
					manager.checkUpdate(1);
					break;
				default:
					break;
				}
			}
		});
		setLv.setAdapter(adapter);
	}

	public void back(View v) {
		// Finishes through AppManager, the same manager this activity was added to in onCreate.
		AppManager.getAppManager().finishActivity(this);
	}
}
