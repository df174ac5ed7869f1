/*
 * Checks the main menu after login. It verifies that the lands, menu info and work types it
 * fetches are cached on the shared AppContext and that each button starts its screen. It also
 * covers the left menu's paths to settings, about and logout, the double back press that leaves,
 * and how failed land and menu requests are reported. The opens helper taps a button and takes the
 * next started intent, so each call checks only the screen its own tap asked for. Extra main menus
 * are built with Robolectric.buildActivity after login, so they fetch again with a changed
 * enterprise or endpoints.
 */
package com.newland.iot.fiotje.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.model.FarmLand;
import com.newland.iot.fiotje.model.ListMenuInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MainMenuTest extends AppTestBase {

	private static void opens(Activity from, int button, Class<?> screen) {
		click(from, button);
		// getNextStartedActivity removes the intent from the queue; a tap that starts nothing
		// gives null, and the getComponent call then throws.
		assertEquals(screen.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void allRightsShowEveryButtonAndEachOpensItsScreenOnceDataIsLoaded() {
		InfraredScanningActivity menu = login("admin", "123456");
		AppContext app = AppContext.getInstance();
		waitFor("the lands, menu info and work types", () -> app.getFarmLandList() != null
				&& app.getMemCacheRegion().get("listMenuInfo") != null && app.workTypeList.size() == 3
				&& app.workTypeList.stream().allMatch(t -> t.workList != null));
		FarmLand root = app.getFarmLandList().get(0);
		assertEquals("闽侯示范基地", root.text);
		// The child's parentFarmLand is the very root object, so parsing links the tree in both
		// directions.
		assertSame(root, root.children.get(0).parentFarmLand);
		// Six works in the flat list and three in the first type fit the 3 + 1 + 2 split that
		// WorkMenuTest asserts.
		assertEquals(6, ((ListMenuInfo) app.getMemCacheRegion().get("listMenuInfo")).response_body.data.size());
		assertEquals(3, app.workTypeList.get(0).workList.size());

		opens(menu, R.id.btn_work, WorkActivity.class);
		opens(menu, R.id.btn_history, HistoryActivity.class);
		opens(menu, R.id.btn_controller, ControlFirstActivity.class);
		opens(menu, R.id.btn_bound, BoundActivity.class);

		// history waits for the menu info: without it, the tap fetches it again instead
		app.getMemCacheRegion().remove("listMenuInfo");
		click(menu, R.id.btn_history);
		// A tap without the cached info starts nothing; the refetch puts it back, and the second
		// tap opens history.
		assertNull(shadowOf(menu).getNextStartedActivity());
		waitFor("the menu info again", () -> app.getMemCacheRegion().get("listMenuInfo") != null);
		opens(menu, R.id.btn_history, HistoryActivity.class);
	}

	@Test
	public void leftMenuShowsUserAndLeadsBackToSettingsAboutAndLogout() {
		InfraredScanningActivity first = login("admin", "123456");
		View left = first.getSupportFragmentManager().findFragmentByTag("fragment_left_menu").getView();
		// The back item starts a fresh main menu and finishes the current one, so the later steps
		// use the new screen and its fragment.
		left.findViewById(R.id.llayout_back).performClick();
		InfraredScanningActivity menu = next(first, InfraredScanningActivity.class);
		assertTrue(first.isFinishing());

		// The left view is looked up again because the first one belongs to the finished screen.
		left = menu.getSupportFragmentManager().findFragmentByTag("fragment_left_menu").getView();
		assertEquals("管理员", text(left, R.id.tv_user_name));
		// display_sliding opens the left menu, and choosing an item closes it again.
		click(menu, R.id.display_sliding);
		assertTrue(left.isShown());
		left.findViewById(R.id.llayout_setting).performClick();
		assertFalse(left.isShown());
		SetActivity set = next(menu, SetActivity.class);
		assertEquals("V1.0", text(set.getWindow().getDecorView(), R.id.version_tv));
		// The title bar is found by position, as the first child of the content view's first
		// child, so moving it in the layout breaks this lookup.
		View title = ((ViewGroup) ((ViewGroup) set.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		((ViewGroup) title).getChildAt(0).performClick(); // its back arrow
		assertTrue(set.isFinishing());

		click(menu, R.id.display_sliding);
		left.findViewById(R.id.llayout_about).performClick();
		assertFalse(left.isShown());
		AboutUsActivity about = next(menu, AboutUsActivity.class);
		assertEquals("V1.0", text(about.getWindow().getDecorView(), R.id.version_tv));
		click(about, R.id.about_back);
		assertTrue(about.isFinishing());

		left.findViewById(R.id.btn_logout).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出系统？", shadowOf(confirm).getTitle().toString());
		// Idling runs the dialog's click handler on the main looper before isFinishing is read;
		// the negative button keeps the menu open.
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(menu.isFinishing());
		left.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(menu.isFinishing());
		// The positive button finishes the menu and clears the activity held by the AppContext.
		assertNull(AppContext.getInstance().getActivity());
	}

	@Test
	public void backTwiceLeavesTheApp() {
		InfraredScanningActivity menu = login("zhangsan", "654321");
		int toasts = ShadowToast.shownToastCount();
		// The first back press only shows the hint toast and the second one finishes; the count
		// rising by one shows that the second press adds no toast.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(menu.isFinishing());
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(menu.isFinishing());
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
	}

	@Test
	public void anEnterpriseWithoutLandsIsToldOnce() throws Exception {
		login("admin", "123456");
		AppContext.getInstance().setEcId("EC404"); // the server holds no land for it
		// A second main menu is built directly so that its land request uses the changed
		// enterprise id.
		Robolectric.buildActivity(InfraredScanningActivity.class).setup();
		waitFor("the note", () -> "获取土地失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The sleep and idle give any second reply or posted toast time to arrive, so one matching
		// log line shows the note is given only once.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowLog.getLogsForTag("InfraredScanningActivity").stream()
				.filter(item -> "获取土地失败！".equals(item.msg)).count());
	}

	@Test
	public void landsAndMenuInfoThatAreNotJsonSaySo() {
		login("admin", "123456");
		String notJson = "http://127.0.0.1:" + server.getPort() + "/download/fiotje.apk";
		URLs.GET_LAND_BY_ECID_PARENT_LANDID = notJson;
		URLs.GET_LIST_MENU_INFO = notJson;
		InfraredScanningActivity menu = Robolectric.buildActivity(InfraredScanningActivity.class).setup().get();
		// Both requests log their unreadable reply; waiting for two such lines means both failures
		// were handled.
		waitFor("both replies", () -> ShadowLog.getLogsForTag("InfraredScanningActivity").stream()
				.filter(item -> item.msg.contains("stand-in update package")).count() == 2);
		assertTrue(ShadowToast.showedToast(menu.getString(R.string.toast_error_request_failed))); // the lands
		assertTrue(ShadowToast.showedToast(menu.getString(R.string.toast_error_request_fail))); // the menu info
		// Neither failure finishes the screen.
		assertFalse(menu.isFinishing());
	}
}
