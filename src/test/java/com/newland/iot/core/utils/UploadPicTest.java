/*
 * Checks that UploadPic sends picture files to the local server and reports the outcome in a
 * toast. After a login both files are stored with their content, while an upload from a fresh
 * login screen is refused. Stored files are read back over HTTP by name.
 */
package com.newland.iot.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.newland.iot.AppTestBase;
import com.newland.iot.core.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class UploadPicTest extends AppTestBase {

	/**
	 * Writes the text into the app's cache folder under the given name, as a small file to upload.
	 */
	private static File picture(Activity activity, String name, String content) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		Files.writeString(file.toPath(), content);
		return file;
	}

	/** What the server keeps for an uploaded file (stored as P<n>_<name>), or null. */
	private static String stored(String name) throws Exception {
		// Tries P1_ then P2_ and returns the first that answers 200. Two is enough for the most
		// files a test here sends.
		for (int n = 1; n <= 2; n++) {
			HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
					+ "/getImage?imageName=P" + n + "_" + name).openConnection();
			if (conn.getResponseCode() == 200) {
				try (InputStream in = conn.getInputStream()) {
					return new String(in.readAllBytes(), StandardCharsets.UTF_8);
				}
			}
		}
		return null;
	}

	@Test
	public void bothPicturesReachTheServer() throws Exception {
		Activity menu = login("admin", "123456");
		// The count is taken before the upload, so only a toast that comes after it ends the wait.
		int toasts = ShadowToast.shownToastCount();
		new UploadPic(menu, Arrays.asList(picture(menu, "a.jpg", "first"), picture(menu, "b.jpg", "second"))).upload();
		waitFor("the answer", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		assertEquals("first", stored("a.jpg"));
		assertEquals("second", stored("b.jpg"));
	}

	@Test
	public void refusedUploadSaysSo() throws Exception {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get(); // no enterprise yet
		new UploadPic(login, Arrays.asList(picture(login, "c.jpg", "third"))).upload();
		waitFor("the answer", () -> ShadowToast.shownToastCount() > 0);
		assertEquals("图片上传失败，可删掉或重新上传", ShadowToast.getTextOfLatestToast());
	}
}
