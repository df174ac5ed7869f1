package com.newland.iot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.newland.iot.core.activity.LoginActivity;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.PrefUtils;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;
import com.newland.iot.stub.server.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the server stand-in, which the app's own host setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static StubServer server;

	/** Every test starts from the server's seed, and the app's host setting points there. */
	@Before
	public void pointAppAtServer() throws Exception {
		server = StubServer.start(0);
		pointAt(server.getPort());
	}

	/** Points the app's host setting at a server on this machine, as the login screen's host dialog saves it. */
	protected static void pointAt(int port) {
		String host = "127.0.0.1:" + port;
		PrefUtils.setString(RuntimeEnvironment.getApplication(), "host", host);
		URLs.HOST = host;
		URLs.resetUrl();
	}

	/** A server started from the given seed text (the app's seed as a test changed it). */
	protected static StubServer startWithSeed(String seed) throws IOException {
		Path file = Files.createTempFile("seed", ".json");
		file.toFile().deleteOnExit();
		Files.writeString(file, seed);
		System.setProperty("stub.seed", file.toString());
		try {
			return StubServer.start(0);
		} finally {
			System.clearProperty("stub.seed");
		}
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (the HTTP answers arrive on it). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Starts the screen that the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull(view);
		view.performClick();
	}

	/** Opens the app from its launcher and logs in. */
	protected static LoginActivity launchAndFillLogin(String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, password);
		return login;
	}

	/** Logs in from the launcher and opens the main menu ("admin"/"123456" has every right). */
	protected static InfraredScanningActivity login(String user, String password) {
		LoginActivity login = launchAndFillLogin(user, password);
		click(login, R.id.btn_login);
		waitFor("the main menu", () -> shadowOf(login).peekNextStartedActivity() != null);
		return next(login, InfraredScanningActivity.class);
	}
}
