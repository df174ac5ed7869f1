/*
 * Drives the login screen against the local server set up by AppTestBase. It covers the launcher
 * entry, a seeded user reaching the menu with only its rights, the three refusal messages, and
 * replies that are not JSON or carry no user.
 */
package com.newland.iot.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

	@Test
	public void launcherOpensLogin() {
		// The package manager resolves the manifest's launcher entry.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.newland.iot.fiotje");
		assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
	}

	@Test
	public void goodUserReachesMenuWithItsRights() {
		// zhangsan comes from the server seed, and login waits for the menu screen and starts it.
		InfraredScanningActivity menu = login("zhangsan", "654321");
		// retMsg "12": work and history, no controller or delivery binding
		assertEquals(View.VISIBLE, menu.findViewById(R.id.llyt_btn_work).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.llyt_btn_history).getVisibility());
		assertTrue(menu.findViewById(R.id.llyt_btn_controller).getVisibility() != View.VISIBLE);
		assertTrue(menu.findViewById(R.id.llyt_btn_bound).getVisibility() != View.VISIBLE);
	}

	@Test
	public void emptyNameEmptyPasswordAndWrongPasswordEachSaySo() {
		LoginActivity login = launchAndFillLogin("", "123456");
		click(login, R.id.btn_login);
		// Empty fields are caught before any request, so the toast is there at once without
		// waiting.
		assertEquals(login.getString(R.string.toast_error_username_null), ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_username, "admin");
		type(login, R.id.et_password, "");
		click(login, R.id.btn_login);
		assertEquals(login.getString(R.string.toast_error_password_null), ShadowToast.getTextOfLatestToast());

		type(login, R.id.et_password, "wrong");
		click(login, R.id.btn_login);
		// The server refuses the wrong password, so the main looper runs until the reply's toast
		// shows.
		waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void aReplyThatIsNotJsonOrLacksTheUserSaysTheRequestFailed() {
		LoginActivity login = launchAndFillLogin("admin", "123456");
		String failed = login.getString(R.string.toast_error_request_fail);
		// Only the login URL is redirected, to a file download whose body cannot be parsed as
		// JSON.
		URLs.LOGIN_VALIDATE_HTTP = "http://127.0.0.1:" + server.getPort() + "/download/fiotje.apk"; // not JSON
		click(login, R.id.btn_login);
		waitFor("the failure", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// The latest dialog, the one shown during the request, must be dismissed after the
		// failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Both failures show the same text, so the toast count tells the second from the first.
		int shown = ShadowToast.shownToastCount();
		URLs.LOGIN_VALIDATE_HTTP = "http://127.0.0.1:" + server.getPort() + "/pda/getWorksList.forward"; // success, no user
		click(login, R.id.btn_login);
		waitFor("the failure", () -> ShadowToast.shownToastCount() > shown && failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(login).peekNextStartedActivity());
	}
}
