/*
 * Exercises the type screen, where a tab picks a controller type, the left list a group of lands,
 * and the right list that group's controllers. It also holds ControlBase, the helpers the three
 * controller test classes share. Tests toggle single controllers, switch whole groups after a
 * confirm dialog, and set timers through the picker popup. They then advance the main looper clock
 * to let those timers run out, and point request URLs at wrong paths to see the empty text.
 * ControlBase chains the steps: openFirst logs in and opens this screen, openSecond the overview,
 * answered waits for a request's dialog to close, and pick fills the picker popup. Tab reloads are
 * detected by toast count, since the loaded toast repeats the same text.
 */
package com.newland.iot.fiotje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.activity.ControlFirstActivity;
import com.newland.iot.fiotje.activity.ControlSecondActivity;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;
import com.newland.iot.swichlayout.ScrollTabs;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The controllers by type: ControlFirstActivity with its ControlFirstFragment. */
public class ControlTest extends ControlBase {

	/**
	 * The 灌溉 tab shows two groups and two valves, the first open by hand. Checking row 1 opens it,
	 * and the 通风 tab lists only 二区 with 三号大棚风机. The overview then counts 2 lands and 2
	 * controllers.
	 */
	@Test
	public void typesGroupsAndStatesShowAndOneControllerToggles() {
		ControlFirstActivity first = openFirst();
		ViewGroup tabs = (ViewGroup) first.findViewById(R.id.tabLayoutTabs);
		assertEquals(4, tabs.getChildCount());
		assertEquals("灌溉", text(tabs.getChildAt(0), R.id.tvTabContent));
		assertEquals("通风", text(tabs.getChildAt(3), R.id.tvTabContent));
		assertEquals("[一区, 二区]", names(list(first, R.id.lv_left), R.id.tv_land_name));
		List<View> right = rows(list(first, R.id.lv_right));
		assertEquals("[一号大棚滴灌阀, 二号大棚滴灌阀]", names(list(first, R.id.lv_right), R.id.tv_name));
		// the seed's open valve: on since the server started, by hand (no end time)
		assertEquals(View.VISIBLE, right.get(0).findViewById(R.id.llyout_control_info).getVisibility());
		// The open row shows a start time, checked by shape only. Its time info stays hidden
		// because the valve has no end.
		assertTrue(text(right.get(0), R.id.tv_start_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(View.GONE, right.get(0).findViewById(R.id.llyout_time_info).getVisibility());
		assertEquals(ON, image(right.get(0), R.id.imgv_check));
		assertEquals(View.GONE, right.get(1).findViewById(R.id.llyout_control_info).getVisibility());
		assertEquals(OFF, image(right.get(1), R.id.imgv_check));
		assertEquals(ON, image(first.findViewById(R.id.llyout_check), R.id.imgv_check));

		right.get(1).findViewById(R.id.llyout_check).performClick();
		answered();
		// The row views are fetched again after the answer rather than reused from before the
		// click.
		right = rows(list(first, R.id.lv_right));
		assertEquals(ON, image(right.get(1), R.id.imgv_check));
		assertEquals(View.VISIBLE, right.get(1).findViewById(R.id.llyout_control_info).getVisibility());

		// another type: only the groups holding that type
		int shown = ShadowToast.shownToastCount();
		// The new type counts as loaded only once a toast beyond those counted before has
		// appeared.
		tabs.getChildAt(3).performClick();
		waitFor("the lands of 通风", () -> ShadowToast.shownToastCount() > shown);
		int theme = first.getResources().getColor(R.color.color_theme);
		assertEquals(theme, ((TextView) tabs.getChildAt(3).findViewById(R.id.tvTabContent)).getCurrentTextColor());
		assertEquals("[二区]", names(list(first, R.id.lv_left), R.id.tv_land_name));
		assertEquals("[三号大棚风机]", names(list(first, R.id.lv_right), R.id.tv_name));

		// the overview lists what the server now keeps open
		ControlSecondActivity second = openSecond(first);
		assertEquals("2", text(second.getWindow().getDecorView(), R.id.tv_open_land_num));
		assertEquals("2", text(second.getWindow().getDecorView(), R.id.tv_open_control_num));
	}

	/**
	 * Cancelling with the negative button keeps row 0 on. Confirming closes every row and the
	 * header, and shows the group's timer button. Confirming again opens them all. After a reload,
	 * the group shows a start time and no time info.
	 */
	@Test
	public void groupClosesAndOpensOnlyAfterConfirm() {
		ControlFirstActivity first = openFirst();
		View header = first.findViewById(R.id.llyout_check);
		header.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要同时关闭一区的所有灌溉控制器吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(ON, image(rows(list(first, R.id.lv_right)).get(0), R.id.imgv_check));

		header.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answered();
		for (View row : rows(list(first, R.id.lv_right)))
			assertEquals(OFF, image(row, R.id.imgv_check));
		assertEquals(OFF, image(header, R.id.imgv_check));
		assertEquals(View.VISIBLE, first.findViewById(R.id.llyout_set_time).getVisibility());

		header.performClick();
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要同时开启一区的所有灌溉控制器吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answered();
		for (View row : rows(list(first, R.id.lv_right)))
			assertEquals(ON, image(row, R.id.imgv_check));

		// loaded again, the group shows as opened as a whole, since when, with no end
		int shown = ShadowToast.shownToastCount();
		((ViewGroup) first.findViewById(R.id.tabLayoutTabs)).getChildAt(0).performClick();
		waitFor("the lands again", () -> ShadowToast.shownToastCount() > shown);
		assertEquals(View.VISIBLE, first.findViewById(R.id.llyout_control_info).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.llyout_time_info).getVisibility());
		// 19 is the length of yyyy-MM-dd HH:mm:ss: 14 digits, two dashes, a space and two colons.
		assertTrue(text(first.getWindow().getDecorView(), R.id.tv_start_time).length() == 19);

		// the other group, all off
		shadowOf(list(first, R.id.lv_left)).performItemClick(1);
		assertEquals("[三号大棚喷灌阀]", names(list(first, R.id.lv_right), R.id.tv_name));
		assertEquals(OFF, image(header, R.id.imgv_check));
	}

	/**
	 * Zero minutes are refused on the phone. An hour and then a group minute are set. After 62
	 * seconds the group minute has run out but the hour has not. A group timer left running before
	 * a tab switch does not touch the newly loaded type.
	 */
	@Test
	public void timedOpenRefusesZeroThenCountsDownAndRunsOut() throws Exception {
		ControlFirstActivity first = openFirst();
		View row = rows(list(first, R.id.lv_right)).get(1);
		Dialog before = ShadowDialog.getLatestDialog();
		row.findViewById(R.id.llyout_set_time).performClick();
		pick(0, 0);
		assertEquals("定时时间必须大于0分钟", ShadowToast.getTextOfLatestToast());
		// The latest dialog is still the one from before the click, so the refused zero timer sent
		// no request.
		assertEquals(before, ShadowDialog.getLatestDialog());

		row.findViewById(R.id.llyout_set_time).performClick();
		pick(1, 0);
		answered();
		row = rows(list(first, R.id.lv_right)).get(1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.llyout_time_info).getVisibility());
		long span = minus(text(row, R.id.tv_end_time).substring(1), text(row, R.id.tv_start_time));
		// One hour is 3,600,000 ms. Because both times are shown to the second, the exact hour or
		// a second less is accepted.
		assertTrue(span >= 3599000 && span <= 3600000);
		// Only the hours part is pinned, to 00 or 01.
		assertTrue(text(row, R.id.tv_remain_time).matches("0[01]:\\d\\d:\\d\\d"));

		// the whole of 二区 for a minute
		shadowOf(list(first, R.id.lv_left)).performItemClick(1);
		first.findViewById(R.id.llyout_set_time).performClick();
		pick(0, 1);
		answered();
		View decor = first.getWindow().getDecorView();
		assertEquals(View.VISIBLE, first.findViewById(R.id.llyout_time_info).getVisibility());
		span = minus(text(decor, R.id.tv_end_time).substring(1), text(decor, R.id.tv_start_time));
		// A minute is 60,000 ms, and the window of 57,000 to 61,000 is wider than the hour's.
		assertTrue(span >= 57000 && span <= 61000);
		assertEquals(ON, image(rows(list(first, R.id.lv_right)).get(0), R.id.imgv_check));

		// the group and its row run out on the phone; the hour of 一区 has not
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertEquals(OFF, image(first.findViewById(R.id.llyout_check), R.id.imgv_check));
		assertEquals(View.GONE, first.findViewById(R.id.llyout_control_info).getVisibility());
		assertEquals(OFF, image(rows(list(first, R.id.lv_right)).get(0), R.id.imgv_check));
		shadowOf(list(first, R.id.lv_left)).performItemClick(0);
		// Row 1 of 一区, opened for the hour, is still ON after the 62 seconds.
		assertEquals(ON, image(rows(list(first, R.id.lv_right)).get(1), R.id.imgv_check));

		// a timer left from before another type was loaded changes nothing there
		openGroupForAMinute(first);
		int shown = ShadowToast.shownToastCount();
		((ViewGroup) first.findViewById(R.id.tabLayoutTabs)).getChildAt(2).performClick();
		waitFor("the lands of 卷帘", () -> ShadowToast.shownToastCount() > shown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		shadowOf(list(first, R.id.lv_left)).performItemClick(0);
		// After the old minute passes, the new type's 一区 still lists its own row.
		assertEquals("[二号大棚卷帘]", names(list(first, R.id.lv_right), R.id.tv_name));
	}

	/**
	 * 二区's controller is opened by its check, then 一区 is opened as a whole for a minute. The tab
	 * is reloaded while 二区 is chosen. After 62 seconds the header, whose confirm text names 一区
	 * again, is OFF, while 二区's row stays ON.
	 */
	@Test
	public void groupTimerLoadedAgainRunsOutOnItsOwnGroup() {
		ControlFirstActivity first = openFirst();
		ListView left = list(first, R.id.lv_left);
		View header = first.findViewById(R.id.llyout_check);
		shadowOf(left).performItemClick(1);
		rows(list(first, R.id.lv_right)).get(0).findViewById(R.id.llyout_check).performClick();
		answered();
		// 一区 closed, then opened as a whole for a minute
		shadowOf(left).performItemClick(0);
		openGroupForAMinute(first);
		// loaded again while 二区 is chosen, then the minute runs out
		shadowOf(left).performItemClick(1);
		int shown = ShadowToast.shownToastCount();
		((ViewGroup) first.findViewById(R.id.tabLayoutTabs)).getChildAt(0).performClick();
		waitFor("the lands again", () -> ShadowToast.shownToastCount() > shown);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertEquals(OFF, image(header, R.id.imgv_check));
		header.performClick();
		assertEquals("确定要同时开启一区的所有灌溉控制器吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// The negative button dismisses the confirm without a request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(left).performItemClick(1);
		assertEquals(ON, image(rows(list(first, R.id.lv_right)).get(0), R.id.imgv_check));
	}

	/**
	 * The group minute is set on one type screen; the overview's btn_fl then creates another.
	 * After 62 seconds every row of the new screen's right list is OFF.
	 */
	@Test
	public void groupTimerOfAFreshScreenRunsOutOnItsRows() {
		ControlFirstActivity first = openFirst();
		openGroupForAMinute(first);
		ControlSecondActivity second = openSecond(first);
		click(second, R.id.btn_fl);
		first = openedFirst(second);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		for (View row : rows(list(first, R.id.lv_right)))
			assertEquals(OFF, image(row, R.id.imgv_check));
	}

	/**
	 * A lands request to an unknown path, and one whose answer is not a land tree, both leave the
	 * empty text shown.
	 */
	@Test
	public void landsThatFailToComeLeaveTheEmptyText() {
		ControlFirstActivity first = openFirst();
		ViewGroup tabs = (ViewGroup) first.findViewById(R.id.tabLayoutTabs);
		URLs.GET_LAND_BY_CONTROLLER_TYPE += "x"; // a path the server does not know
		tabs.getChildAt(3).performClick();
		answered();
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_land_null).getVisibility());
		URLs.GET_LAND_BY_CONTROLLER_TYPE = URLs.GET_CONTROLLER_TYPE; // an answer that is no land tree
		tabs.getChildAt(0).performClick();
		answered();
		assertEquals(View.VISIBLE, first.findViewById(R.id.tv_land_null).getVisibility());
	}

