/*
 * Checks core helpers under Robolectric with no server: the SQLite helper's batch statements and
 * query results, check counting in the farm-land tree, crop search by name and pinyin initials,
 * the voucher and pinyin rules with form-field ordering, and that a countdown view stops with its
 * screen. Each test builds its own data inline as JSON through GsonTools.
 */
package com.newland.iot.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.newland.iot.core.db.DbHelper;
import com.newland.iot.core.db.SearchCropDao;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.TreeUtil;
import com.newland.iot.core.view.CountDownTimeTextView;
import com.newland.iot.fiotje.model.Crop;
import com.newland.iot.fiotje.model.FarmLand;
import com.newland.iot.fiotje.model.ListMenuInfo;

import android.app.Activity;
import android.os.CountDownTimer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

	@Test
	public void dbHelperRunsItsStatementsAndReportsRows() throws Exception {
		// The helper is obtained through getInstance and is closed at the end through the static
		// closeDb.
		DbHelper db = DbHelper.getInstance(RuntimeEnvironment.getApplication(), "test.db", null, 1);
		assertTrue(db.createTable(new String[] { "CREATE TABLE land (id TEXT, name TEXT)" }));
		assertTrue(db.execSql(new String[] { "INSERT INTO land VALUES ('L1', '一号大棚')",
				"INSERT INTO land VALUES ('L2', '二号大棚')" }));
		// a failing statement rolls the whole batch back
		assertFalse(db.execSql(new String[] { "INSERT INTO land VALUES ('L3', '三号')", "INSERT INTO nothing VALUES (1)" }));
		// Three queries in one call come back as result0, result1 and result2 in argument order,
		// each with record_count and record_list.
		JSONObject result = db.selectData(new String[] { "SELECT * FROM land ORDER BY id", "SELECT * FROM land WHERE id = 'L2'",
				"SELECT id, NULL AS name FROM land WHERE id = 'L1'" });
		// The count is two rows, not three, because the L3 insert from the failed batch is absent.
		assertEquals(2, result.getJSONObject("result0").getInt("record_count"));
		assertEquals("一号大棚", result.getJSONObject("result0").getJSONArray("record_list").getJSONObject(0).getString("name"));
		assertEquals(1, result.getJSONObject("result1").getInt("record_count"));
		// A NULL column is read back as an empty string.
		assertEquals("", result.getJSONObject("result2").getJSONArray("record_list").getJSONObject(0).getString("name"));
		assertTrue(db.deleteTable(new String[] { "land" }));
		// Querying the dropped table reports zero rows rather than throwing.
		assertEquals(0, db.selectData(new String[] { "SELECT * FROM land" }).getJSONObject("result0").getInt("record_count"));
		DbHelper.closeDb();
	}

	@Test
	public void treeCountsCheckedLeavesAndNamesThem() {
		// L0 holds L1, which has leaves L11 (status 1) and L12 (status 0), and it also holds leaf
		// L21 (status 1).
		FarmLand root = GsonTools.getObject("{id:'L0',text:'基地',children:[{id:'L1',text:'一区',children:["
				+ "{id:'L11',text:'一号大棚',status:1,children:[]},{id:'L12',text:'二号大棚',status:0,children:[]}]},"
				+ "{id:'L21',text:'露天菜地',status:1,children:[]}]}", FarmLand.class);
		// createUndirectedTree links each child to its parent, which the parentFarmLand check
		// below relies on. initFarmLandCheck then ticks the leaves from their status.
		TreeUtil.createUndirectedTree(root);
		TreeUtil.initFarmLandCheck(root);
		// The ticked leaves are L11 and L21, which gives 2. Under L1 only L11 is ticked, so its
		// selectedNum is 1.
		assertEquals(2, TreeUtil.getSelectedChilds(root));
		assertEquals(1, TreeUtil.findItemById(root, "L1").selectedNum);
		assertEquals("L1", TreeUtil.findItemById(root, "L12").parentFarmLand.id);
		List<String> names = new ArrayList<String>();
		TreeUtil.getSelectedChildName(root, names);
		// Names come depth first, in child order.
		assertEquals(Arrays.asList("一号大棚", "露天菜地"), names);

		TreeUtil.selectAllChilds(TreeUtil.findItemById(root, "L1"), true);
		// Ticking everything under L1 adds L12, which gives 3.
		assertEquals(3, TreeUtil.getSelectedChilds(root));
		TreeUtil.clearSelectedChilds(root);
		assertEquals(0, TreeUtil.getSelectedChilds(root));
	}

	@Test
	public void cropSearchByNameAndInitialsKeepsCropsSingle() {
		SearchCropDao dao = SearchCropDao.getInstance(RuntimeEnvironment.getApplication());
		List<Crop> crops = GsonTools.getObjects("[{id:1,crop_id:'C1',name:'番茄'},{id:2,crop_id:'C2',name:'黄瓜'},"
				+ "{id:3,crop_id:'C3',name:'樱桃番茄'}]", Crop.class);
		dao.translatePingYinAndSave(crops);
		// Saving C1 a second time adds no row, so the empty search below still finds three crops.
		dao.translatePingYinAndSave(GsonTools.getObjects("[{id:1,crop_id:'C1',name:'番茄'}]", Crop.class));

		assertEquals(3, dao.fuzzySearch("").size());
		// Name search matches substrings, so both 番茄 and 樱桃番茄 are found.
		assertEquals(2, dao.fuzzySearch("番茄").size());
		List<Crop> byInitials = dao.fuzzySearch("hg");
		assertEquals(1, byInitials.size());
		assertEquals("黄瓜", byInitials.get(0).name);
		assertEquals("hg", byInitials.get(0).pinying);
	}

	@Test
	public void codeRulesAndFieldOrder() throws Exception {
		// In these cases the rule passes a query part followed by $ and digits, and refuses $
		// before the query part or digits alone.
		assertTrue(CommonUtils.voucherSnTest("http://x/t?a$0010011"));
		assertFalse(CommonUtils.voucherSnTest("http://x/t$001?a"));
		assertFalse(CommonUtils.voucherSnTest("0010011"));

		// each reading of a character gives its initial: 番 fan/pan, 茄 qie/jia
		assertEquals("fpqj1", CommonUtils.hangyuToFirstPinyin("番茄1"));

		ListMenuInfo info = GsonTools.getObject("{response_body:{data:[{work_name:'施肥',field:["
				+ "{field_id:'F1',field_type:'10',show_type:'2'},{field_id:'F4',field_type:'10',show_type:'3'},"
				+ "{field_id:'F2',field_type:'1',show_type:''},"
				+ "{field_id:'F3',field_type:'10',show_type:''}]}]}}", ListMenuInfo.class);
		// The fields go in as F1 (type 10, show 2), F4 (10, 3), F2 (1, empty) and F3 (10, empty)
		// and come out as F2, F3, F1, F4. Type 1 comes first, then an empty show type, then show
		// types 2 and 3.
		CommonUtils.rearrangementListMenuInfo(info);
		List<ListMenuInfo.Field> fields = info.response_body.data.get(0).field;
		assertEquals("F2", fields.get(0).field_id);
		assertEquals("F3", fields.get(1).field_id);
		assertEquals("F1", fields.get(2).field_id);
		assertEquals("F4", fields.get(3).field_id);
	}

	@Test
	public void countdownEndsWithItsScreen() {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		CountDownTimeTextView countdown = new CountDownTimeTextView(screen.get());
		screen.get().setContentView(countdown);
		List<Integer> finished = new ArrayList<Integer>();
		countdown.onCountFinishListener(new CountDownTimeTextView.onCountFinishListener() {
			public void onCountTick(int changeFlag, long millisUntilFinished, CountDownTimer countDownTimer) {
			}

			public void onCountFinish() {
			}

			public void onCountFinish(int changeFlag, int positionLeft, int positionRight, List<FarmLand> mFarmLandRight) {
				finished.add(changeFlag);
			}
		});
		// The count runs two seconds. The screen is destroyed at once and the looper run for five
		// seconds, well past the end, yet no finish is reported.
		countdown.startCountDownTime(2000);
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertTrue(finished.isEmpty());
	}
}
