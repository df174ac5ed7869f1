/*
 * Exercises the car-binding screen and its order list against the test server. openBound logs in,
 * opens the binding screen and waits until both spinners hold a placeholder plus two rows. The
 * tests then pick a mode in the mode spinner, select rows, tap buttons and assert on toasts,
 * dialog messages, visibility and the intents the screen starts. Slip mode hands off to
 * QrcodeActivity and reuses ScanningTest's camera and PDA scan helpers. The list screen is
 * followed through its date popup and the log line it writes for each reply.
 */
package com.newland.iot.fiotje.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Server state is shared by the tests of this class: each leaves what the others look at as it was. */
public class BoundActivityTest extends AppTestBase {

	/** Car rows: 0 "请选择车辆", 1 闽A12345 (CAR01), 2 闽A67890 (CAR02); plan rows: 0 placeholder, 1 today's DP01, 2 DP02. */
	private static BoundActivity openBound() {
		InfraredScanningActivity menu = login("admin", "123456");
		click(menu, R.id.btn_bound);
		BoundActivity bound = next(menu, BoundActivity.class);
		Spinner cars = bound.findViewById(R.id.sp_car_info_list);
		Spinner plans = bound.findViewById(R.id.sp_batch_info_list);
		// Three rows each means the placeholder plus the two rows from the server; before that,
		// selecting row 1 or 2 would be out of range.
		waitFor("cars and plans", () -> cars.getCount() == 3 && plans.getCount() == 3);
		return bound;
	}

	private static void choose(BoundActivity bound, int spinnerId, int position) {
		((Spinner) bound.findViewById(spinnerId)).setSelection(position);
		// setSelection does not call the listener at once; idling the main looper runs the
		// spinner's item-selected listener, so the screen reacts before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Reads whichever alert dialog was shown last, so a check right after a tap sees that tap's
	 * dialog.
	 */
	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return shadowOf(dialog).getMessage().toString();
	}

