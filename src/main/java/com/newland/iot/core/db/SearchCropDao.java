/*
 * Stores crops in a local table through xUtils DbUtils, so they can be found by Chinese name or by
 * a pinyin form computed when each crop is saved. translatePingYinAndSave fills each crop's
 * pinying field and saves the crop. fuzzySearch then matches both columns with LIKE, or returns
 * every row when the search text is empty.
 */
package com.newland.iot.core.db;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.fiotje.model.Crop;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SearchCropDao {

	/*
	 * 单例
	 */
	private static SearchCropDao searchCropDao = new SearchCropDao();
	/**
	 * Created from the context passed to the first getInstance call and kept for all later calls;
	 * getInstance must run before the other methods use it.
	 */
	private static DbUtils dbUtils = null;
	private String TAG = SearchCropDao.class.getName();

	private SearchCropDao() {
	}

	public static SearchCropDao getInstance(Context ctx) {
		if (dbUtils == null) {
			dbUtils = DbUtils.create(ctx);
		}
		return searchCropDao;
	}

	/*
	 * 将获取的作物通过汉语转拼音的方式存到表中便于查询
	 */
	public void translatePingYinAndSave(List<Crop> mCropList){
		if(mCropList != null){
			dbUtils.configAllowTransaction(true);
			dbUtils.configDebug(true);
			// A pinyin or save failure for one crop is printed and the loop moves on, so the
			// remaining crops are still saved.
			for(Crop crop: mCropList){
				try {
					crop.pinying = CommonUtils.hangyuToFirstPinyin(crop.name);
					LogUtil.d(TAG, "--------------->向数据库中插入：" + crop.toString());
					dbUtils.save(crop);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				} catch (DbException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/*
	 * 模糊搜索作物名称,获取的参数有作物的名称，检索出中文名或者拼音包含这个名称的结果
	 */
	public List<Crop> fuzzySearch(String name){
		List<Crop> cropList = new ArrayList<Crop>();
		
		if(TextUtils.isEmpty(name)){ 
			try {
				cropList = dbUtils.findAll(Selector.from(Crop.class));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}else{
			// A name of "yu" becomes "%yu%", which matches any row whose pinying or name contains
			// "yu".
			String cropName  = "%"+name+"%";
			try {
			cropList = dbUtils.findAll(Selector.from(Crop.class).where("pinying", "like", cropName).or(WhereBuilder.b("name", "like", cropName)));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		// 表还未建立时findAll返回null
		if (cropList == null) {
			cropList = new ArrayList<Crop>();
		}
	
		LogUtil.d(TAG, "在数据库中搜索" + name + "结果为：" + cropList.toString());	
		return cropList;
	}

}
