/*
 * Drives a land's detail screen, reached through the tree picker, against the local stub server,
 * and checks camera playback, environment readings and controller switching. Each test logs in
 * through the ControlBase helpers, reaches the overview screen, opens the tree, picks a group and
 * a land, and then acts on the detail screen. Before each test, the four camera streams are
 * registered with ShadowMediaPlayer, and every player shadow created is recorded in players in
 * creation order. The last entry is therefore the player that was created most recently. One test
 * changes a static URL field, and another replaces the running server with one built on an altered
 * seed.
 */
package com.newland.iot.fiotje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.activity.ControlSecondActivity;
import com.newland.iot.fiotje.activity.ControlSecondDetailActivity;
import com.newland.iot.fiotje.activity.TreeDialogActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A land's detail: TreeDialogActivity, then ControlSecondDetailActivity. */
public class ControlDetailTest extends ControlBase {

	/**
	 * Filled by the create listener set in streams. playing reads only the last element, so the
	 * order of creation matters.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	/**
	 * A stream URL needs media info registered before a player can be prepared with it.
	 * MediaInfo(60000, 0) gives every camera a 60000 ms duration and no preparation delay.
	 */
	@Before
	public void streams() {
		for (String cam : new String[] { "01", "02", "03", "04" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(cam)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// setCreateListener is static on ShadowMediaPlayer, so it is set again before each test to
		// point at this instance's list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private static String stream(String cam) {
		return "http://127.0.0.1:" + server.getPort() + "/video/cam" + cam + ".mp4";
	}

	/** Picks a land in the tree: the group on the left, then the land on the right. */
	private static ControlSecondDetailActivity choose(TreeDialogActivity tree, int group, int land) {
		shadowOf(list(tree, R.id.lv_left)).performItemClick(group);
		// The right list only gets the group's lands after the left click, so it is laid out here
		// before the child at index land is clicked.
		rows(list(tree, R.id.lv_right));
		shadowOf(list(tree, R.id.lv_right)).performItemClick(land);
		ControlSecondDetailActivity detail = next(tree, ControlSecondDetailActivity.class);
		// Waits for the detail screen's own request to finish before the caller inspects it.
		answered();
		return detail;
	}

	private static ControlSecondDetailActivity openDetail(int group, int land) {
		ControlSecondActivity second = openSecond(openFirst());
		click(second, R.id.llyt_land);
		TreeDialogActivity tree = next(second, TreeDialogActivity.class);
		// The toast confirms that the tree's answer arrived before the left list is read. The
		// assertion pins the seed's two groups, so group 0 means 一区 and group 1 means 二区.
		waitFor("the tree", () -> "土地加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[一区, 二区]", names(list(tree, R.id.lv_left), R.id.tv_land_name));
		return choose(tree, group, land);
	}

	/** The surface appears, as the device's window would make it. */
	private static void surfaceAppears(ControlSecondDetailActivity detail) {
		// The fake holder does not create a surface by itself. Each registered callback is told
		// the surface exists, which lets the screen start its player.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) detail.findViewById(R.id.sfvv_video)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
	}

	/** Once prepared, the stream that plays. */
	private DataSource playing(ControlSecondDetailActivity detail) {
		// Idling the main looper lets the posted prepare and start steps run. An empty loading
		// text shows that the screen has cleared its progress message.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isReallyPlaying());
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.loading));
		return player.getDataSource();
	}

