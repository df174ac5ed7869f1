/*
 * Exercises the work-entry screen end to end against the test server. Each test logs in, opens one
 * work from the menu by type and cell, and fills in persons, crop, land, batches, fields, photos
 * or times as that work needs. It then submits and checks the job the screen logged as saved.
 * Static helpers wrap Robolectric's main looper, adapter cells, toasts, dialogs and the screen's
 * log lines under the tag `WorkDetailPager`. Those log lines are how tests learn what was posted
 * and how many answers came; HistoryTest reuses four of the helpers. Other tests point `URLs`
 * fields at failing or non-JSON paths, or restart the server with a changed seed, to check the
 * messages shown; `URLs.resetUrl` puts the paths back.
 */
package com.newland.iot.fiotje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.ILocationManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.newland.iot.AppTestBase;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.db.SearchCropDao;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.view.SegmentView;
import com.newland.iot.fiotje.activity.HistoryActivity;
import com.newland.iot.fiotje.activity.HomeActivity;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;
import com.newland.iot.fiotje.activity.MultiImageSelectorActivity;
import com.newland.iot.fiotje.activity.SearchCropActivity;
import com.newland.iot.fiotje.activity.WorkActivity;
import com.newland.iot.fiotje.model.Crop;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongSupplier;

public class WorkEntryTest extends AppTestBase {