	@Test
	public void anotherTabStripLeavesTheTabsOfThisOne() {
		ControlFirstActivity first = openFirst();
		// A second ScrollTabs gets the first two types of the app's controller list. The checks
		// below show that this screen's fourth tab still loads 通风 and takes the theme color.
		new ScrollTabs(first).setParams(first, AppContext.getInstance().controllerList.subList(0, 2));
		ViewGroup tabs = (ViewGroup) first.findViewById(R.id.tabLayoutTabs);
		int shown = ShadowToast.shownToastCount();
		tabs.getChildAt(3).performClick();
		waitFor("the lands of 通风", () -> ShadowToast.shownToastCount() > shown);
		int theme = first.getResources().getColor(R.color.color_theme);
		assertEquals(theme, ((TextView) tabs.getChildAt(3).findViewById(R.id.tvTabContent)).getCurrentTextColor());
	}
}

/** Helpers of the controller tests. */
abstract class ControlBase extends AppTestBase {

	/**
	 * Drawable resource ids. image returns the id a view's background was created from, so states
	 * compare as ints.
	 */
	static final int ON = R.drawable.controller_on, OFF = R.drawable.controller_off;

	static ControlFirstActivity openFirst() {
		// Logs in as admin and uses the menu's controller button.
		InfraredScanningActivity menu = login("admin", "123456");
		click(menu, R.id.btn_controller);
		return openedFirst(menu);
	}