	/**
	 * Land 二号大棚 of 一区 has two on-line cameras, cam03 and cam04. Previous at the first camera and
	 * next at the last camera only toast. After a server-died error, a tap on the surface reopens
	 * the camera that failed, cam04, not the first one.
	 */
	@Test
	public void chosenLandShowsItsCamerasReadingsAndControllers() {
		ControlSecondDetailActivity detail = openDetail(0, 1);
		View d = detail.getWindow().getDecorView();
		assertEquals("一区  二号大棚", text(d, R.id.tv_land));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.llyt_choose_pre_next).getVisibility());
		surfaceAppears(detail);
		assertEquals(DataSource.toDataSource(stream("03")), playing(detail));
		click(detail, R.id.tv_pre_video);
		assertEquals("当前已经是第一个监控视频", ShadowToast.getTextOfLatestToast());
		click(detail, R.id.tv_next_video);
		assertEquals(DataSource.toDataSource(stream("04")), playing(detail));
		click(detail, R.id.tv_next_video);
		assertEquals("当前已经是最后一个监控视频", ShadowToast.getTextOfLatestToast());
		// the stream breaks off; a tap opens it again
		players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		// The screen reports the failure in its loading text before any tap.
		assertTrue(text(d, R.id.loading).startsWith("视频加载失败"));
		click(detail, R.id.sfvv_video);
		assertEquals(DataSource.toDataSource(stream("04")), playing(detail));

		GridView grid = (GridView) detail.findViewById(R.id.gv_envir);
		assertEquals(2, grid.getAdapter().getCount());
		// getView with a null convertView builds each cell fresh, so the cells can be read without
		// laying out the grid.
		View soil = grid.getAdapter().getView(0, null, grid), air = grid.getAdapter().getView(1, null, grid);
		assertEquals("土壤温度 17.9 ℃", text(soil, R.id.tv_envir_name) + " " + text(soil, R.id.tv_envir_value));
		assertEquals("二氧化碳 420 ppm", text(air, R.id.tv_envir_name) + " " + text(air, R.id.tv_envir_value));
		// Only the shape yyyy-MM-dd HH:mm:ss is checked, so the assertion holds whatever moment
		// the test runs at.
		assertTrue(text(d, R.id.tv_get_envir_time).matches("采集时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		assertEquals("[二号大棚滴灌阀, 二号大棚卷帘]", names(list(detail, R.id.lv_control), R.id.tv_control_name));
		// Both controllers start off: row 0 shows its closed view, check-all is OFF, and the timer
		// button stays visible.
		assertEquals(View.VISIBLE, rows(list(detail, R.id.lv_control)).get(0).findViewById(R.id.llyt_close_show).getVisibility());
		assertEquals(OFF, image(d, R.id.imgv_check_all));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_set_time).getVisibility());
	}

	/**
	 * 三号大棚 in 二区 has no on-line camera and no readings, so both sections hide. Reopening the tree
	 * from the detail screen highlights the chosen group and land. 一号大棚, with a single on-line
	 * camera, hides previous and next and plays cam01.
	 */
	@Test
	public void treeKeepsTheChosenLandAndSkipsLocalCameras() {
		ControlSecondDetailActivity detail = openDetail(1, 0);
		assertEquals("二区  三号大棚", text(detail.getWindow().getDecorView(), R.id.tv_land));
		assertEquals(View.GONE, detail.findViewById(R.id.rlyt_video).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.rlyt_envir).getVisibility());
		assertEquals("[三号大棚喷灌阀, 三号大棚风机]", names(list(detail, R.id.lv_control), R.id.tv_control_name));

		// the tree opens again on the land chosen
		click(detail, R.id.llyt_land);
		TreeDialogActivity tree = next(detail, TreeDialogActivity.class);
		// The reopened tree is already on 二区, so its right list holds 三号大棚 without any group
		// click.
		assertEquals("[三号大棚]", names(list(tree, R.id.lv_right), R.id.tv_name));
		View group = rows(list(tree, R.id.lv_left)).get(1), land = rows(list(tree, R.id.lv_right)).get(0);
		// Colors are read from resources rather than written as numbers. The chosen group row gets
		// the bg_boder_tree_right background, and both chosen texts get the theme color.
		int theme = tree.getResources().getColor(R.color.color_theme);
		assertEquals(tree.getResources().getColor(R.color.bg_boder_tree_right), ((ColorDrawable) group.getBackground()).getColor());
		assertEquals(theme, ((TextView) group.findViewById(R.id.tv_land_name)).getCurrentTextColor());
		assertEquals(theme, ((TextView) land.findViewById(R.id.tv_name)).getCurrentTextColor());

		// 一号大棚 has one camera watched on line and one kept locally
		detail = choose(tree, 0, 0);
		assertEquals("一区  一号大棚", text(detail.getWindow().getDecorView(), R.id.tv_land));
		assertEquals(View.GONE, detail.findViewById(R.id.llyt_choose_pre_next).getVisibility());
		surfaceAppears(detail);
		assertEquals(DataSource.toDataSource(stream("01")), playing(detail));

		// Back leads to the overview screen, not to the tree the land was chosen in.
		detail.onBackPressed();
		next(detail, ControlSecondActivity.class);
	}

	/**
	 * Check-all on the two closed controllers asks to open 2; each row then shows opened and the
	 * timer button hides. A 00:00 timer is refused by the server and row 0 stays closed. A
	 * one-minute timer opens row 0 with an end time, and 62 seconds of looper time run it out.
	 */
	@Test
	public void landControllersOpenAllCloseOneAndOpenForAWhile() throws Exception {
		ControlSecondDetailActivity detail = openDetail(0, 1);
		View d = detail.getWindow().getDecorView();
		ListView controls = list(detail, R.id.lv_control);
		click(detail, R.id.imgv_check_all);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要同时打开2个控制器吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answered();
		for (View row : rows(controls))
			assertEquals(View.VISIBLE, row.findViewById(R.id.llyt_open_show).getVisibility());
		assertEquals(ON, image(d, R.id.imgv_check_all));
		assertEquals(View.GONE, detail.findViewById(R.id.tv_set_time).getVisibility());

		rows(controls).get(0).findViewById(R.id.llyt_close).performClick();
		answered();
		assertEquals(View.VISIBLE, rows(controls).get(0).findViewById(R.id.llyt_close_show).getVisibility());
		assertEquals(ON, image(d, R.id.imgv_check_all));

		// 00:00 is sent here, and the server refuses it
		rows(controls).get(0).findViewById(R.id.llyt_set_time).performClick();
		pick(0, 0);
		answered();
		waitFor("the refusal", () -> detail.getString(R.string.toast_error_request_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, rows(controls).get(0).findViewById(R.id.llyt_close_show).getVisibility());
		rows(controls).get(0).findViewById(R.id.llyt_set_time).performClick();
		pick(0, 1);
		answered();
		View row = rows(controls).get(0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_remain_time).getVisibility());
		assertTrue(text(row, R.id.tv_end_time).startsWith("至"));
		// idleFor advances the main looper clock by 62 seconds, two past the one-minute timer, so
		// the row's countdown finishes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertEquals(View.VISIBLE, rows(controls).get(0).findViewById(R.id.llyt_close_show).getVisibility());
		rows(controls).get(0).findViewById(R.id.llyt_open).performClick();
		answered();
		// Opened by hand after the timer, the row shows tv_remain_time_weight.
		assertEquals(View.VISIBLE, rows(controls).get(0).findViewById(R.id.tv_remain_time_weight).getVisibility());

		// all off, then all on for an hour and a half
		click(detail, R.id.imgv_check_all);
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要同时关闭2个控制器吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answered();
		assertEquals(OFF, image(d, R.id.imgv_check_all));
		click(detail, R.id.tv_set_time);
		// pick(1, 30) asks for an hour and a half, which is 5,400,000 ms. The accepted window of
		// 5,397,000 to 5,401,000 allows for shown times that are whole seconds taken a moment
		// apart.
		pick(1, 30);
		answered();
		for (View r : rows(controls)) {
			// substring(1) drops the one-character prefix 至 from the end time, leaving the
			// yyyy-MM-dd HH:mm:ss text that minus parses.
			long span = minus(text(r, R.id.tv_end_time).substring(1), text(r, R.id.tv_start_time));
			assertTrue(span >= 5397000 && span <= 5401000);
		}

		// the overview lists them with their end
		click(detail, R.id.btn_back);
		ControlSecondActivity second = next(detail, ControlSecondActivity.class);
		answered();
		// The totals are two lands and three open controllers: the seed's open valve of 一号大棚 plus
		// both controllers of 二号大棚, which sits at row 1.
		assertEquals("2", text(second.getWindow().getDecorView(), R.id.tv_open_land_num));
		assertEquals("3", text(second.getWindow().getDecorView(), R.id.tv_open_control_num));
		ListView l12 = (ListView) rows(list(second, R.id.lv_land_control)).get(1).findViewById(R.id.lv_control);
		for (View r : rows(l12))
			assertEquals(View.VISIBLE, r.findViewById(R.id.tv_end_time).getVisibility());
	}

	/**
	 * The tree request first goes to an unknown path, then to the controller-type path, whose
	 * answer is not a land tree. In both cases the tree shows its empty text.
	 */
	@Test
	public void treeThatFailsToComeShowsTheEmptyText() {
		ControlSecondActivity second = openSecond(openFirst());
		URLs.GET_LAND_TREE_HAS_CONTROLLER += "x"; // a path the server does not know
		click(second, R.id.llyt_land);
		TreeDialogActivity tree = next(second, TreeDialogActivity.class);
		// Here the test waits for the request dialog to close rather than for the loaded toast.
		answered();
		assertEquals(View.VISIBLE, tree.findViewById(R.id.tv_land_null).getVisibility());
		URLs.GET_LAND_TREE_HAS_CONTROLLER = URLs.GET_CONTROLLER_TYPE; // an answer that is no land tree
		click(second, R.id.llyt_land);
		tree = next(second, TreeDialogActivity.class);
		answered();
		assertEquals(View.VISIBLE, tree.findViewById(R.id.tv_land_null).getVisibility());
	}

	/**
	 * The seed is rewritten by text replacement. An area L3 named 三区 with no children is inserted
	 * before the entry that starts with {"id": "L1", and a controller with land_id L3 is put first
	 * in the controllers array. Both replacements need that exact text in seed.json. If the text
	 * differs, nothing changes and the first assertion fails.
	 */
	@Test
	public void firstAreaWithoutLandsLeavesTheOthersChoosable() throws Exception {
		// the seed with an area 三区 first, holding a controller of its own and no lands
		server.stop();
		server = startWithSeed(Files.readString(Paths.get("stubs/server/seed.json"))
				.replace("{\"id\": \"L1\"", "{\"id\": \"L3\", \"text\": \"三区\", \"children\": []}, {\"id\": \"L1\"")
				.replace("\"controllers\": [", "\"controllers\": [{\"land_id\": \"L3\", \"control_type\": \"2\", "
						+ "\"controller_sub_id\": \"S3\", \"controll_name\": \"三区施肥机\", \"status\": 0},"));
		// pointAt is given the new server's port before any screen opens.
		pointAt(server.getPort());
		ControlSecondActivity second = openSecond(openFirst());
		click(second, R.id.llyt_land);
		TreeDialogActivity tree = next(second, TreeDialogActivity.class);
		waitFor("the tree", () -> "土地加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[三区, 一区, 二区]", names(list(tree, R.id.lv_left), R.id.tv_land_name));
		// Index 1 is 一区 now that 三区 sits first. Its lands must still be listed even though the
		// group before it has none.
		shadowOf(list(tree, R.id.lv_left)).performItemClick(1);
		assertEquals("[一号大棚, 二号大棚]", names(list(tree, R.id.lv_right), R.id.tv_name));
	}
}
