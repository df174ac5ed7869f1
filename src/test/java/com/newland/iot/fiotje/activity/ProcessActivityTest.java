/*
 * Tests the batch screen reached from the left menu. It lists today's batches from the server, and
 * a tap makes one current on the AppContext and opens the work screen. A refused or non-JSON reply
 * leaves the list empty and shows a toast. The last two tests build the screen directly, without
 * logging in.
 */
package com.newland.iot.fiotje.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ProcessActivityTest extends AppTestBase {

	@Test
	public void tappingOneOfTodaysBatchesMakesItCurrentAndOpensWork() {
		InfraredScanningActivity menu = login("admin", "123456");
		View left = menu.getSupportFragmentManager().findFragmentByTag("fragment_left_menu").getView();
		click(menu, R.id.display_sliding);
		left.findViewById(R.id.llayout_process).performClick();
		assertFalse(left.isShown());
		ProcessActivity process = next(menu, ProcessActivity.class);
		ListView batches = (ListView) process.findViewById(R.id.lv_batch);
		// Waits for any rows, then checks the exact count, so a wrong count fails at once instead
		// of timing out.
		waitFor("today's batches", () -> batches.getAdapter().getCount() > 0);
		assertEquals(3, batches.getAdapter().getCount()); // the ended 三号大棚 batch is not today's
		// Lays out the rows so getChildAt returns them.
		shadowOf(batches).populateItems();
		TextView second = (TextView) batches.getChildAt(1);
		assertTrue(second.getText().toString().endsWith("_二号大棚"));

		batches.performItemClick(second, 1, 1);
		// Menu type 2 marks a batch as current, where the land scan in BoundActivityTest sets 1;
		// B02 is the tapped row's batch id.
		assertEquals("2", AppContext.getInstance().getMenuType());
		assertEquals("B02", AppContext.getInstance().getBatchOrFarmid());
		assertEquals(WorkActivity.class.getName(),
				shadowOf(process).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutAnEnterpriseTheServersRefusalIsShown() {
		ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class).setup().get();
		// Exactly one toast, carrying the refusal text from the server.
		waitFor("the refusal", () -> ShadowToast.shownToastCount() == 1);
		assertEquals("企业不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) process.findViewById(R.id.lv_batch)).getAdapter().getCount());
	}

	@Test
	public void aReplyThatIsNotJsonSaysTheRequestFailed() {
		URLs.PROCESS_VALIDATE_HTTP = "http://127.0.0.1:" + server.getPort() + "/download/fiotje.apk";
		ProcessActivity process = Robolectric.buildActivity(ProcessActivity.class).setup().get();
		waitFor("the failure", () -> process.getString(R.string.toast_error_request_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The failed reply leaves the adapter empty.
		assertEquals(0, ((ListView) process.findViewById(R.id.lv_batch)).getAdapter().getCount());
	}
}