	/**
	 * Runs the tasks queued on the main looper, so posted UI work and finished network callbacks
	 * take effect before the next assertion.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Adapter children exist only for laid-out rows and are indexed from the first visible one.
	 * For example, position 5 with row 3 first on screen reads child 2. A row off screen gives
	 * null, so callers scroll with `setSelection` first.
	 */
	static View cell(AdapterView<?> list, int position) {
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static void tap(AdapterView<?> list, int position) {
		// The position is passed as both the position and the row id.
		list.performItemClick(cell(list, position), position, position);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the view and returns the dialog it opens (at once or once its data has come). */
	static AlertDialog dialogOf(View view) {
		// The latest dialog is noted first so the wait ends on a new dialog, not one left from an
		// earlier tap. A dialog opened only after a server reply is caught once the looper runs
		// it.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		view.performClick();
		waitFor("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits until the screen has had the given number of answers from the server (it logs each one). */
	static void answers(int count) {
		// Counts the log lines that begin with the reply prefix. It waits for at least `count`, so
		// answers that came earlier in the same test count too.
		waitFor(count + " answers", () -> ShadowLog.getLogsForTag("WorkDetailPager").stream()
				.filter(log -> log.msg.startsWith("请求数据返回结果")).count() >= count);
	}

	/** Taps an item of the shown dialog's list. */
	static void choose(AlertDialog dialog, int item) {
		idle();
		// `idle` first so the dialog's list has laid out its items before one is clicked.
		shadowOf(dialog).clickOnItem(item);
	}

	static void says(String message) {
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** Taps the view and waits for a new toast with the given text. */
	static void complains(View view, String message) {
		// Comparing the shown count, not only the text, tells a repeat of a complaint apart from
		// the same text already on screen.
		int shown = ShadowToast.shownToastCount();
		view.performClick();
		waitFor(message, () -> ShadowToast.shownToastCount() > shown && message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The field list draws its rows again, as it does when it is refreshed. */
	static void redrawFields(HomeActivity home) {
		((BaseAdapter) ((GridView) home.findViewById(R.id.gv_capital)).getAdapter()).notifyDataSetChanged();
		// `notifyDataSetChanged` only schedules the relayout; `idle` makes the rows rebuild. Tests
		// then read fields again to check that typed values survive the rows being made anew.
		idle();
	}

	/** Opens the given work from the work menu, after login. */
	static HomeActivity openWork(InfraredScanningActivity menu, int type, int cell) {
		HomeActivity home = WorkMenuTest.openWork(WorkMenuTest.openWorkMenu(menu), type, cell);
		// The person grid gets its adapter only after the persons answer has come, so this marks
		// the screen as loaded.
		waitFor("the persons", () -> ((GridView) home.findViewById(R.id.gv_person)).getAdapter() != null);
		return home;
	}

	static void pickPerson(HomeActivity home, int position) {
		// The person title toggles the grid: the first tap opens it, the pick follows, and the
		// second tap folds it again.
		click(home, R.id.llayout_person_title);
		tap((GridView) home.findViewById(R.id.gv_person), position);
		click(home, R.id.llayout_person_title);
	}

	/** Taps the land row, then swipes the land menu in from the right. */
	static void openLandMenu(HomeActivity home) {
		click(home, R.id.llayout_land_info_title);
		// a scroll under way (the crop search scrolls its row up) ends before the swipe
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A leftward swipe from x 300 to 100 at a fixed y, sent to the sliding-menu frame, drags
		// the land menu in from the right. The ensure button being shown proves the menu opened.
		View frame = home.getSlidingMenu();
		long t = SystemClock.uptimeMillis();
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 200, 0));
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
		assertTrue(home.findViewById(R.id.tv_ensure).isShown());
	}

	/** The row of the named input field. */
	static View field(HomeActivity home, String name) {
		// Walks every adapter position through `cell`, so each row is laid out when it is read.
		// The label may be in either of two views, depending on the row's layout.
		GridView fields = (GridView) home.findViewById(R.id.gv_capital);
		for (int i = 0; i < fields.getAdapter().getCount(); i++) {
			View row = cell(fields, i);
			for (int id : new int[] { R.id.tv_name, R.id.tv_common_name }) {
				if (row.findViewById(id) != null && name.equals(text(row, id))) {
					return row;
				}
			}
		}
		throw new AssertionError("no field " + name);
	}

	/** The job the screen last posted to pda/saveJob.forward, as it logs it. */
	static JsonObject savedJob() {
		// Searches from the newest log line backwards, so a save retried after failures returns
		// the last attempt. The prefix is cut off and the rest parsed as one JSON object.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WorkDetailPager");
		for (int i = logs.size() - 1; i >= 0; i--) {
			if (logs.get(i).msg.startsWith("------>保存信息：")) {
				return JsonParser.parseString(logs.get(i).msg.substring("------>保存信息：".length())).getAsJsonObject();
			}
		}
		throw new AssertionError("nothing saved");
	}

	static void savedOk(HomeActivity home) {
		// A successful save is both the toast and the screen finishing.
		waitFor("the save", () -> "作业保存成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(home.isFinishing());
	}

	/** The views of the given type under root, in layout order. */
	static <T extends View> List<T> views(View root, Class<T> type, List<T> into) {
		// Depth-first, each view before its children, appending to the given list. The same list
		// is returned so callers can pass a new one inline.
		if (type.isInstance(root)) {
			into.add(type.cast(root));
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			views(((ViewGroup) root).getChildAt(i), type, into);
		}
		return into;
	}

	/** Opens the time row's picker, moves its year by the given number and confirms. */
	static void moveYear(HomeActivity home, int row, int years) {
		click(home, row);
		// The time picker is a popup window, found as the application's latest one.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The first NumberPicker in layout order is taken as the year.
		NumberPicker year = views(popup.getContentView(), NumberPicker.class, new ArrayList<NumberPicker>()).get(0);
		year.setValue(year.getValue() + years);
		for (Button button : views(popup.getContentView(), Button.class, new ArrayList<Button>())) {
			// Every button labelled with the confirm text is clicked, and the popup must have
			// closed afterwards.
			if ("确定".contentEquals(button.getText())) {
				button.performClick();
			}
		}
		assertTrue(!popup.isShowing());
	}

	static File photo(String name) throws IOException {
		// Writes a 40 by 30 JPEG at quality 90 under DCIM on external storage, making the parent
		// folders first, so the image picker has files to show.
		File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	@Test
	public void sowingWithItsCropLandPersonFieldsPhotoAndPlaceIsSavedAndListed() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// Location permissions, an enabled GPS provider and one fix at 26.08, 119.3, which the
		// saved job later carries as its address text.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(26.08);
		fix.setLongitude(119.3);
		shadowOf(locations).simulateLocation(fix);
		// Robolectric's own location service tells Settings.Secure that every provider is off; this one asks the
		// shadowed LocationManager, as the device's does
		ShadowServiceManager.addBinderService(Context.LOCATION_SERVICE, ILocationManager.class,
				ReflectionHelpers.createDelegatingProxy(ILocationManager.class, new Object() {
					@SuppressWarnings("unused")
					public boolean isProviderEnabledForUser(String provider, int user) {
						// Only this one method is answered here, and it reads the shadowed
						// manager's provider flag.
						return locations.isProviderEnabled(provider);
					}
				}));
		photo("farm1.jpg");
		photo("farm2.jpg");

		InfraredScanningActivity menu = login("admin", "123456");
		// Type 0, cell 0 is the work whose saved job this test checks.
		HomeActivity home = openWork(menu, 0, 0); // 播种, url_flag 0
		assertEquals("播种", text(home, R.id.tv_title));
		pickPerson(home, 0);
		assertEquals("李明", text(home, R.id.tv_select_people));

		// the crop is searched in the local table that the crop list fills, by name or by pinyin initials
		EditText crop = (EditText) home.findViewById(R.id.tv_select_crop);
		ListView crops = (ListView) home.findViewById(R.id.lv_crops);
		assertEquals(View.VISIBLE, home.findViewById(R.id.llayout_crop_title).getVisibility());
		// The local crop table fills in the background. An empty search returning all five crops
		// shows it is complete before anything is typed.
		waitFor("the crops in the local table", () -> SearchCropDao.getInstance(home).fuzzySearch("").size() == 5);
		crop.requestFocus();
		// One typed character filters the dropdown to a single match. Tapping it fills the text
		// and hides the list.
		crop.setText("番");
		assertEquals(View.VISIBLE, crops.getVisibility());
		assertEquals(1, crops.getAdapter().getCount());
		tap(crops, 0);
		assertEquals("番茄", crop.getText().toString());
		assertEquals(View.GONE, crops.getVisibility());

		openLandMenu(home);
		ListView left = (ListView) home.findViewById(R.id.lv_left), right = (ListView) home.findViewById(R.id.lv_right);
		assertEquals("一区", text(cell(left, 0), R.id.tv_land_name));
		assertEquals("一号大棚", text(cell(right, 0), R.id.tv_name));
		// Tapping the first field on the right ticks it; ensure then closes the menu and shows its
		// name.
		tap(right, 0);
		click(home, R.id.tv_ensure);
		assertTrue(!home.findViewById(R.id.tv_ensure).isShown());
		assertEquals("一号大棚", text(home, R.id.tv_select_land));

		View amount = field(home, "播种量");
		((EditText) amount.findViewById(R.id.et_number)).setText("."); // a decimal begun with its point
		// The add and decrease buttons are pressed while the text is only a point; the test goes
		// on as long as they do not throw, then sets 2.5 directly.
		amount.findViewById(R.id.img_add).performClick();
		amount.findViewById(R.id.img_decrease).performClick();
		((EditText) amount.findViewById(R.id.et_number)).setText("2.5");
		((EditText) field(home, "备注").findViewById(R.id.et_input)).setText("条播");
		// After the rows are rebuilt, both typed values must still be shown.
		redrawFields(home);
		assertEquals("2.5", text(field(home, "播种量"), R.id.et_number));
		assertEquals("条播", text(field(home, "备注"), R.id.et_input));

		// two photos from the selector, then the first one deleted
		GridView pics = (GridView) home.findViewById(R.id.gv_pic);
		tap(pics, 0);
		// `peekNext` leaves the intent queued, so `next` can still start the selector from it. The
		// request caps the pick at nine images.
		Intent ask = shadowOf(home).peekNextStartedActivityForResult().intent;
		assertEquals(9, ask.getIntExtra("max_select_count", 0));
		MultiImageSelectorActivity selector = next(home, MultiImageSelectorActivity.class);
		GridView images = (GridView) selector.findViewById(R.id.gv_images);
		// Images 1 and 2 are ticked. Their result is handed back by hand through `receiveResult`,
		// because the test drives each activity itself.
		tap(images, 1);
		tap(images, 2);
		click(selector, R.id.btn_commit);
		shadowOf(home).receiveResult(ask, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
		// Three items for two chosen photos. After the first is deleted, two remain and item 1
		// shows no delete icon.
		assertEquals(3, pics.getAdapter().getCount());
		// Item 1 is the second photo, the one kept once item 0 is deleted.
		String kept = (String) pics.getAdapter().getItem(1);
		cell(pics, 0).findViewById(R.id.imgv_delete_pic).performClick();
		assertEquals(2, pics.getAdapter().getCount());
		assertEquals(View.GONE, cell(pics, 1).findViewById(R.id.imgv_delete_pic).getVisibility());

		click(home, R.id.btn_submit);
		savedOk(home);
		JsonObject job = savedJob();
		assertEquals("CROP01", job.get("crop_id").getAsString());
		assertEquals("[\"L11\"]", job.get("land_id").toString());
		assertEquals("M01", job.getAsJsonArray("members").get(0).getAsJsonObject().get("member_id").getAsString());
		assertEquals("26.08,119.3", job.get("address").getAsString());
		// The uploaded picture name ends with an underscore and the kept file's name, so only the
		// kept photo was sent.
		assertTrue(job.get("picture").getAsString().endsWith("_" + new File(kept).getName()));
		// Each field goes out as its id and value, here the typed amount and the note.
		assertTrue(job.get("field").toString().contains("{\"work_param_id\":\"F0101\",\"work_param_value\":\"2.5\"}"));
		assertTrue(job.get("field").toString().contains("{\"work_param_id\":\"F0102\",\"work_param_value\":\"条播\"}"));

		// the history lists it first
		click(menu, R.id.btn_history);
		HistoryActivity history = next(menu, HistoryActivity.class);
		ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView) history
				.findViewById(R.id.lv_work_history_refresh)).getRefreshableView();
		waitFor("the history", () -> rows.getAdapter() != null);
		View row = cell(rows, 0);
		assertEquals("一号大棚", text(row, R.id.tv_land_value));
		assertEquals("番茄", text(row, R.id.tv_crop_value));
		assertEquals("播种", text(row, R.id.tv_work_value));
	}

	@Test
	public void transplantAsksForTheShownCropOrGrowBatchAndItsBatchAndSavesTheSearchedCrop() {
		HomeActivity home = openWork(login("admin", "123456"), 2, 0); // 育苗移栽, url_flag 1
		// no land; the segment shows the crop (品种) or the grow batch (批次)
		assertEquals(View.GONE, home.findViewById(R.id.llayout_land_info_title).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llayout_crop_title).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llayout_batch_title).getVisibility());
		SegmentView segments = (SegmentView) home.findViewById(R.id.batchSv);
		pickPerson(home, 1);

		// The first segment shows the crop row and keeps the batch row hidden.
		segments.textView1.performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.llayout_crop_title).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llayout_batch_title).getVisibility());
		click(home, R.id.tv_to_scan); // the title's save button
		says("请选择品种！");
		click(home, R.id.tv_select_crop);
		// Peeked before `next` starts it, so the same intent can be used when the result is handed
		// back.
		Intent ask = shadowOf(home).peekNextStartedActivityForResult().intent;
		SearchCropActivity search = next(home, SearchCropActivity.class);
		ListView crops = (ListView) search.findViewById(R.id.lv_crops);
		// The search screen loads its five crops from the server. Item 1 is picked, and the screen
		// finishes with the crop in its result.
		waitFor("the crops", () -> crops.getAdapter().getCount() == 5);
		assertEquals("黄瓜", ((Crop) crops.getAdapter().getItem(1)).name);
		tap(crops, 1);
		assertTrue(search.isFinishing());
		shadowOf(home).receiveResult(ask, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals("黄瓜", text(home, R.id.tv_select_crop));

		View plants = field(home, "株数");
		((EditText) plants.findViewById(R.id.et_number)).setText("12345678901"); // longer than an int
		// Both buttons are pressed on a value too long for an int, and must not throw. Starting
		// again from 0, the presses add, add, decrease, add give 0+1+1-1+1 = 2.
		plants.findViewById(R.id.img_add).performClick();
		plants.findViewById(R.id.img_decrease).performClick();
		((EditText) plants.findViewById(R.id.et_number)).setText("0");
		plants.findViewById(R.id.img_add).performClick();
		plants.findViewById(R.id.img_add).performClick();
		plants.findViewById(R.id.img_decrease).performClick();
		plants.findViewById(R.id.img_add).performClick();
		assertEquals("2", text(plants, R.id.et_number));
		redrawFields(home);
		assertEquals("2", text(field(home, "株数"), R.id.et_number));

		click(home, R.id.tv_to_scan);
		says("请选择批次！");
		AlertDialog batches = dialogOf(home.findViewById(R.id.llayout_batch_selected));
		// Unticked now, the positive button leaves the batch empty.
		assertEquals(3, batches.getListView().getCount()); // the running ones
		choose(batches, 0);
		assertTrue(text(home, R.id.tv_select_batch).endsWith("_番茄_一号大棚"));
		// cleared again, it is not sent
		dialogOf(home.findViewById(R.id.llayout_batch_selected)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the dialog's handling so the row shows its empty label again.
		idle();
		assertEquals("选择批次", text(home, R.id.tv_select_batch));
		// The complaint comes back after clearing, which shows the batch really was dropped.
		complains(home.findViewById(R.id.tv_to_scan), "请选择批次！");
		choose(dialogOf(home.findViewById(R.id.llayout_batch_selected)), 0);

		click(home, R.id.tv_to_scan);
		savedOk(home);
		JsonObject job = savedJob();
		// With the crop segment, `land_id` is sent empty, and `field` holds only the plant count.
		assertEquals("CROP02", job.get("crop_id").getAsString());
		assertEquals("[\"B01\"]", job.get("batch_id").toString());
		assertEquals("[]", job.get("land_id").toString());
		assertEquals("[{\"work_param_id\":\"F0501\",\"work_param_value\":\"2\"}]", job.get("field").toString());
	}

	@Test
	public void cropsThatCannotBeFetchedSaySo() {
		// A path the server does not serve, so the crop list request fails as soon as the search
		// screen is set up.
		URLs.GET_CROP_HTTP = "http://127.0.0.1:" + server.getPort() + "/nothing";
		SearchCropActivity search = Robolectric.buildActivity(SearchCropActivity.class).setup().get();
		waitFor("the failure", () -> search.getString(R.string.toast_error_request_failed).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void transplantByBatchNeedsItsGrowBatchAndSendsItWithTheBatch() {
		HomeActivity home = openWork(login("admin", "123456"), 2, 0); // 育苗移栽, url_flag 1
		pickPerson(home, 1);
		((SegmentView) home.findViewById(R.id.batchSv)).textView2.performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.llayout_batch_title).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.llayout_crop_title).getVisibility());
		choose(dialogOf(home.findViewById(R.id.llayout_batch_selected)), 0);
		click(home, R.id.tv_to_scan);
		says("请选择育苗批次！"); // a batch alone is not enough, and nothing is posted
		// No save line was logged, so the check stopped the save before anything was posted.
		assertTrue(ShadowLog.getLogsForTag("WorkDetailPager").stream().noneMatch(log -> log.msg.startsWith("------>保存信息：")));

		String base = "http://127.0.0.1:" + server.getPort() + "/", failed = home.getString(R.string.toast_error_request_fail);
		URLs.GET_GROW_BATCHS_BY_LANDIDS = base + "nothing"; // the request fails
		complains(home.findViewById(R.id.llayout_batch_title), failed);
		URLs.GET_GROW_BATCHS_BY_LANDIDS = base + "download/fiotje.apk"; // the reply is not JSON
		complains(home.findViewById(R.id.llayout_batch_title), failed);
		// Puts the URLs back, so the grow-batch request below goes to the normal path.
		URLs.resetUrl();
		AlertDialog growBatches = dialogOf(home.findViewById(R.id.llayout_batch_title));
		assertEquals(2, growBatches.getListView().getCount()); // the third is older than two months
		choose(growBatches, 1);
		assertEquals("辣椒", text(home, R.id.tv_select_batches));
		click(home, R.id.tv_to_scan);
		savedOk(home);
		// `batch_id` carries the batch first and then the picked grow batch.
		assertEquals("[\"B01\",\"G02\"]", savedJob().get("batch_id").toString());
	}

	@Test
	public void pestControlTakesLandsFromTheTreeItsBatchesAndTheTypedAmounts() {
		HomeActivity home = openWork(login("admin", "123456"), 1, 0); // 病虫害防治, url_flag 2
		pickPerson(home, 0);
		openLandMenu(home);
		ListView left = (ListView) home.findViewById(R.id.lv_left), right = (ListView) home.findViewById(R.id.lv_right);
		// Tapping the second area lists its three children on the right.
		tap(left, 1);
		assertEquals("二区", text(home, R.id.tv_parent_name));
		assertEquals(3, right.getAdapter().getCount());
		click(home, R.id.llayout_check_all); // its two fields, not the nursery beside them
		assertEquals("2", text(cell(left, 1), R.id.tv_selected_nums));
		tap(right, 2); // into the nursery
		assertEquals("育苗区", text(home, R.id.tv_parent_name));
		assertEquals("育苗一棚", text(cell(right, 0), R.id.tv_name));
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_back_parent).getVisibility());
		tap(right, 0);
		// The nursery field adds one to the area's count, three in all.
		assertEquals("3", text(cell(left, 1), R.id.tv_selected_nums));
		click(home, R.id.llayout_parent_item_left); // back
		assertEquals("二区", text(home, R.id.tv_parent_name));
		// Back in the area, the check-all image shows the ticked drawable again.
		assertEquals(R.drawable.goux_pre, ControlBase.image(home.getWindow().getDecorView(), R.id.img_check_image));
		assertEquals(3, right.getAdapter().getCount());
		click(home, R.id.tv_ensure);
		// With several lands chosen, the row shows one name followed by an ellipsis.
		assertEquals("三号大棚...", text(home, R.id.tv_select_land));
		// the one running batch on those lands is taken at once
		waitFor("the batches", () -> text(home, R.id.tv_select_batch).endsWith("_生菜_露天菜地"));
		View pest = field(home, "防治对象");
		choose(dialogOf(pest), 1);
		assertEquals("白粉病", text(pest, R.id.tv_select_tip));
		// The amount field holds one input row per entity. Row 1 gets a lone point and both button
		// presses before its real value.
		ListView amounts = (ListView) field(home, "吡虫啉").findViewById(R.id.lv_inputs);
		((EditText) cell(amounts, 0).findViewById(R.id.et_number)).setText("3");
		((EditText) cell(amounts, 1).findViewById(R.id.et_number)).setText(".");
		cell(amounts, 1).findViewById(R.id.img_add).performClick();
		cell(amounts, 1).findViewById(R.id.img_decrease).performClick();
		((EditText) cell(amounts, 1).findViewById(R.id.et_number)).setText("1.5");
		// After the rebuild, both the chosen pest and the first amount are still shown.
		redrawFields(home);
		assertEquals("白粉病", text(field(home, "防治对象"), R.id.tv_select_tip));
		amounts = (ListView) field(home, "吡虫啉").findViewById(R.id.lv_inputs);
		assertEquals("3", text(cell(amounts, 0), R.id.et_number));

