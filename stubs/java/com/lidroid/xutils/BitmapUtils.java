/*
 * Stand-in for xUtils 2's BitmapUtils, written for this app: shows an "assets/..." image, an image file or an
 * http(s) image (fetched on a background thread) in an ImageView, or as another view's background.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

	private static final int TIMEOUT = 15 * 1000;

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	/** The last uri asked for each view, so that a late download does not land in a reused list item. */
	private final Map<View, String> lastUri = new WeakHashMap<View, String>();

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	public void display(final View container, final String uri) {
		lastUri.put(container, uri);
		if (uri == null || !(uri.startsWith("http://") || uri.startsWith("https://"))) {
			show(container, decode(uri));
			return;
		}
		showResource(container, loadingImage);
		HttpUtils.EXECUTOR.execute(() -> {
			final Bitmap bitmap = decode(uri);
			HttpUtils.onMain(() -> {
				if (uri.equals(lastUri.get(container))) {
					show(container, bitmap);
				}
			});
		});
	}

	/** The image at uri, or null if it cannot be read. */
	private Bitmap decode(String uri) {
		if (uri == null) {
			return null;
		}
		InputStream in = null;
		try {
			if (uri.startsWith("assets/")) {
				in = context.getAssets().open(uri.substring("assets/".length()));
			} else if (uri.startsWith("http://") || uri.startsWith("https://")) {
				URLConnection conn = new URL(uri).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				in = conn.getInputStream();
			} else {
				in = new FileInputStream(uri);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = bitmapConfig;
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void show(View container, Bitmap bitmap) {
		if (bitmap == null) {
			showResource(container, loadFailedImage);
		} else if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private static void showResource(View container, int resId) {
		if (resId == 0) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageResource(resId);
		} else {
			container.setBackgroundResource(resId);
		}
	}
}
