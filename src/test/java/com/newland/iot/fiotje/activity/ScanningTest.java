/*
 * Drives the app's code scanning end to end. After logging in, each test feeds codes in one of two
 * ways: a synthetic camera preview frame handed to QrcodeActivity, or scanner broadcasts. It then
 * reads what the app stored in the AppContext singleton or which toast it showed. Codes of the
 * form "...?X$Y" go through the validation URL in URLs, so those tests wait for the outcome, while
 * malformed codes are refused as soon as the main looper idles.
 */
package com.newland.iot.fiotje.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.newland.iot.AppTestBase;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class ScanningTest extends AppTestBase {

	/** Holds the code before the camera: one NV21 preview frame of the preview size, the QR code in its middle. */
	static void showToCamera(QrcodeActivity scanner, String code) throws Exception {
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is drawn at three quarters of the shorter preview side and centred; for a
		// 640x480 preview, side is 360, left 140 and top 60.
		int side = Math.min(size.width, size.height) * 3 / 4;
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
		// NV21 holds a full-size luma plane followed by a half-size interleaved chroma plane, so
		// 640x480 needs 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Only the luma plane is written below, so 128 leaves the chroma neutral and the frame
		// reads as plain black on white.
		Arrays.fill(frame, (byte) 128);
		int left = (size.width - side) / 2;
		int top = (size.height - side) / 2;
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Pixels outside the centred square stay white, giving the decoder a quiet zone
				// around the code.
				boolean dark = x >= left && x < left + side && y >= top && y < top + side && qr.get(x - left, y - top);
				frame[y * size.width + x] = (byte) (dark ? 0 : 255);
			}
		}
		// Calls the activity's own callback directly, as the camera would for one preview frame.
		scanner.previewCallback.onPreviewFrame(frame, camera);
	}

	/** The PDA's own scanner hands its result to the app as a broadcast. */
	static void pdaScan(String action, String extra, String code) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action).putExtra(extra, code));
	}

	private static AppContext app() {
		return AppContext.getInstance();
	}

	@Test
	public void cameraScanFromMenuSetsTheBatch() throws Exception {
		InfraredScanningActivity menu = login("admin", "123456");
		click(menu, R.id.img_scan_tip);
		QrcodeActivity scanner = next(menu, QrcodeActivity.class);
		// scanFlag is 1 while the camera scanner is open and back to 0 once it closes.
		assertEquals(1, app().scanFlag);
		assertEquals(View.GONE, scanner.findViewById(R.id.tv_bound_tip).getVisibility());
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("zbar_scan")).size());

		showToCamera(scanner, "http://trace.example/q?B01$0020001");
		// The result comes in later, so the test waits for the activity to finish before reading
		// the stored values.
		waitFor("the scanner to close", scanner::isFinishing);
		// A "B..$002..." code gives menu type "2", and an "L..$001..." code gives "1"; the serial
		// number is the part after "$".
		assertEquals("B01", app().getBatchOrFarmid());
		assertEquals("2", app().getMenuType());
		assertEquals("0020001", app().getSn());
		assertEquals(0, app().scanFlag);
	}

	@Test
	public void pdaScanSetsTheLandAndAnAllInOneCodeTheBatch() {
		InfraredScanningActivity menu = login("admin", "123456");
		pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "http://trace.example/q?L12$0010012");
		// a second scan while the first code is still being checked is not taken
		pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "http://trace.example/q?B01$0020001");
		waitFor("the land", () -> "L12".equals(app().getBatchOrFarmid()));
		assertEquals("1", app().getMenuType());
		assertEquals("0010012", app().getSn());
		// The menu activity stays open after a PDA scan.
		assertFalse(menu.isFinishing());

		// nothing of 001/002/004 after "$": the part between "?" and "$" is the batch voucher
		pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "http://trace.example/q?0020004$");
		waitFor("the batch", () -> "B04".equals(app().getBatchOrFarmid()));
		assertEquals("2", app().getMenuType());
		assertEquals("0020004", app().getSn());
	}

	@Test
	public void mt80ScannerUsesItsOwnBroadcast() {
		// Set before login so the model is in place from the app's start.
		ShadowBuild.setModel("MT80");
		login("admin", "123456");
		pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "no code");
		// Idling delivers the broadcast and runs what it posts; no toast means this action went
		// unanswered, since an unreadable code otherwise toasts.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowToast.shownToastCount());

		pdaScan("android.intent.action.SCAN_RESULT", "value", "http://trace.example/q?L21$0010021");
		waitFor("the land", () -> "L21".equals(app().getBatchOrFarmid()));
	}

	@Test
	public void malformedAndUnknownCodesSaySo() {
		InfraredScanningActivity menu = login("admin", "123456");
		String invalid = menu.getString(R.string.toast_error_vouchersn);
		// These three codes lack a "?", have "$" before "?", or have nothing around "$".
		for (String code : new String[] { "0020001", "http://trace.example/$0020001?x", "http://trace.example/q?$" }) {
			pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", code);
			shadowOf(Looper.getMainLooper()).idle();
			// The code is the assertion message, so a failure names which code was let through.
			assertEquals(code, invalid, ShadowToast.getTextOfLatestToast());
		}

		pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "http://trace.example/q?x$0019999");
		// A well-formed but unknown code is refused only after the reply, so the test waits for
		// the toast.
		waitFor("the refusal", () -> "未找到该二维码对应的土地".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", app().getBatchOrFarmid());

		// a reply that is not JSON closes the check, and the next code is taken
		URLs.GET_FARMLAND_BY_SN_VALIDATE_HTTP = "http://127.0.0.1:" + server.getPort() + "/download/fiotje.apk";
		pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "http://trace.example/q?L12$0010012");
		// This reply sets nothing, so its end shows only as the latest dialog closing.
		waitFor("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		pdaScan("ACTION_BAR_SCAN", "EXTRA_SCAN_DATA", "http://trace.example/q?B01$0020001");
		waitFor("the batch", () -> "B01".equals(app().getBatchOrFarmid()));
	}
}