	/** How many order lists the screen has taken in (it logs each answer before showing it). */
	private static int answers() {
		int n = 0;
		// Counts the list screen's log lines whose message holds a quoted property key, one per
		// answer; the count adds up across the test, so callers wait for it to reach a target.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BoundListActivity")) {
			if (item.msg.contains("\"property\""))
				n++;
		}
		return n;
	}

	/** Picks the date in the list's date popup and confirms it. */
	private static void pickDate(BoundListActivity list, LocalDate date) {
		click(list, R.id.tv_date);
		// Takes the latest popup the application shadow recorded, which must be the one the date
		// tap just opened.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<View> views = new ArrayList<View>();
		collect(popup, views);
		// The pickers are filled in tree order as year, month, day, and any NumberPicker after the
		// third is left alone; for the 5th of March, values is {year, 3, 5}.
		int[] values = { date.getYear(), date.getMonthValue(), date.getDayOfMonth() };
		int i = 0;
		for (View v : views) {
			if (v instanceof NumberPicker && i < values.length) {
				((NumberPicker) v).setValue(values[i++]);
			}
		}
		// Confirms by clicking only buttons labelled with the confirm text.
		for (View v : views) {
			if (v instanceof Button && "确定".equals(((Button) v).getText().toString())) {
				v.performClick();
			}
		}
	}

	private static void collect(View view, List<View> into) {
		// Depth-first with each parent before its children, which gives the tree order pickDate
		// relies on.
		into.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	@Test
	public void bindsACarToTodaysPlanAndListsItsOrders() {
		BoundActivity bound = openBound();
		// Mode row 1 binds a batch: the plan spinner and bind button show and the scan area hides;
		// mode row 2 in the slip test is the reverse.
		choose(bound, R.id.sp_chose_list, 1);
		assertEquals(View.VISIBLE, bound.findViewById(R.id.sp_batch_info_list).getVisibility());
		assertEquals(View.VISIBLE, bound.findViewById(R.id.btn_bound_batch).getVisibility());
		assertEquals(View.GONE, bound.findViewById(R.id.llyt_scan).getVisibility());
		choose(bound, R.id.sp_car_info_list, 1);
		choose(bound, R.id.sp_batch_info_list, 1);
		click(bound, R.id.btn_bound_batch);
		// Binding answers asynchronously, so the test polls for the toast rather than asserting
		// right after the tap.
		waitFor("the binding", () -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));

		click(bound, R.id.btn_bound_list);
		BoundListActivity list = next(bound, BoundListActivity.class);
		assertEquals(LocalDate.now().toString(), text(list.findViewById(R.id.tv_date)));
		// The order count turns visible only once orders came back; an empty day hides it, as the
		// date test shows.
		waitFor("the orders", () -> list.findViewById(R.id.tv_list_num).getVisibility() == View.VISIBLE);
		assertEquals("共2个订单", text(list.findViewById(R.id.tv_list_num)));
		ListView orders = list.findViewById(R.id.lv_bound_list);
		// populateItems lays out the list's rows so getChildAt returns views for them.
		shadowOf(orders).populateItems();
		assertEquals("CL01", text(orders.getChildAt(0).findViewById(R.id.tv_id)));
		assertEquals("周先生", text(orders.getChildAt(1).findViewById(R.id.tv_name)));
	}

	@Test
	public void bindingAsksForTheCarAndThePlanFirst() {
		BoundActivity bound = openBound();
		choose(bound, R.id.sp_chose_list, 1);
		click(bound, R.id.btn_bound_batch);
		// The checks come in order: with no car chosen the car message shows even though no plan
		// is chosen either; after car row 2 is picked only the plan message remains.
		assertEquals("您还没有选择车辆，请先选择车辆", latestDialogMessage());
		choose(bound, R.id.sp_car_info_list, 2);
		click(bound, R.id.btn_bound_batch);
		assertEquals("您还没有选择批次，请先选择批次", latestDialogMessage());
		// the drop-down draws the user's own car (row 1); the chosen car is still what the list gets
		Spinner cars = bound.findViewById(R.id.sp_car_info_list);
		cars.getAdapter().getView(1, null, cars);
		click(bound, R.id.btn_bound_list);
		// The extra carries the spinner's selected row, 2, not the row 1 the adapter just drew.
		assertEquals(2, shadowOf(bound).getNextStartedActivity().getIntExtra("selectedPosition", -1));

		choose(bound, R.id.sp_chose_list, 2);
		// In slip mode with the placeholder car, the scan tip shows the car dialog and starts
		// nothing, so no next activity is queued.
		choose(bound, R.id.sp_car_info_list, 0);
		click(bound, R.id.img_scan_tip);
		assertEquals("您还没有选择车辆，请先选择车辆", latestDialogMessage());
		assertEquals(null, shadowOf(bound).getNextStartedActivity());
	}

	@Test
	public void slipModeBindsScannedSlipsToTheChosenCar() throws Exception {
		BoundActivity bound = openBound();
		choose(bound, R.id.sp_chose_list, 2);
		assertEquals(View.VISIBLE, bound.findViewById(R.id.llyt_scan).getVisibility());
		assertEquals(View.GONE, bound.findViewById(R.id.btn_bound_batch).getVisibility());
		choose(bound, R.id.sp_car_info_list, 1);
		click(bound, R.id.img_scan_tip);
		// The scanner reads this shared flag as bind mode; leaving the binding screen resets it to
		// 0, as checked at the end.
		assertEquals(2, AppContext.getInstance().scanFlag);
		QrcodeActivity scanner = next(bound, QrcodeActivity.class);
		assertEquals(View.VISIBLE, scanner.findViewById(R.id.tv_bound_tip).getVisibility());

		// Each scan leaves the scanner open and writes its outcome to tv_bound_result; a slip code
		// binds and fills tv_bound_msg, while other codes are refused.
		ScanningTest.showToCamera(scanner, "http://trace.example/q?slip$0040001");
		waitFor("the binding", () -> "绑定成功".equals(text(scanner.findViewById(R.id.tv_bound_result))));
		assertEquals("CL01   陈女士", text(scanner.findViewById(R.id.tv_bound_msg)));
		assertFalse(scanner.isFinishing());

		ScanningTest.showToCamera(scanner, "http://trace.example/q?B01$0020001");
		waitFor("the refusal", () -> "该二维码不是签收单码".equals(text(scanner.findViewById(R.id.tv_bound_result))));
		assertEquals("", text(scanner.findViewById(R.id.tv_bound_msg)));
		// A refused code leaves the message empty and does not set a current batch or land on the
		// AppContext.
		assertEquals("", AppContext.getInstance().getBatchOrFarmid());

		ScanningTest.showToCamera(scanner, "http://trace.example/q?slip$0040004");
		// An already signed slip is refused with its own message, so the slip's status is read
		// from the server on each scan.
		waitFor("the refusal", () -> "该签收单已签收".equals(text(scanner.findViewById(R.id.tv_bound_result))));

		// back on the binding screen, the PDA's scanner shows the refusal as a toast
		scanner.onBackPressed();
		// With the scanner torn down, the next PDA broadcast reaches the binding screen, which
		// reports the refusal as a toast.
		gone(scanner);
		ScanningTest.pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "http://x/t?a$0010011");
		waitFor("the toast", () -> "该二维码不是签收单码".equals(ShadowToast.getTextOfLatestToast()));
		// back on the main menu, bind mode has ended and a land tag is taken as one
		click(bound, R.id.imgv_back);
		gone(bound);
		// Once the binding screen is gone, scanFlag is back to 0, and the same land code is taken
		// as a land: its id and menu type 1 are set on the AppContext.
		assertEquals(0, AppContext.getInstance().scanFlag);
		ScanningTest.pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "http://x/t?a$0010011");
		waitFor("the land", () -> "L11".equals(AppContext.getInstance().getBatchOrFarmid()));
		assertEquals("1", AppContext.getInstance().getMenuType());
	}

	/** As Android pauses and destroys a screen that was left. */
	private static void gone(Activity screen) {
		// Runs the pause and destroy callbacks directly, where the screens stop listening for
		// scans, as scanSlip in ReceiptActivityTest also relies on.
		new Instrumentation().callActivityOnPause(screen);
		new Instrumentation().callActivityOnDestroy(screen);
	}

	@Test
	public void boundListShowsEachDaysOrdersOrTheEmptyNote() {
		BoundActivity bound = openBound();
		click(bound, R.id.btn_bound_list);
		BoundListActivity list = next(bound, BoundListActivity.class);
		// the car list's arrival asks twice: directly and through the car spinner's selection
		waitFor("today's answers", () -> answers() == 2);

		// Each date pick adds one answer, so the target rises by one: 3 for yesterday and 4 for
		// tomorrow.
		pickDate(list, LocalDate.now().minusDays(1));
		waitFor("yesterday's orders", () -> answers() == 3);
		assertEquals("共1个订单", text(list.findViewById(R.id.tv_list_num)));
		assertEquals(View.GONE, list.findViewById(R.id.tv_list_null).getVisibility());

		pickDate(list, LocalDate.now().plusDays(1));
		waitFor("tomorrow's answer", () -> answers() == 4);
		// On a day without orders the empty note shows and both the count and the list are hidden.
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_list_null).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.tv_list_num).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.lv_bound_list).getVisibility());
	}

	@Test
	public void repliesThatAreNotJsonSayTheRequestFailed() {
		String failed = RuntimeEnvironment.getApplication().getString(R.string.toast_error_request_failed);
		InfraredScanningActivity menu = login("admin", "123456");
		// This path serves a package file rather than JSON, so parsing the reply fails and the
		// screen shows request_failed.
		String notJson = "http://127.0.0.1:" + server.getPort() + "/download/fiotje.apk";
		URLs.GET_CAR_INFO_LIST = notJson;
		click(menu, R.id.btn_bound);
		next(menu, BoundActivity.class);
		waitFor("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));

		// After pointAt, openBound expects full spinners, so the car-list endpoint must give JSON
		// again.
		pointAt(server.getPort());
		BoundActivity bound = openBound();
		choose(bound, R.id.sp_chose_list, 1);
		choose(bound, R.id.sp_car_info_list, 1);
		choose(bound, R.id.sp_batch_info_list, 1);
		URLs.BIND_CAR_BATCH = notJson;
		// Counting toasts first makes the wait need a new one, since the same failure text may
		// still be the latest from the first half.
		int shown = ShadowToast.shownToastCount();
		click(bound, R.id.btn_bound_batch);
		waitFor("the failure", () -> ShadowToast.shownToastCount() > shown && failed.equals(ShadowToast.getTextOfLatestToast()));
	}
}
