/*
 * Drives the work menu end to end under Robolectric. Each test logs in through the shared test
 * base and waits on the app context until the main menu has cached the menu info, the land list
 * and three work types with their works, and only then taps into the work screen. The helpers must
 * run in order (waitForMenuData, then openWorkMenu, then worksOfType or openWork), because the
 * work list has its three rows only once that data is in. The tests check the names each type
 * shows, the folding of a type's grid, the index a tapped work hands to the entry screen, the
 * title bar's scan and menu buttons, and what shows when the menu request fails.
 */
package com.newland.iot.fiotje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.activity.LoginActivity;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.activity.HomeActivity;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;
import com.newland.iot.fiotje.activity.QrcodeActivity;
import com.newland.iot.fiotje.activity.WorkActivity;
import com.newland.iot.fiotje.model.ListMenuInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class WorkMenuTest extends AppTestBase {

	/** Lets the main menu load the works, lands and work types, as a user waits for the menu. */
	static void waitForMenuData() {
		// All four parts must hold before the tap, so the work screen opens with its data already
		// cached on the shared AppContext.
		waitFor("the works, lands and work types", () -> AppContext.getInstance().getMemCacheRegion().get("listMenuInfo") != null
				&& AppContext.getInstance().getFarmLandList() != null
				&& AppContext.getInstance().workTypeList.size() == 3
				&& AppContext.getInstance().workTypeList.stream().allMatch(t -> t.workList != null));
	}

	/** Taps the work button once the main menu has loaded what the work menu shows. */
	static WorkActivity openWorkMenu(InfraredScanningActivity menu) {
		waitForMenuData();
		click(menu, R.id.btn_work);
		WorkActivity work = next(menu, WorkActivity.class);
		// The null check covers the list not being inflated yet; three children match the three
		// work types waited for above.
		waitFor("the work types", () -> ((ListView) work.findViewById(R.id.lv_work_menu)) != null
				&& ((ListView) work.findViewById(R.id.lv_work_menu)).getChildCount() == 3);
		return work;
	}

	static GridView worksOfType(WorkActivity work, int type) {
		// Goes through the type's row of the outer list, so type is a row index from 0 to 2 and
		// that row must already be laid out; getChildAt gives null for a row that is not drawn,
		// and the chained findViewById would then throw.
		return (GridView) ((ListView) work.findViewById(R.id.lv_work_menu)).getChildAt(type).findViewById(R.id.gv_work_menu);
	}

	/** Taps the work cell and returns the work screen it asks for. */
	static HomeActivity openWork(WorkActivity work, int type, int cell) {
		GridView grid = worksOfType(work, type);
		// The cell index serves as both the position and the id of the click.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		return next(work, HomeActivity.class);
	}

	@Test
	public void workTypesShowTheirWorksAndAWorkOpensItsEntry() {
		WorkActivity work = openWorkMenu(login("admin", "123456"));
		ListView types = (ListView) work.findViewById(R.id.lv_work_menu);
		// The expected names follow the order the server sends them; row t of each table is
		// checked against type t's row and grid.
		String[] typeNames = { "农事作业", "植保作业", "育苗采收" };
		String[][] works = { { "播种", "施肥", "灌溉" }, { "病虫害防治" }, { "育苗移栽", "采收" } };
		for (int t = 0; t < 3; t++) {
			View row = types.getChildAt(t);
			assertEquals(typeNames[t], ((TextView) row.findViewById(R.id.tv_work_type_name)).getText().toString());
			GridView grid = worksOfType(work, t);
			assertEquals(works[t].length, grid.getAdapter().getCount());
			for (int i = 0; i < works[t].length; i++) {
				assertEquals(works[t][i], ((TextView) grid.getChildAt(i).findViewById(R.id.tv_work_name)).getText().toString());
			}
			// the type's row folds and unfolds its works
			row.findViewById(R.id.rlyt_show_menu).performClick();
			// Each tap on the row's header flips the grid between GONE and VISIBLE, so the two
			// taps leave it as it was for the next turn of the loop.
			assertEquals(View.GONE, grid.getVisibility());
			row.findViewById(R.id.rlyt_show_menu).performClick();
			assertEquals(View.VISIBLE, grid.getVisibility());
		}

		// 采收 (the second work of the third type) is the sixth work of the whole menu
		GridView grid = worksOfType(work, 2);
		// Only clicks the cell; the started intent is peeked first, which leaves it queued so
		// next() below can still take it.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent intent = shadowOf(work).peekNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		// workitem indexes the cached menu info's flat list, not the type's grid; the -1 default
		// makes a missing extra fail the lookup instead of matching a work.
		int index = intent.getIntExtra("workitem", -1);
		ListMenuInfo info = (ListMenuInfo) AppContext.getInstance().getMemCacheRegion().get("listMenuInfo");
		assertEquals("采收", info.response_body.data.get(index).work_name);
		HomeActivity home = next(work, HomeActivity.class);
		assertEquals("采收", ((TextView) home.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void titleScanButtonOpensTheScannerAndMenuButtonTheLeftMenu() {
		WorkActivity work = openWorkMenu(login("admin", "123456"));
		View scan = work.findViewById(R.id.tv_to_scan);
		assertEquals(View.VISIBLE, scan.getVisibility());
		scan.performClick();
		// The tap sets the shared scanFlag to 1 before starting the scanner; the binding screen's
		// scan tip sets 2 instead, as BoundActivityTest checks.
		assertEquals(1, AppContext.getInstance().scanFlag);
		assertEquals(QrcodeActivity.class.getName(),
				shadowOf(work).getNextStartedActivity().getComponent().getClassName());

		View leftMenu = work.findViewById(R.id.tv_user_name);
		// The left menu starts hidden, and each tap on the menu button toggles it.
		assertTrue(!leftMenu.isShown());
		click(work, R.id.btn_menu);
		assertTrue(leftMenu.isShown());
		assertEquals("管理员", ((TextView) leftMenu).getText().toString());
		click(work, R.id.btn_menu);
		assertTrue(!leftMenu.isShown());
	}

	@Test
	public void aMenuReplyWithoutSuccessSaysTheRequestFailedAndKeepsThePlaceholder() {
		LoginActivity login = launchAndFillLogin("admin", "123456");
		// Set after the form is filled but before the login tap, so login still reaches its own
		// endpoint and only the main menu's menu-info request gets the bad reply.
		URLs.GET_LIST_MENU_INFO = "http://127.0.0.1:" + server.getPort() + "/pda/login.forward"; // no success, no body
		click(login, R.id.btn_login);
		waitFor("the main menu", () -> shadowOf(login).peekNextStartedActivity() != null);
		InfraredScanningActivity menu = next(login, InfraredScanningActivity.class);
		// The work button is tapped without waiting for menu data, since here none arrives.
		click(menu, R.id.btn_work);
		WorkActivity work = next(menu, WorkActivity.class);
		// This path shows the request_fail string, not the request_failed one that other screens
		// show for non-JSON replies.
		waitFor("the failure", () -> work.getString(R.string.toast_error_request_fail).equals(ShadowToast.getTextOfLatestToast()));
		// WorkEntryTest.views gathers every TextView under the decor view; the placeholder text
		// must still be among them because no menu came.
		assertTrue(WorkEntryTest.views(work.getWindow().getDecorView(), TextView.class, new ArrayList<TextView>()).stream()
				.anyMatch(t -> "正在配置作业信息，请稍后！".contentEquals(t.getText())));
	}
}
