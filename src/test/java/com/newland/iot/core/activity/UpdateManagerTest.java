/*
 * Tests the update check against the local server. On LoginActivity start the seed's newer version
 * is offered, and accepting downloads the package into the app's files folder and opens the
 * installer. The settings screen's first row checks on demand and reports up to date, no answer or
 * an offer. A forced update hides the decline button. Servers with a changed update record come
 * from serverWithUpdate.
 */
package com.newland.iot.core.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.newland.iot.AppTestBase;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.SetActivity;
import com.newland.iot.stub.server.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpdateManagerTest extends AppTestBase {

	/** A server started from the app's seed with another update record. */
	private static StubServer serverWithUpdate(String versionNo, String isForce) throws Exception {
		// Reads the seed from the working directory, replaces the update record's version_no and
		// is_force, and starts a second server from the result.
		JsonObject seed = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
		seed.getAsJsonObject("update").addProperty("version_no", versionNo);
		seed.getAsJsonObject("update").addProperty("is_force", isForce);
		return startWithSeed(seed.toString());
	}

	private static AlertDialog awaitOffer() {
		// Dialogs come from replies handled on the main looper, so this waits for one to appear.
		waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionIsOfferedAtStartAndInstalledWhenAccepted() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AlertDialog offer = awaitOffer();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		assertEquals("修复已知问题，优化作业录入", shadowOf(offer).getMessage().toString());
		assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// Accepting starts the download, and idling the looper lets the progress dialog show so it
		// can be captured.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

		waitFor("the installer", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent's data path names the downloaded file, which must sit in getFilesDir
		// and hold what the server served.
		File apk = new File(install.getData().getPath());
		assertEquals(login.getFilesDir(), apk.getParentFile());
		assertEquals("stand-in update package", Files.readString(apk.toPath()));
		// Progress reaches 100 and the dialog is closed once the download ends.
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
	}

	@Test
	public void settingsCheckSaysUpToDateOffersNewerOrReportsNoAnswer() throws Exception {
		// version_no 1 with is_force 0 is reported as up to date, so no offer appears.
		StubServer current = serverWithUpdate("1", "0");
		pointAt(current.getPort());
		Robolectric.buildActivity(LoginActivity.class).setup(); // its start-up check stays silent
		SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
		assertEquals("V1.0", ((TextView) set.findViewById(R.id.version_tv)).getText().toString());
		ListView rows = (ListView) set.findViewById(R.id.set_content_listview);
		assertEquals("检查更新", ((TextView) rows.getChildAt(0).findViewById(R.id.set_content_tv)).getText().toString());

		// Clicking the first row, the update check, sends the request.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		waitFor("the answer", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ShadowToast.shownToastCount());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// With this server stopped, the next check gets no answer and shows the request-failure
		// toast.
		current.stop();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		waitFor("the failure", () -> ShadowToast.shownToastCount() == 2);
		assertEquals(set.getString(R.string.toast_error_request_fail), ShadowToast.getTextOfLatestToast());

		// This goes back to the base class's server, whose seed offers 1.1.
		pointAt(server.getPort());
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		assertEquals("发现新版本 1.1", shadowOf(awaitOffer()).getTitle().toString());
	}

	@Test
	public void forcedUpdateCannotBeDeclined() throws Exception {
		StubServer forced = serverWithUpdate("2", "1");
		try {
			pointAt(forced.getPort());
			Robolectric.buildActivity(LoginActivity.class).setup();
			AlertDialog offer = awaitOffer();
			assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
			assertFalse(shadowOf(offer).isCancelable());
		} finally {
			// The base class only stops its own server, so this one is stopped here.
			forced.stop();
		}
	}
}
