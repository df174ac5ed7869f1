/*
 * Covers the login screen's saved state. Whether the remember box is ticked decides if the
 * password or only the name survives on a fresh screen. Long-pressing the icon opens a host
 * dialog, which saves a host that answers and keeps the old one when the new one does not. Each
 * check reopens LoginActivity to read what it restored from preferences.
 */
package com.newland.iot.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.MD5Util;
import com.newland.iot.core.utils.PrefUtils;
import com.newland.iot.fiotje.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;

public class LoginScreenTest extends AppTestBase {

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity takes the started menu off the queue, and a new LoginActivity is
	 * built so its fields show what was saved.
	 */
	private static LoginActivity loginAndReopen(LoginActivity login) {
		click(login, R.id.btn_login);
		waitFor("the main menu", () -> shadowOf(login).getNextStartedActivity() != null);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void tickedRememberKeepsPasswordUntickedKeepsOnlyName() {
		LoginActivity login = launchAndFillLogin("admin", "123456");
		// The box starts unticked, so this click ticks it.
		click(login, R.id.forget_cb);
		LoginActivity again = loginAndReopen(login);
		assertEquals("admin", text(again, R.id.et_username));
		assertEquals(MD5Util.encodeStr("123456"), text(again, R.id.et_password)); // kept as the digest the server takes

		assertFalse(((CheckBox) again.findViewById(R.id.forget_cb)).isChecked()); // shown unticked again
		// This time the box stays unticked, so only the name survives.
		LoginActivity third = loginAndReopen(again);
		assertEquals("admin", text(third, R.id.et_username));
		assertEquals("", text(third, R.id.et_password));
	}

	private static AlertDialog openHostDialog(LoginActivity login) {
		login.findViewById(R.id.iv_icon).performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void hostDialogSavesAnAnsweringHostAndRefusesADeadOne() throws Exception {
		int closed;
		// Binding port 0 and closing the socket at once leaves a local port with nothing
		// listening, so a connection there is refused.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closed = s.getLocalPort();
		}
		String dead = "127.0.0.1:" + closed, live = "127.0.0.1:" + server.getPort();
		// This is saved before the screen starts, so URLs.HOST takes it on creation, as the assert
		// shows.
		PrefUtils.setString(RuntimeEnvironment.getApplication(), "host", dead); // a stale setting
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(dead, URLs.HOST);

		AlertDialog dialog = openHostDialog(login);
		assertEquals("当前版本：1.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
		EditText host = (EditText) dialog.findViewById(R.id.edt_host);
		assertEquals(dead, host.getText().toString());
		// The input is padded with spaces, while the saved value below has none.
		host.setText(" " + live + " ");
		dialog.findViewById(R.id.btn_sure).performClick();
		// Saving checks the host over the network first, so the test waits for the toast.
		waitFor("the confirmation", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("设置成功！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		assertEquals(live, PrefUtils.getString(login, "host", ""));
		assertEquals("http://" + live + "/pda/login.forward", URLs.LOGIN_VALIDATE_HTTP);
		assertTrue(URLs.GET_TERMINAL_SOFT_UPDATE_HTTP.startsWith("http://" + live + "/"));

		dialog = openHostDialog(login);
		((EditText) dialog.findViewById(R.id.edt_host)).setText(dead);
		dialog.findViewById(R.id.btn_sure).performClick();
		waitFor("the refusal", () -> ShadowToast.shownToastCount() == 2);
		assertEquals("修改地址出错，请检查后重新设置！", ShadowToast.getTextOfLatestToast());
		// The dialog closes on refusal too, while the preference and URLs.HOST keep the live host.
		assertFalse(dialog.isShowing());
		assertEquals(live, PrefUtils.getString(login, "host", ""));
		assertEquals(live, URLs.HOST);
	}
}
