package com.newland.iot.fiotje;

import static com.newland.iot.fiotje.WorkEntryTest.cell;
import static com.newland.iot.fiotje.WorkEntryTest.idle;
import static com.newland.iot.fiotje.WorkEntryTest.tap;
import static com.newland.iot.fiotje.WorkEntryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.newland.iot.AppTestBase;
import com.newland.iot.fiotje.activity.HistoryActivity;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class HistoryTest extends AppTestBase {

	/** Opens the history from the main menu once it has the works, and waits for its first page. */
	static HistoryActivity openHistory() {
		InfraredScanningActivity menu = login("admin", "123456");
		WorkMenuTest.waitForMenuData();
		click(menu, R.id.btn_history);
		HistoryActivity history = next(menu, HistoryActivity.class);
		// The list's adapter is set only once a page has been answered, so a non-null adapter
		// marks the first page. The last test cannot use this helper because its first page fails,
		// so it waits for the failure toast instead.
		waitFor("the first page", () -> rows(history).getAdapter() != null);
		return history;
	}

	/**
	 * The pull-to-refresh wrapper holds the real ListView. Row counts and cells are read from that
	 * inner view, while gestures go to the wrapper.
	 */
	static ListView rows(HistoryActivity history) {
		return ((PullToRefreshListView) history.findViewById(R.id.lv_work_history_refresh)).getRefreshableView();
	}

	/** Scrolls to the last row and drags the list up past its end. */
	static void pullUp(HistoryActivity history) {
		ListView list = rows(history);
		// Selecting the last row puts the list at its end, so the drag that follows is taken as a
		// pull past the end. `idle` lets that scroll settle before the touches arrive.
		list.setSelection(list.getCount() - 1);
		idle();
		View view = history.findViewById(R.id.lv_work_history_refresh);
		// One gesture, 10 ms apart and always at x 100: down at y 300, moves to 200 and then 100,
		// up at 100. That is a 200-pixel upward drag, sent to the wrapper so that it, not the
		// inner list, handles the pull.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	/** A work record as the entry screen posts it, straight to the server stand-in. */
	static void postJob(int day) throws IOException {
		// The day offset is added to 10 to give the day of the month. The tests post offsets 0 to
		// 9, so the newest posted job is offset 9, day 19, which matches the time label the first
		// test reads on row 0.
		String job = "{\"work_config_id\":\"W03\",\"ec_id\":\"EC001\",\"operator_id\":\"U001\",\"land_id\":[\"L12\"],"
				+ "\"batch_id\":[],\"members\":[{\"member_id\":\"M02\",\"name\":\"王芳\"}],"
				+ "\"begin_time\":\"2025-04-" + (10 + day) + " 08:00:00\",\"end_time\":\"2025-04-" + (10 + day) + " 09:00:00\"}";
		// Goes straight to the save endpoint without the app, so the history later lists records
		// that no screen of the app entered.
		HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + "/pda/saveJob.forward")
				.openConnection();
		post.setDoOutput(true);
		try (OutputStream out = post.getOutputStream()) {
			// The JSON is URL-encoded and sent as the value of a form field named `param`.
			out.write(("param=" + URLEncoder.encode(job, "UTF-8")).getBytes(StandardCharsets.UTF_8));
		}
		// Reading the reply is what completes the request. The reply must contain success true, or
		// the test fails before the history is even opened.
		assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\":true"));
	}

	/** A host that answers every request with the given text. */
	static HttpServer answering(String text) throws IOException {
		// Port 0 makes the system choose a free loopback port, which callers read back through
		// `getAddress()`. A backlog of 0 takes the default.
		HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		host.createContext("/", ex -> {
			// The length is the UTF-8 byte count, so non-ASCII text goes out whole. An empty text
			// gives length 0, which HttpServer treats as a chunked body of unknown length rather
			// than no body.
			byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		host.start();
		return host;
	}

	@Test
	public void historyComesInPagesOfTenAndPullingPastTheEndLoadsTheNext() throws IOException {
		for (int day = 0; day < 10; day++) {
			postJob(day); // 12 records with the two already there
		}
		HistoryActivity history = openHistory();
		ListView list = rows(history);
		// Ten posted plus the two seeded make twelve records, but the first page holds only ten
		// rows.
		assertEquals(10, list.getCount());
		// Row 0 is the newest record, the one posted with offset 9.
		View newest = cell(list, 0);
		assertEquals("二号大棚", text(newest, R.id.tv_land_value));
		assertEquals("灌溉", text(newest, R.id.tv_work_value));
		assertEquals("时间:04-19", text(newest, R.id.tv_data_time));

		pullUp(history);
		// The second pull appends the two remaining records, for twelve rows in all.
		waitFor("the second page", () -> list.getCount() == 12);
		// Row 11 has to be scrolled into view before `cell` can find its child view.
		list.setSelection(11);
		assertEquals("播种", text(cell(list, 11), R.id.tv_work_value)); // the oldest
		assertEquals("番茄", text(cell(list, 11), R.id.tv_crop_value));

		pullUp(history);
		// A third pull finds nothing more. Only the toast shows it, and the rows already loaded
		// stay.
		waitFor("the empty third page", () -> "当前无作业".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(12, list.getCount());
	}

	@Test
	public void aWorkFromTheRightMenuFiltersTheHistoryAndBackLeaves() {
		HistoryActivity history = openHistory();
		ListView list = rows(history);
		// With no jobs posted, only the two seeded records are listed.
		assertEquals(2, list.getCount());
		GridView works = (GridView) history.findViewById(R.id.gv_work_type);
		// The work grid stays hidden until the right-menu button is tapped.
		assertTrue(!works.isShown());
		click(history, R.id.imgbtn_to_select_work);
		assertTrue(works.isShown());
		assertEquals(6, works.getAdapter().getCount());
		assertEquals("播种", text(cell(works, 0), R.id.tv_work_name));
		// Picking the first work hides the grid again and reloads the list with only that work's
		// records, one here.
		tap(works, 0);
		assertTrue(!works.isShown());
		waitFor("the filtered history", () -> list.getCount() == 1);
		assertEquals("一号大棚", text(cell(list, 0), R.id.tv_land_value));
		assertEquals("番茄", text(cell(list, 0), R.id.tv_crop_value));

		click(history, R.id.imgbtn_back);
		// The back button closes the history screen itself.
		assertTrue(history.isFinishing());
	}

	@Test
	public void anUnreadableOrFailedPageKeepsTheListAndTheNextPullLoadsIt() throws IOException {
		for (int day = 0; day < 10; day++) {
			postJob(day);
		}
		HistoryActivity history = openHistory();
		ListView list = rows(history);
		// Both the unreadable reply and the missing one end in this same message.
		String fail = history.getString(R.string.toast_error_request_fail);
		// A host whose every reply is not JSON.
		HttpServer host = answering("<html>");
		pointAt(host.getAddress().getPort());
		pullUp(history);
		waitFor("the unreadable page", () -> fail.equals(ShadowToast.getTextOfLatestToast()));
		// The unreadable page leaves the ten rows of the first page in place.
		assertEquals(10, list.getCount());
		// Cleared so that the next wait needs a fresh toast and is not met by the earlier one with
		// the same text.
		ShadowToast.reset();
		host.stop(0); // no answer at all
		pullUp(history);
		waitFor("the failed page", () -> fail.equals(ShadowToast.getTextOfLatestToast()));

		// Back on the working server, the pull that failed twice now brings the second page, so
		// the failures did not stop paging.
		pointAt(server.getPort());
		pullUp(history);
		waitFor("the second page", () -> list.getCount() == 12);
	}

	@Test
	public void aWorkPickedAfterTheFirstPageFailedLoadsItsHistory() throws IOException {
		InfraredScanningActivity menu = login("admin", "123456");
		WorkMenuTest.waitForMenuData();
		// A host started and stopped at once leaves a port with nothing listening, so the
		// history's first request fails.
		HttpServer gone = answering("");
		pointAt(gone.getAddress().getPort());
		gone.stop(0);
		click(menu, R.id.btn_history);
		HistoryActivity history = next(menu, HistoryActivity.class);
		waitFor("the failure", () -> history.getString(R.string.toast_error_request_fail).equals(ShadowToast.getTextOfLatestToast()));

		pointAt(server.getPort());
		click(history, R.id.imgbtn_to_select_work);
		tap((GridView) history.findViewById(R.id.gv_work_type), 0);
		// The filtered load still fills the list even though the first page never arrived.
		waitFor("the filtered history", () -> rows(history).getCount() == 1);
	}
}
