package com.newland.iot.fiotje;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.newland.iot.AppTestBase;
import com.newland.iot.fiotje.activity.ControlFirstActivity;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ControlTest extends AppTestBase {

	private ControlFirstActivity openFirst() {
		InfraredScanningActivity menu = login("admin", "123456");
		click(menu, R.id.btn_controller);
		ControlFirstActivity first = next(menu, ControlFirstActivity.class);
		waitFor("the lands", () -> "土地加载完成".equals(ShadowToast.getTextOfLatestToast()));
		return first;
	}

	@Test
	public void explore() {
		ControlFirstActivity first = openFirst();
		ListView left = (ListView) first.findViewById(R.id.lv_left);
		ListView right = (ListView) first.findViewById(R.id.lv_right);
		System.out.println("left " + left.getCount() + " right " + right.getCount());
		shadowOf(left).populateItems();
		shadowOf(right).populateItems();
		for (int i = 0; i < right.getChildCount(); i++) {
			View row = right.getChildAt(i);
			System.out.println(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_start_time)).getText());
		}
	}
}
