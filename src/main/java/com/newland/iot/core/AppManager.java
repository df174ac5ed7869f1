/*
 * Keeps the app's Activity stack through a lazily created singleton that forwards every push and
 * removal to AppContext's Activity list. AppExit first calls exit on AppContext and then drains
 * that list by repeatedly taking an Activity and pulling it out. Last, it finishes the calling
 * Context when that Context is an Activity.
 */
package com.newland.iot.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * 应用的 Activity 栈管理，栈保存在 AppContext 的 Activity 列表中
 */
public class AppManager {

	private static AppManager instance;

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		AppContext.getInstance().pushActivity(activity);
	}

	/**
	 * 结束指定的 Activity 并移出栈
	 */
	public void finishActivity(Activity activity) {
		if (activity == null)
			return;
		AppContext.getInstance().pullActivity(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束所有 Activity，退出应用
	 */
	public void AppExit(Context context) {
		AppContext app = AppContext.getInstance();
		app.exit();
		Activity activity;
		// The loop ends only when getActivity returns null, so it depends on pullActivity removing
		// the returned Activity. Drained Activities are taken off the list here but are not
		// finished by this loop.
		while ((activity = app.getActivity()) != null) {
			app.pullActivity(activity);
		}
		if (context instanceof Activity) {
			((Activity) context).finish();
		}
	}
}
