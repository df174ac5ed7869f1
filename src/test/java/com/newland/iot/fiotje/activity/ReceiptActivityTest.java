/*
 * Tests the receipt screen opened by scanning a slip code with the camera from the main menu. It
 * shows the slip's fields, lets a user with the recycling right count returned boxes and sign, and
 * reports refused or failed sign requests. scanSlip is the shared path: it taps the scan tip,
 * feeds the code to QrcodeActivity through ScanningTest, takes the receipt screen it starts, and
 * pauses the finished scanner. Signing changes the slip on the test server, so the re-scan in the
 * first test reads back the saved count.
 */
package com.newland.iot.fiotje.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class ReceiptActivityTest extends AppTestBase {

	/** Scans the slip with the camera from the main menu and opens its receipt. */
	private static ReceiptActivity scanSlip(InfraredScanningActivity menu, String sn) throws Exception {
		click(menu, R.id.img_scan_tip);
		QrcodeActivity scanner = next(menu, QrcodeActivity.class);
		ScanningTest.showToCamera(scanner, "http://trace.example/q?slip$" + sn);
		// Peeks without taking the intent, so next() can take it below.
		waitFor("the receipt", () -> shadowOf(scanner).peekNextStartedActivity() != null);
		ReceiptActivity receipt = next(scanner, ReceiptActivity.class);
		// The scanner finishes itself once it hands the slip to the receipt screen.
		assertEquals(true, scanner.isFinishing());
		// as Android pauses a finished screen, so it stops listening for scans
		new Instrumentation().callActivityOnPause(scanner);
		return receipt;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void adminCountsReturnedBoxesAndFinishesTheSlip() throws Exception {
		InfraredScanningActivity menu = login("admin", "123456");
		ReceiptActivity receipt = scanSlip(menu, "0040003");
		assertEquals("黄阿姨", text(receipt, R.id.tv_receipt1_msg));
		assertEquals("13900000003", text(receipt, R.id.tv_receipt2_msg));
		assertEquals("午班配送", text(receipt, R.id.tv_receipt3_msg));
		assertEquals("仓山区", text(receipt, R.id.tv_receipt4_msg));
		assertEquals(LocalDate.now().minusDays(1).toString(), text(receipt, R.id.tv_receipt5_msg));
		assertEquals("无", text(receipt, R.id.tv_receipt6_msg));
		assertEquals("闽A12345", text(receipt, R.id.tv_receipt8_msg));
		assertEquals("王师傅", text(receipt, R.id.tv_receipt9_msg));
		assertEquals("13800000001", text(receipt, R.id.tv_receipt10_msg));

		// The count starts at 0 and a decrease at 0 leaves it there; three adds and one decrease
		// then give 0 + 3 - 1 = 2.
		assertEquals("0", text(receipt, R.id.tv_receipt7_msg));
		click(receipt, R.id.img_decrease);
		assertEquals("0", text(receipt, R.id.tv_receipt7_msg));
		click(receipt, R.id.img_add);
		click(receipt, R.id.img_add);
		click(receipt, R.id.img_add);
		click(receipt, R.id.img_decrease);
		assertEquals("2", text(receipt, R.id.tv_receipt7_msg));
		click(receipt, R.id.btn_finish_receipt);
		waitFor("the answer", () -> "签收成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a successful sign the finish button hides.
		assertEquals(View.GONE, receipt.findViewById(R.id.btn_finish_receipt).getVisibility());

		// the server kept it: the slip now reads as signed, with the count, and can no longer be changed
		ReceiptActivity again = scanSlip(menu, "0040003");
		assertEquals("2", text(again, R.id.tv_receipt7_msg));
		assertEquals(View.GONE, again.findViewById(R.id.btn_finish_receipt).getVisibility());
		// A signed slip shows its saved count in a field that cannot be edited.
		assertFalse(again.findViewById(R.id.tv_receipt7_msg).isEnabled());
	}

	@Test
	public void userWithoutRecyclingRightOnlyReadsTheSlip() throws Exception {
		// This user lacks the recycling right, so add, decrease and finish are hidden and the
		// count is read-only.
		ReceiptActivity receipt = scanSlip(login("zhangsan", "654321"), "0040002");
		assertEquals("周先生", text(receipt, R.id.tv_receipt1_msg));
		assertEquals("请放门卫处", text(receipt, R.id.tv_receipt6_msg));
		assertEquals(View.GONE, receipt.findViewById(R.id.btn_finish_receipt).getVisibility());
		assertEquals(View.GONE, receipt.findViewById(R.id.img_add).getVisibility());
		assertEquals(View.GONE, receipt.findViewById(R.id.img_decrease).getVisibility());
		assertFalse(receipt.findViewById(R.id.tv_receipt7_msg).isEnabled());
	}

	@Test
	public void refusedFinishIsReported() throws Exception {
		ReceiptActivity receipt = scanSlip(login("admin", "123456"), "0040001");
		// An empty count goes to the server, which refuses it; the finish button stays so the sign
		// can be tried again.
		type(receipt, R.id.tv_receipt7_msg, "");
		click(receipt, R.id.btn_finish_receipt);
		waitFor("the refusal", () -> "回收箱数不正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, receipt.findViewById(R.id.btn_finish_receipt).getVisibility());

		URLs.UPDATE_CUS_STATUS_BY_CUSID = "http://127.0.0.1:" + server.getPort() + "/download/fiotje.apk"; // not JSON
		click(receipt, R.id.btn_finish_receipt);
		waitFor("the failure", () -> receipt.getString(R.string.toast_error_request_failed).equals(ShadowToast.getTextOfLatestToast()));
		// After the failed reply the finish button is still shown.
		assertEquals(View.VISIBLE, receipt.findViewById(R.id.btn_finish_receipt).getVisibility());
	}
}
