/*
 * Checks the overview of open controllers per land, its counts of lands and controllers, and the
 * ways it closes them. openThree builds the starting state on the type screen: the seed's open
 * valve, 二号大棚滴灌阀 turned on by hand, and 二号大棚卷帘 opened for one minute. The overview therefore
 * begins at two lands and three controllers. Each test then closes controllers by row, by land, by
 * type or by timer, and reads the counts again.
 */
package com.newland.iot.fiotje;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.activity.ControlFirstActivity;
import com.newland.iot.fiotje.activity.ControlSecondActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The open controllers per land: ControlSecondActivity. */
public class ControlSecondTest extends ControlBase {

	/** Opens 二号大棚滴灌阀 by hand and 二号大棚卷帘 for a minute besides the seed's valve, then the overview. */
	private static ControlSecondActivity openThree() {
		ControlFirstActivity first = openFirst();
		// Row 1 of the 灌溉 list is 二号大棚滴灌阀; its check turns it on.
		rows(list(first, R.id.lv_right)).get(1).findViewById(R.id.llyout_check).performClick();
		answered();
		// The toast count is taken before the tab click, so waitFor can tell the new type's loaded
		// toast from one already shown with the same text.
		int shown = ShadowToast.shownToastCount();
		((ViewGroup) first.findViewById(R.id.tabLayoutTabs)).getChildAt(2).performClick();
		waitFor("the lands of 卷帘", () -> ShadowToast.shownToastCount() > shown);
		// Row 0 under the 卷帘 tab is 二号大棚卷帘, and pick(0, 1) sets it for one minute.
		rows(list(first, R.id.lv_right)).get(0).findViewById(R.id.llyout_set_time).performClick();
		pick(0, 1);
		answered();
		return openSecond(first);
	}

	/**
	 * Joins the two counts as lands/controllers, for example "2/3" for two lands holding three
	 * open controllers.
	 */
	private static String counts(ControlSecondActivity second) {
		View d = second.getWindow().getDecorView();
		return text(d, R.id.tv_open_land_num) + "/" + text(d, R.id.tv_open_control_num);
	}

	private static List<View> controls(View landRow) {
		return rows((ListView) landRow.findViewById(R.id.lv_control));
	}

	/**
	 * Closing the type chosen with pick(1) removes 一号大棚, whose only open controller was a valve,
	 * and leaves "1/1". After 61 seconds on the looper the 卷帘 minute has passed, so the list is
	 * empty and the totals bar hides.
	 */
	@Test
	public void openPerLandShowsThenOneTypeClosesAndATimerRunsOut() {
		ControlSecondActivity second = openThree();
		assertEquals("2/3", counts(second));
		ListView lands = list(second, R.id.lv_land_control);
		assertEquals("[一号大棚, 二号大棚]", names(lands, R.id.tv_land_name));
		List<View> l12 = controls(rows(lands).get(1));
		assertEquals("二号大棚滴灌阀", text(l12.get(0), R.id.tv_control_name));
		// The hand-opened valve shows tv_remain_time_weight, while the timed 卷帘 shows its end time
		// instead.
		assertEquals(View.VISIBLE, l12.get(0).findViewById(R.id.tv_remain_time_weight).getVisibility());
		assertEquals("二号大棚卷帘", text(l12.get(1), R.id.tv_control_name));
		assertEquals(View.VISIBLE, l12.get(1).findViewById(R.id.tv_end_time).getVisibility());
		assertEquals(View.GONE, l12.get(1).findViewById(R.id.tv_remain_time_weight).getVisibility());

		// close every 灌溉 controller: 一号大棚 is left with none
		click(second, R.id.btn_close_all);
		pick(1);
		answered();
		assertEquals("1/1", counts(second));
		assertEquals("[二号大棚]", names(lands, R.id.tv_land_name));
		assertEquals("二号大棚卷帘", text(controls(rows(lands).get(0)).get(0), R.id.tv_control_name));

		// the minute of 卷帘 runs out on the phone
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals(View.VISIBLE, second.findViewById(R.id.tv_land_null).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.llyt_total_msg).getVisibility());

		// back to the types: the valves are off there too
		click(second, R.id.btn_fl);
		// btn_fl starts a fresh type screen, and openedFirst waits for its lands before rows are
		// read.
		ControlFirstActivity first = openedFirst(second);
		for (View row : rows(list(first, R.id.lv_right)))
			assertEquals(View.GONE, row.findViewById(R.id.llyout_control_info).getVisibility());
	}

	/**
	 * Closing one controller of 二号大棚 gives "2/2". Closing the whole land row 0 gives "1/1".
	 * Close-all with pick(0) empties the list, and opening the overview again toasts that there is
	 * no data.
	 */
	@Test
	public void oneControllerThenOneLandThenAllClose() {
		ControlSecondActivity second = openThree();
		ListView lands = list(second, R.id.lv_land_control);
		controls(rows(lands).get(1)).get(0).findViewById(R.id.llyt_close).performClick();
		answered();
		assertEquals("2/2", counts(second));
		assertEquals("[二号大棚卷帘]", names((ListView) rows(lands).get(1).findViewById(R.id.lv_control), R.id.tv_control_name));

		rows(lands).get(0).findViewById(R.id.llyt_close).performClick();
		answered();
		assertEquals("1/1", counts(second));
		assertEquals("[二号大棚]", names(lands, R.id.tv_land_name));

		click(second, R.id.btn_close_all);
		pick(0);
		answered();
		assertEquals(View.GONE, lands.getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.tv_land_null).getVisibility());

		// listed again: nothing is open
		click(second, R.id.btn_fl);
		ControlFirstActivity first = openedFirst(second);
		ControlSecondActivity again = openSecond(first);
		assertEquals("当前暂无土地控制器数据", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, again.findViewById(R.id.tv_land_null).getVisibility());
	}

	/**
	 * openSecond returns only once answered sees the request dialog closed, so both failing
	 * answers must still dismiss it. The unknown path and the answer without counts each give
	 * their own toast.
	 */
	@Test
	public void overviewThatFailsToComeLeavesNoDialog() {
		ControlFirstActivity first = openFirst();
		URLs.GET_CONTROLLER_LAND_OPEN_INFO += "x"; // a path the server does not know
		openSecond(first);
		assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		URLs.GET_CONTROLLER_LAND_OPEN_INFO = URLs.GET_CONTROLLER_TYPE; // an answer without the counts
		openSecond(first);
		assertEquals("请求服务器失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}
}
