/*
 * Writes a JPEG thumbnail of an image file, scaled down proportionally so that its longer side
 * fits within squareSize.
 */
package com.newland.iot.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 生成缩略图：按比例缩放到 squareSize 以内，以 JPEG 格式、quality 质量写入 thumbPath
	 */
	public static void createImageThumbnail(Context context, String srcPath, String thumbPath,
			int squareSize, int quality) throws IOException {
		Bitmap src = BitmapFactory.decodeFile(srcPath);
		// A file that cannot be decoded is reported as an IOException, so callers handle it the
		// same way as a write failure.
		if (src == null)
			throw new IOException("无法读取图片：" + srcPath);
		// Scale is capped at 1 so small images are never enlarged. For example, a 4000x3000 image
		// with squareSize 200 gets scale 0.05 and becomes 200x150; each side stays at least 1
		// pixel.
		float scale = Math.min(1f, (float) squareSize / Math.max(src.getWidth(), src.getHeight()));
		Bitmap thumb = Bitmap.createScaledBitmap(src, Math.max(1, Math.round(src.getWidth() * scale)),
				Math.max(1, Math.round(src.getHeight() * scale)), true);
		File file = new File(thumbPath);
		// Creates any missing directories; thumbPath needs a parent directory component.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			// Closes the stream even when compress throws.
			out.close();
		}
	}
}
