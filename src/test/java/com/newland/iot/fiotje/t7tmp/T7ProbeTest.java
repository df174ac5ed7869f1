package com.newland.iot.fiotje.t7tmp;

import com.newland.iot.core.db.SearchCropDao;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.fiotje.model.Crop;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T7ProbeTest {
	void probe() {
		java.io.File f = RuntimeEnvironment.getApplication().getDatabasePath("xUtils.db");
		System.out.println("PROBE path " + f + " exists " + f.exists() + " app " + RuntimeEnvironment.getApplication());
		SearchCropDao dao = SearchCropDao.getInstance(RuntimeEnvironment.getApplication());
		try { java.lang.reflect.Field f1 = SearchCropDao.class.getDeclaredField("dbUtils"); f1.setAccessible(true); Object u = f1.get(null);
		java.lang.reflect.Field f2 = u.getClass().getDeclaredField("helper"); f2.setAccessible(true); Object h = f2.get(u);
		java.lang.reflect.Field f3 = android.database.sqlite.SQLiteOpenHelper.class.getDeclaredField("mDatabase"); f3.setAccessible(true); Object d = f3.get(h);
		System.out.println("PROBE db " + d + (d == null ? "" : " open " + ((android.database.sqlite.SQLiteDatabase) d).isOpen()) + " thread app " + android.app.ActivityThread.currentApplication());
		} catch (Exception e) { throw new RuntimeException(e); }
		System.out.println("PROBE before " + dao.fuzzySearch("").size());
		dao.translatePingYinAndSave(GsonTools.getObjects("[{id:" + System.nanoTime() % 100000 + ",crop_id:'C1',name:'番茄'}]", Crop.class));
		System.out.println("PROBE after " + dao.fuzzySearch("").size());
	}
	@Test public void a() { probe(); }
	@Test public void b() { probe(); }
	@Test public void c() { probe(); }
}