		click(home, R.id.btn_submit);
		savedOk(home);
		JsonObject job = savedJob();
		// The area itself, its two fields and the nursery field are all sent.
		assertEquals("[\"L2\",\"L21\",\"L22\",\"L231\"]", job.get("land_id").toString());
		assertEquals("[\"B04\"]", job.get("batch_id").toString());
		String fields = job.get("field").toString();
		assertTrue(fields, fields.contains("{\"work_param_id\":\"F0401\",\"work_param_value\":\"白粉病\"}"));
		// The value of F0402 is itself a JSON array in a string, so it is parsed again to read
		// each row's `entity_value`.
		JsonArray typed = JsonParser.parseString(fieldValue(job, "F0402")).getAsJsonArray();
		assertEquals("3", typed.get(0).getAsJsonObject().get("entity_value").getAsString());
		assertEquals("1.5", typed.get(1).getAsJsonObject().get("entity_value").getAsString());
	}

	@Test
	public void anAreaWithoutFieldsFirstStillLetsTheNextAreaShowItsFields() throws IOException {
		// The seed file is read and the first area's children emptied. The server is then
		// restarted with that seed, and `pointAt` sends the app to its new port.
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
		seed.getAsJsonObject("land_trees").getAsJsonObject("EC001").getAsJsonArray("children").get(0).getAsJsonObject()
				.add("children", new JsonArray()); // 一区 without its fields
		server.stop();
		server = startWithSeed(seed.toString());
		pointAt(server.getPort());

		HomeActivity home = openWork(login("admin", "123456"), 1, 0);
		openLandMenu(home);
		assertEquals("一区", text(home, R.id.tv_parent_name));
		ListView right = (ListView) home.findViewById(R.id.lv_right);
		tap((ListView) home.findViewById(R.id.lv_left), 1);
		// Even though the first area shows nothing, tapping the second still fills the right list
		// with its three children.
		assertEquals(3, right.getAdapter().getCount());
		assertEquals("三号大棚", text(cell(right, 0), R.id.tv_name));
	}

	@Test
	public void anEmptyOrMissingLandAnswerClosesItsDialogAndTheNextTapLoadsTheLands() throws IOException {
		HomeActivity home = openWork(login("admin", "123456"), 1, 0);
		AppContext.getInstance().setFarmLandList(null); // the main menu's lands have not come yet
		HttpServer host = HistoryTest.answering("[]");
		pointAt(host.getAddress().getPort());
		click(home, R.id.llayout_land_info_title);
		// The loading dialog is open while the answer is awaited. An empty array closes it and
		// shows the land failure message.
		Dialog empty = ShadowDialog.getLatestDialog();
		assertTrue(empty.isShowing());
		waitFor("the empty answer", () -> !empty.isShowing());
		says("获取土地失败！");
		host.stop(0);
		host = HistoryTest.answering("<html>"); // not JSON
		pointAt(host.getAddress().getPort());
		// A reply that is not JSON also closes its dialog.
		click(home, R.id.llayout_land_info_title);
		Dialog unreadable = ShadowDialog.getLatestDialog();
		waitFor("the unreadable answer", () -> !unreadable.isShowing());

		host.stop(0); // no answer at all
		click(home, R.id.llayout_land_info_title);
		Dialog none = ShadowDialog.getLatestDialog();
		waitFor("the failure", () -> !none.isShowing());
		// With nothing listening, the request itself fails, and a different message shows.
		says(home.getString(R.string.toast_error_request_failed));

		pointAt(server.getPort());
		click(home, R.id.llayout_land_info_title);
		// Back on the server, the next tap loads the lands, two areas on the left.
		waitFor("the lands", () -> "土地加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, ((ListView) home.findViewById(R.id.lv_left)).getAdapter().getCount());
	}

	/**
	 * Returns the value text of the field with the given id. A missing id fails the test.
	 */
	static String fieldValue(JsonObject job, String id) {
		for (JsonElement f : job.getAsJsonArray("field")) {
			if (id.equals(f.getAsJsonObject().get("work_param_id").getAsString())) {
				return f.getAsJsonObject().get("work_param_value").getAsString();
			}
		}
		throw new AssertionError("no field " + id);
	}

	@Test
	public void harvestNeedsPersonLandBatchAWeightAboveZeroAndAnEndAfterTheStart() {
		HomeActivity home = openWork(login("admin", "123456"), 2, 1); // 采收, url_flag 3
		EditText weight = (EditText) home.findViewById(R.id.et_weight);
		assertTrue(weight.isShown());
		click(home, R.id.btn_submit);
		// The checks come in order: a person is asked for first, then a land.
		says("请选择作业人员！");
		pickPerson(home, 0);
		click(home, R.id.btn_submit);
		says("请选择土地！");

		click(home, R.id.llayout_batch_selected);
		// The batch row refuses to open before any land is chosen.
		says("请先选择土地！");
		openLandMenu(home);
		tap((ListView) home.findViewById(R.id.lv_left), 1);
		tap((ListView) home.findViewById(R.id.lv_right), 1); // 露天菜地
		click(home, R.id.tv_ensure);
		waitFor("its batch", () -> text(home, R.id.tv_select_batch).endsWith("_生菜_露天菜地"));
		AlertDialog batches = dialogOf(home.findViewById(R.id.llayout_batch_selected));
		choose(batches, 0); // unticked
		batches.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("选择批次", text(home, R.id.tv_select_batch));
		click(home, R.id.btn_submit);
		// With the batch unticked, saving asks for it.
		says("请选择批次！");
		batches = dialogOf(home.findViewById(R.id.llayout_batch_selected));
		choose(batches, 0);
		batches.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(text(home, R.id.tv_select_batch).endsWith("_生菜_露天菜地"));

		click(home, R.id.btn_submit);
		says("请输入采摘重量！");
		// Zero gets its own message, while a lone point counts as no weight at all.
		weight.setText("0");
		click(home, R.id.btn_submit);
		says("采摘重量不能为0！");
		weight.setText(".");
		click(home, R.id.btn_submit);
		says("请输入采摘重量！");
		weight.setText("12.345");
		// The field keeps at most two decimals, so 12.345 reads back as 12.34.
		assertEquals("12.34", weight.getText().toString());

		String start = text(home, R.id.tv_start_time), end = text(home, R.id.tv_end_time);
		// An end a year before the start is refused, and the old end stays.
		moveYear(home, R.id.llayout_end_time_title, -1);
		says("结束时间不能早于开始时间");
		assertEquals(end, text(home, R.id.tv_end_time));
		moveYear(home, R.id.llayout_start_time_title, -1);
		// Moving the start back a year is accepted: the first four characters are the year, so one
		// is taken from them and the rest kept.
		String lastYear = (Integer.parseInt(start.substring(0, 4)) - 1) + start.substring(4);
		assertEquals(lastYear, text(home, R.id.tv_start_time));

		click(home, R.id.btn_submit);
		savedOk(home);
		JsonObject job = savedJob();
		// `yieldCount` goes out as a number, the two-decimal weight.
		assertEquals(12.34f, job.get("yieldCount").getAsFloat(), 0);
		// `begin_time` is the shown start with seconds added.
		assertEquals(lastYear + ":00", job.get("begin_time").getAsString());
		assertEquals("[\"B04\"]", job.get("batch_id").toString());
	}

	@Test
	public void fertilizingNeedsItsBoundBatchAndSendsTheChosenFertilizer() {
		HomeActivity home = openWork(login("admin", "123456"), 0, 1); // 施肥, url_flag 2, bound to a batch
		pickPerson(home, 1);
		View fertilizer = field(home, "肥料");
		choose(dialogOf(fertilizer), 1);
		assertEquals("复合肥", text(fertilizer, R.id.tv_select_tip));
		redrawFields(home);
		assertEquals("复合肥", text(field(home, "肥料"), R.id.tv_select_tip));
		((EditText) field(home, "用量").findViewById(R.id.et_number)).setText("20");

		openLandMenu(home);
		ListView left = (ListView) home.findViewById(R.id.lv_left), right = (ListView) home.findViewById(R.id.lv_right);
		tap(left, 1);
		tap(right, 0); // 三号大棚, whose batch has ended
		click(home, R.id.tv_ensure);
		answers(2); // the persons, then no batches
		click(home, R.id.btn_submit);
		// The land whose batch has ended leaves nothing to send, so the save asks for a batch.
		says("请选择批次！");
		openLandMenu(home);
		tap(left, 0);
		tap(right, 1); // 二号大棚
		click(home, R.id.tv_ensure);
		// The second land's running batch is filled in once its answer comes.
		waitFor("its batch", () -> text(home, R.id.tv_select_batch).endsWith("_黄瓜_二号大棚"));

		click(home, R.id.btn_submit);
		savedOk(home);
		JsonObject job = savedJob();
		assertEquals("E02", fieldValue(job, "F0201"));
		assertEquals("20", fieldValue(job, "F0202"));
		// Both lands are sent, the one from the first opening of the menu as well as the second.
		assertEquals("[\"L12\",\"L21\"]", job.get("land_id").toString());
	}

	/** Saves and waits for the complaint; the saving dialog has closed and the screen stays for another try. */
	static void saveFails(HomeActivity home, String complaint) {
		complains(home.findViewById(R.id.btn_submit), complaint);
		// The latest dialog is a ProgressDialog that is no longer showing, so the saving dialog
		// was dismissed and not just hidden behind another.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(home.isFinishing());
	}

	@Test
	public void aPictureOrWorkThatCannotBeSentClosesTheSavingDialogAndSaysSo() throws IOException {
		File picture = photo("farm1.jpg");
		HomeActivity home = openWork(login("admin", "123456"), 0, 2); // 灌溉, url_flag 2
		pickPerson(home, 0);
		openLandMenu(home);
		tap((ListView) home.findViewById(R.id.lv_right), 0);
		click(home, R.id.tv_ensure);
		tap((GridView) home.findViewById(R.id.gv_pic), 0);
		// The selector's result is made by hand, holding one photo path.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(picture.getPath()))));

		String base = "http://127.0.0.1:" + server.getPort() + "/", uploadFailed = "图片上传失败，可删掉或重新上传";
		File thumbnails = new File(Environment.getExternalStorageDirectory(), "thumbfilePath");
		assertTrue(thumbnails.createNewFile()); // a file where the thumbnails' folder goes: none can be written
		saveFails(home, uploadFailed);
		// Removing the blocking file lets thumbnails be written on the later tries.
		thumbnails.delete();
		URLs.UPLOAD_PIC = base + "nothing"; // the request fails
		saveFails(home, home.getString(R.string.toast_error_request_failed));
		URLs.UPLOAD_PIC = base + "pda/login.forward"; // a reply without success
		saveFails(home, uploadFailed);
		URLs.UPLOAD_PIC = base + "download/fiotje.apk"; // a reply that is not JSON
		saveFails(home, uploadFailed);
		URLs.resetUrl();
		URLs.POST_WORK_INFO = base + "download/fiotje.apk"; // the work's save reply is not JSON
		saveFails(home, home.getString(R.string.toast_error_request_fail));
		URLs.resetUrl();
		// With the URLs restored, the same screen saves, so the failures left it usable.
		click(home, R.id.btn_submit);
		savedOk(home);
	}

	@Test
	public void withoutThePersonsTheGridFoldsAndSavingAsksForThem() {
		WorkActivity works = WorkMenuTest.openWorkMenu(login("admin", "123456"));
		URLs.GET_PERSONS = "http://127.0.0.1:" + server.getPort() + "/nothing"; // the request fails
		HomeActivity home = WorkMenuTest.openWork(works, 0, 2); // 灌溉
		waitFor("the failure", () -> home.getString(R.string.toast_error_request_fail).equals(ShadowToast.getTextOfLatestToast()));
		// With no persons, two taps on the title leave the grid folded.
		click(home, R.id.llayout_person_title);
		click(home, R.id.llayout_person_title);
		assertEquals(View.GONE, home.findViewById(R.id.gv_person).getVisibility());
		click(home, R.id.btn_submit);
		says("请选择作业人员！");

		String notJson = "http://127.0.0.1:" + server.getPort() + "/download/fiotje.apk";
		// The batch lookup that follows a land pick gets a reply that is not JSON, and must
		// complain.
		URLs.GET_BATCHS_BY_LANDIDS = notJson;
		openLandMenu(home);
		tap((ListView) home.findViewById(R.id.lv_right), 0);
		complains(home.findViewById(R.id.tv_ensure), home.getString(R.string.toast_error_request_fail));
		URLs.GET_PERSONS = notJson;
		// Counts the log lines that hold text from the download path's reply. The wait ends once
		// the second screen's persons request has been answered with it.
		LongSupplier replies = () -> ShadowLog.getLogsForTag("WorkDetailPager").stream()
				.filter(item -> item.msg.contains("stand-in update package")).count();
		long before = replies.getAsLong();
		HomeActivity again = WorkMenuTest.openWork(works, 0, 2);
		waitFor("the persons' reply", () -> replies.getAsLong() > before);
		says(home.getString(R.string.toast_error_request_fail));
		// The complaint shows, but the newly opened screen stays open.
		assertFalse(again.isFinishing());
	}
}
