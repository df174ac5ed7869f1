/*
 * Runs SearchCropDao.translatePingYinAndSave on a background thread through an AsyncTask with
 * positional parameters: index 0 holds the crop list and index 1 holds the DAO.
 */
package com.newland.iot.core.utils;

import android.os.AsyncTask;

import com.newland.iot.core.db.SearchCropDao;
import com.newland.iot.fiotje.model.Crop;

import java.util.List;

public class SearchUtil {

	/**
	 * 异步翻译汉语拼音并保存农作物到数据库，参数：List<Crop>, SearchCropDao
	 */
	public static class MyTask extends AsyncTask<Object, Integer, String> {
		/**
		 * Expects execute(cropList, dao) in that order. Swapped or missing arguments fail on the
		 * worker thread with ClassCastException or ArrayIndexOutOfBoundsException.
		 */
		@Override
		protected String doInBackground(Object... params) {
			((SearchCropDao) params[1]).translatePingYinAndSave((List<Crop>) params[0]);
			return null;
		}
	}
}