	/** The controllers by type that the given screen started, once their lands have come. */
	static ControlFirstActivity openedFirst(android.app.Activity from) {
		ControlFirstActivity first = next(from, ControlFirstActivity.class);
		// The toast text is the sign that the lands arrived. Callers that reload lands later
		// compare toast counts instead, since this text stays the same.
		waitFor("the lands", () -> "土地加载完成".equals(ShadowToast.getTextOfLatestToast()));
		return first;
	}

	static ControlSecondActivity openSecond(ControlFirstActivity first) {
		// btn_fq opens the overview; answered waits for its request before the screen is returned.
		click(first, R.id.btn_fq);
		ControlSecondActivity second = next(first, ControlSecondActivity.class);
		answered();
		return second;
	}

	static ListView list(android.app.Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** The rows of a list as laid out now. */
	static List<View> rows(ListView list) {
		// populateItems makes the list lay out its children from the adapter now. The result holds
		// only the children the list has after that layout, in display order.
		shadowOf(list).populateItems();
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(list.getChildAt(i));
		return rows;
	}

	static String names(ListView list, int id) {
		List<String> names = new ArrayList<String>();
		for (View row : rows(list))
			names.add(text(row, id));
		// List.toString gives the bracketed form the tests compare, for example "[一区, 二区]".
		return names.toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int image(View parent, int id) {
		return shadowOf(parent.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Milliseconds between two shown times. */
	static long minus(String later, String earlier) throws Exception {
		// Both texts must be in yyyy-MM-dd HH:mm:ss form, or parse throws ParseException. For
		// example, 10:30:00 and 09:00:00 of one day give 5,400,000.
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return f.parse(later).getTime() - f.parse(earlier).getTime();
	}

	/** Waits for the progress dialog shown for a request to close. */
	/** Opens the chosen group as a whole (it is off), then sets it to run for a minute. */
	static void openGroupForAMinute(ControlFirstActivity first) {
		// The header click only asks. The positive button confirms, and answered waits for that
		// request before the timer button is used. pick(0, 1) then sets one minute.
		first.findViewById(R.id.llyout_check).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answered();
		first.findViewById(R.id.llyout_set_time).performClick();
		pick(0, 1);
		answered();
	}

	static void answered() {
		shadowOf(Looper.getMainLooper()).idle(); // a confirm's button acts through the looper
		// The latest dialog is read after idling, so it is the request dialog the idle let appear.
		// waitFor holds until that dialog is dismissed.
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor("the answer", () -> !d.isShowing());
	}

	/** Sets the shown wheels of the latest picker popup and taps "确定". */
	static void pick(int... values) {
		// The application's latest popup must be the picker, and it must be showing.
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pw.isShowing());
		List<NumberPicker> pickers = new ArrayList<NumberPicker>();
		List<Button> buttons = new ArrayList<Button>();
		collect(pw.getContentView(), pickers, buttons);
		// values[i] goes to the i-th visible wheel in layout order. Passing more values than there
		// are visible wheels throws IndexOutOfBoundsException.
		for (int i = 0; i < values.length; i++)
			pickers.get(i).setValue(values[i]);
		// Every button labelled 确定 is clicked; the popup's other buttons are left alone.
		for (Button b : buttons)
			if ("确定".equals(b.getText().toString()))
				b.performClick();
	}

	private static void collect(View v, List<NumberPicker> pickers, List<Button> buttons) {
		if (v instanceof NumberPicker) {
			// A wheel counts only if its parent is VISIBLE, so hidden wheels do not shift the
			// indexes that pick uses.
			if (((View) v.getParent()).getVisibility() == View.VISIBLE)
				pickers.add((NumberPicker) v);
		} else if (v instanceof Button) {
			buttons.add((Button) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), pickers, buttons);
		}
	}
}
