package com.newland.iot.fiotje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A land's detail (issue 8): TreeDialogActivity, then ControlSecondDetailActivity. */
public class ControlDetailTest extends ControlBase {

	private static final int ON = R.drawable.controller_on, OFF = R.drawable.controller_off;
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

	@Before
	public void streams() {
		for (String cam : new String[] { "01", "02", "03", "04" })
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream(cam)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private static String stream(String cam) {
		return "http://127.0.0.1:" + server.getPort() + "/video/cam" + cam + ".mp4";
	}

	/** Picks a land in the tree: the group on the left, then the land on the right. */
	private static ControlSecondDetailActivity choose(TreeDialogActivity tree, int group, int land) {
		shadowOf(list(tree, R.id.lv_left)).performItemClick(group);
		rows(list(tree, R.id.lv_right));
		shadowOf(list(tree, R.id.lv_right)).performItemClick(land);
		ControlSecondDetailActivity detail = next(tree, ControlSecondDetailActivity.class);
		answered();
		return detail;
	}

	private static ControlSecondDetailActivity openDetail(int group, int land) {
		ControlSecondActivity second = openSecond(openFirst());
		click(second, R.id.llyt_land);
		TreeDialogActivity tree = next(second, TreeDialogActivity.class);
		waitFor("the tree", () -> "土地加载完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[一区, 二区]", names(list(tree, R.id.lv_left), R.id.tv_land_name));
		return choose(tree, group, land);
	}

	/** The surface appears, as the device's window would make it. */
	private static void surfaceAppears(ControlSecondDetailActivity detail) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) detail.findViewById(R.id.sfvv_video)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback c : holder.getCallbacks())
			c.surfaceCreated(holder);
	}

	/** Once prepared, the stream that plays. */
	private DataSource playing(ControlSecondDetailActivity detail) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertTrue(player.isReallyPlaying());
		assertEquals("", text(detail.getWindow().getDecorView(), R.id.loading));
		return player.getDataSource();
	}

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

		GridView grid = (GridView) detail.findViewById(R.id.gv_envir);
		assertEquals(2, grid.getAdapter().getCount());
		View soil = grid.getAdapter().getView(0, null, grid), air = grid.getAdapter().getView(1, null, grid);
		assertEquals("土壤温度 17.9 ℃", text(soil, R.id.tv_envir_name) + " " + text(soil, R.id.tv_envir_value));
		assertEquals("二氧化碳 420 ppm", text(air, R.id.tv_envir_name) + " " + text(air, R.id.tv_envir_value));
		assertTrue(text(d, R.id.tv_get_envir_time).matches("采集时间：\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

		assertEquals("[二号大棚滴灌阀, 二号大棚卷帘]", names(list(detail, R.id.lv_control), R.id.tv_control_name));
		assertEquals(View.VISIBLE, rows(list(detail, R.id.lv_control)).get(0).findViewById(R.id.llyt_close_show).getVisibility());
		assertEquals(OFF, image(d, R.id.imgv_check_all));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_set_time).getVisibility());
	}
}
