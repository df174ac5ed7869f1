/*
 * Image picker that recursively scans external storage for jpg, jpeg and png files, sorts them
 * newest first and shows them in a grid, optionally with a camera cell first. Tapping an image
 * toggles it in resultList up to maxCount. The commit button, or a captured photo, ends the
 * Activity with RESULT_OK and the path list under EXTRA_RESULT. A captured photo is saved as a
 * JPEG in the app's pictures directory and added to the current selection. Scanning and decoding
 * both run on the main thread.
 */
package com.newland.iot.fiotje.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.fiotje.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 图片选择页面：列出外部存储中的图片（jpg/png），可拍照；
 * 完成后以 RESULT_OK 返回 select_result（图片绝对路径列表）
 */
public class MultiImageSelectorActivity extends GeneralActivity {
	public final String TAG = "MultiImageSelectorActivity";

	/** 是否显示拍照入口（boolean） */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 最大可选择图片数量（int） */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** 返回的图片路径列表（ArrayList<String>） */
	public static final String EXTRA_RESULT = "select_result";

	private static final int REQUEST_CAMERA = 100;

	private boolean showCamera;
	private int maxCount;
	private List<String> images = new ArrayList<String>();
	private ArrayList<String> resultList = new ArrayList<String>();
	private int cellSize;

	private GridView mGvImages;
	private Button mBtnCommit;
	private ImageAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so any view lookups the base class starts there
		// can find their views.
		setContentView(R.layout.activity_multi_image_selector);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mGvImages = (GridView) findViewById(R.id.gv_images);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		mBtnCommit.setOnClickListener(this);
		mGvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Null marks the camera cell; getItem returns null only for position 0 when
				// showCamera is set.
				String path = (String) mAdapter.getItem(position);
				if (path == null) {
					openCamera();
				} else {
					toggle(path);
				}
			}
		});
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// Defaults apply when extras are missing: the camera cell is shown and up to 9 images may
		// be chosen.
		showCamera = intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true);
		maxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, 9);
		// Cell size is one third of the screen width, for example 360px on a 1080px screen; it
		// sets both the cell height and the decode target.
		cellSize = getResources().getDisplayMetrics().widthPixels / 3;

		// Walks all of external storage synchronously, so a large storage delays the screen's
		// first display.
		findImages(Environment.getExternalStorageDirectory());
		// 最新的图片在前
		Collections.sort(images, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Comparing b before a gives descending order. Files whose time cannot be read
				// report 0 and sort last.
				return Long.compare(new File(b).lastModified(), new File(a).lastModified());
			}
		});
		LogUtil.d(TAG, "找到图片" + images.size() + "张");
		// Needs mBtnCommit from initView, so initView must run before initData.
		updateCommitText();
		mAdapter = new ImageAdapter();
		mGvImages.setAdapter(mAdapter);
	}

	// 递归查找目录下的图片，跳过隐藏目录
	private void findImages(File dir) {
		File[] files = dir.listFiles();
		// listFiles returns null for unreadable directories or on I/O errors, and those
		// directories are skipped.
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase();
			if (file.isDirectory()) {
				// Hidden directories, whose names start with a dot, are not scanned. Names are
				// lower-cased first, so extensions match in any case.
				if (!name.startsWith(".")) {
					findImages(file);
				}
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				images.add(file.getAbsolutePath());
			}
		}
	}

	private void toggle(String path) {
		// Deselecting always works; only adding is blocked at the limit. With maxCount 9 and 9
		// already selected, a tenth tap shows the toast and changes nothing.
		if (resultList.contains(path)) {
			resultList.remove(path);
		} else if (resultList.size() >= maxCount) {
			ToastUtil.showShortTime(mActivity, "最多只能选择" + maxCount + "张图片");
			return;
		} else {
			resultList.add(path);
		}
		updateCommitText();
		// Redraws every cell so the selection backgrounds update.
		mAdapter.notifyDataSetChanged();
	}

	private void updateCommitText() {
		mBtnCommit.setText("完成(" + resultList.size() + "/" + maxCount + ")");
	}

	// 拍照：相机返回的图片（extras 中的 "data"）保存为新文件，不向相机传文件 Uri
	private void openCamera() {
		try {
			// No output Uri is passed, so the camera returns only a small bitmap in the result
			// extras.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showShortTime(mActivity, "没有可用的相机");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, cancelled captures and missing data are ignored, and the picker
		// stays open.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null) {
			return;
		}
		// A result without a bitmap under "data" is ignored as well.
		Bitmap photo = data.getParcelableExtra("data");
		if (photo == null) {
			return;
		}
		// 应用自己的图片目录，无需存储权限
		File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		// The file name comes from the capture time to the second.
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			LogUtil.e(TAG, "保存照片失败", e);
			ToastUtil.showShortTime(mActivity, "保存照片失败");
			return;
		}
		// 拍摄的照片即为选择结果
		resultList.add(file.getAbsolutePath());
		// Taking a photo finishes the picker at once, returning it together with any images
		// already selected.
		finishWithResult();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_commit) {
			finishWithResult();
		}
	}

	private void finishWithResult() {
		Intent data = new Intent();
		// The list is sent even when it is empty, so callers can receive RESULT_OK with no paths.
		data.putStringArrayListExtra(EXTRA_RESULT, resultList);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 图片网格：拍照入口（可选）在第一格，选中的图片带主题色边框
	 */
	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The camera cell adds one to the image count.
			return images.size() + (showCamera ? 1 : 0);
		}

		// 拍照入口返回 null
		@Override
		public Object getItem(int position) {
			if (showCamera) {
				// With the camera cell shown, positions shift by one: position 1 maps to
				// images[0].
				return position == 0 ? null : images.get(position - 1);
			}
			return images.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every cell this adapter creates is an ImageView, so a recycled view can be cast
			// directly.
			ImageView iv = (ImageView) convertView;
			if (iv == null) {
				iv = new ImageView(mActivity);
				iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
				// Padding is a twentieth of the cell, for example 18px for a 360px cell. It leaves
				// a margin where the selection background shows as a border.
				int padding = cellSize / 20;
				iv.setPadding(padding, padding, padding, padding);
			}
			String path = (String) getItem(position);
			if (path == null) {
				iv.setScaleType(ImageView.ScaleType.CENTER);
				iv.setImageResource(android.R.drawable.ic_menu_camera);
				iv.setBackgroundColor(Color.DKGRAY);
			} else {
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Decodes on every getView call, on the main thread, with no cache.
				iv.setImageBitmap(decodeThumbnail(path));
				iv.setBackgroundColor(resultList.contains(path)
						? getResources().getColor(R.color.color_theme) : Color.TRANSPARENT);
			}
			return iv;
		}

		// 按格子大小缩小采样，避免加载原图
		private Bitmap decodeThumbnail(String path) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A bounds-only decode reads width and height without allocating pixels.
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			// Doubles the sample size while halving again keeps both sides at or above cellSize.
			// For example, 4000x3000 with cellSize 360 goes 1, 2, 4, 8 and stops there, giving
			// 500x375. An unreadable file reports negative bounds, so the size stays 1.
			while (options.outWidth / (sampleSize * 2) >= cellSize
					&& options.outHeight / (sampleSize * 2) >= cellSize) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			// Returns null for a file that cannot be decoded, which leaves the cell without an
			// image.
			return BitmapFactory.decodeFile(path, options);
		}
	}
}
