/*
 * Scans barcodes and QR codes from the camera preview and broadcasts each decoded result.
 * surfaceCreated opens the camera and surfaceChanged sizes and starts the preview. Each preview
 * frame goes to previewCallback, which starts a background AsyncDecode only when the previous one
 * has finished. A result that is not empty goes out as a "zbar_scan" broadcast, picked up by the
 * receiver registered in onResume. A one-second autofocus loop runs beside the preview, and the
 * flash button toggles the torch through the camera kept from the last decoded frame.
 */
package com.newland.iot.fiotje.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ScanParseUtils;
import com.newland.iot.fiotje.R;

import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 扫描二维码
 */
public class QrcodeActivity extends GeneralActivity implements SurfaceHolder.Callback {
	static {
		// Runs once, when the class is first initialized, so the native library is loaded before
		// initView creates any zbar ImageScanner.
		System.loadLibrary("iconv");
	}
	private static String TAG = "QrcodeActivity";
	/**
	 * Opened in surfaceCreated and released and nulled in surfaceDestroyed; the autofocus loop
	 * stops once it is null.
	 */
	private Camera mCamera;
	private ImageScanner scanner;

	private Handler autoFocusHandler;
	private ImageView mFlash;
	private ImageView scanLine;
	private Camera.Parameters parameter;
	// 闪光灯开关状态标记
	private boolean lightOff;

	@ViewInject(R.id.tv_bound_tip)
	private TextView boundTipTv;
	@ViewInject(R.id.tv_bound_result)
	private TextView boundResultTv;
	@ViewInject(R.id.tv_bound_msg)
	private TextView boundMsgTv;

	private SurfaceView surface_view;
	private SurfaceHolder mHolder;
	/**
	 * Set to the camera passed with the latest frame that started a decode; the torch methods use
	 * it, so the flash button does nothing until the first preview frame arrives.
	 */
	private Camera cameraTemp;
	private ScanParseUtils.MyBroadcastReciver myBroadcastReciver;
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qrcode);
		ViewUtils.inject(this);
		super.onCreate(savedInstanceState);

		// The receiver built here is registered against the "zbar_scan" filter below, the same
		// action AsyncDecode uses for its broadcasts.
		ScanParseUtils scanParseUtils = new ScanParseUtils(mActivity);
		intentFilter = new IntentFilter();
		intentFilter.addAction("zbar_scan");
		// Registered in onResume, which follows at once.
		myBroadcastReciver = scanParseUtils.new MyBroadcastReciver();
	}

	@Override
	public void initView() {
		surface_view = (SurfaceView) findViewById(R.id.capture_preview);
		mFlash = (ImageView) findViewById(R.id.capture_flash);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		// scanFlag为2时显示绑定提示
		if (AppContext.getInstance().scanFlag == 2) {
			boundTipTv.setVisibility(View.VISIBLE);
		} else {
			boundTipTv.setVisibility(View.GONE);
		}

		mHolder = surface_view.getHolder();
		// 设置Surface不需要维护自己的缓冲区
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHolder.addCallback(this);

		// 创建ImageScanner对象,并设置参数
		scanner = new ImageScanner();
		// Symbol type 0 applies the setting to every symbology; density 3 makes zbar scan every
		// third pixel row and column instead of every one.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		autoFocusHandler = new Handler();
		// This first instance is never executed; it lets previewCallback call isStoped() on the
		// first frame, and its stoped flag starts true, so that frame starts a decode.
		asyncDecode = new AsyncDecode();

		/********************************************************
		 * 闪光灯开关
		 * ************************************************************/
		mFlash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				light();
			}
		});

		/********************************************************
		 * 扫描线动画
		 * ************************************************************/
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
				0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0.9f);
		animation.setDuration(1000);
		// Repeats forever: a 1-second sweep from the top to 90% of the parent's height, then
		// back to the top.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.RESTART);
		scanLine.startAnimation(animation);
	}

	@Override
	public void initData() {

	}

	/*************************************
	 * Method
	 ***************************************************************************/
	// 闪光灯开关
	private void light() {
		// lightOff starts false, so the first tap takes the torch-off branch. lightOff true means the
		// next tap turns the torch on.
		if (lightOff) {
			lightOff = false;
			// 开闪光灯
			openLight();
			mFlash.setBackgroundResource(R.drawable.flash_open);

		} else {
			lightOff = true;
			// 关闪光灯
			offLight();
			mFlash.setBackgroundResource(R.drawable.flash_default);
		}
	}

	public void openLight() {
		// 相机未就绪时不处理
		if (cameraTemp != null) {
			parameter = cameraTemp.getParameters();
			parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			cameraTemp.setParameters(parameter);
		}
	}

	public void offLight() {
		if (cameraTemp != null) {
			parameter = cameraTemp.getParameters();
			parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			cameraTemp.setParameters(parameter);
		}
	}

	// 修改高宽比避免横竖屏显示为拉伸状态（但竖屏较清晰）
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Sizes come from the surface view's measured size, not from the width and height
		// arguments. If Camera.open failed, mCamera is null: changePreviewSize returns at once,
		// the calls below throw inside the try blocks, the preview never starts and only a debug
		// line is logged.
		changePreviewSize(mCamera, surface_view.getWidth(),
				surface_view.getHeight());
		// 如果预览不可用，则返回
		if (mHolder.getSurface() == null) {
			return;
		}

		// 非特殊情况开始预览之前停止它
		try {
			// Stopping first lets this method run again on a later surface change; the empty catch
			// ignores failures such as stopping a preview that never started.
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		// 启动预览
		try {
			// 转角
			mCamera.setDisplayOrientation(90);
			// 开始预览
			mCamera.setPreviewDisplay(mHolder);
			// 回调函数
			mCamera.setPreviewCallback(previewCallback);
			// setDisplayOrientation(90) turns only the on-screen image for portrait; frames given
			// to previewCallback keep the sensor's landscape width and height, which is why
			// decoding uses getPreviewSize as it stands.
			mCamera.startPreview();
			// 自动对焦
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			LogUtil.d("DBG", "Error starting camera preview: " + e.getMessage());
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, acquire the camera.
		try {
			// The no-argument open takes the first back-facing camera; any failure, such as a busy
			// camera or a denied permission, leaves mCamera null.
			mCamera = Camera.open();
		} catch (Exception e) {
			mCamera = null;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Surface will be destroyed when we return, so release the camera.
		if (mCamera != null) {
			// The preview callback is cleared before release so that no further frame is delivered
			// for a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	// 预览帧回调，上一次解码结束后才开始新的解码
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Frames that arrive while a decode runs are dropped, so at most one task uses the
			// shared scanner at a time.
			if (asyncDecode.isStoped()) {
				cameraTemp = camera; // 作为闪光灯开关参数
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				// "Y800" makes zbar read the buffer as one grey plane of width x height bytes,
				// which is how the default NV21 preview buffer begins.
				Image barcode = new Image(size.width, size.height, "Y800");
				Rect scanImageRect = new Rect(0, 0, size.height, size.width);
				// The Rect holds left 0, top 0, right height and bottom width, and its fields are
				// passed as top, left, bottom, right; a 1280x720 preview thus calls setCrop(0, 0,
				// 1280, 720), the whole frame.
				barcode.setCrop(scanImageRect.top, scanImageRect.left,
						scanImageRect.bottom, scanImageRect.right);
				barcode.setData(data);
				// An AsyncTask can run only once, so each decode needs a new instance; execute
				// calls onPreExecute on this thread before it returns, which clears stoped before
				// the next frame is checked.
				asyncDecode = new AsyncDecode();
				asyncDecode.execute(barcode);
			}
		}
	};

	// 自动聚焦
	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished focus schedules another one second later, so the camera keeps
			// refocusing for as long as the preview runs.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			// The loop ends when surfaceDestroyed nulls mCamera; a run already posted then finds
			// null and schedules nothing more.
			if (mCamera != null) {
				if (autoFocusCallback != null)
					mCamera.autoFocus(autoFocusCallback);
			}
		}
	};

	// 异步解码
	private AsyncDecode asyncDecode;

	/*************************************
	 * 异步解码：实现后台扫描功能
	 ***************************************************************************/
	private class AsyncDecode extends AsyncTask<Image, Void, Void> {
		/**
		 * Written in onPreExecute and onPostExecute and read by previewCallback, all on the UI
		 * thread.
		 */
		private boolean stoped = true;// 线程停止标记
		private String resultStr = "";

		// Set when the task is queued, so frames that come before it runs start no other decode.
		@Override
		protected void onPreExecute() {
			stoped = false;
		}

		@Override
		protected Void doInBackground(Image... params) {
			stoped = false;
			StringBuilder sb = new StringBuilder();
			Image barcode = params[0];
			// scanImage returns the number of symbols found; on 0 resultStr stays empty, so
			// onPostExecute sends nothing.
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				SymbolSet syms = scanner.getResults();
				// Every case appends the data and a newline, and only the log label differs; two
				// codes "A" and "B" give "A\nB\n".
				for (Symbol sym : syms) {
					switch (sym.getType()) {
					// 未定义类型的二维码
					case Symbol.NONE:
						LogUtil.d(TAG, "未知   : " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					// ISBN10图书查询
					case Symbol.ISBN10:
						LogUtil.d(TAG, "ISBN10图书查询  :   " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					// ISBN13图书查询
					case Symbol.ISBN13:
						LogUtil.d(TAG, "ISBN13图书查询   : " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					// QR码
					case Symbol.QRCODE:
						LogUtil.d(TAG, "QR码二维码  :" + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					// Codabar条形码
					case Symbol.CODABAR:
						LogUtil.d(TAG, "条形码  " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					// Code128
					case Symbol.CODE128:
						LogUtil.d(TAG, "128编码格式二维码:  " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					// 其他类型
					default:
						LogUtil.d(TAG, "其他:   " + sym.getData());
						sb.append(sym.getData() + "\n");
						break;
					}
				}
			}
			resultStr = sb.toString();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared before the broadcast, so the next frame starts a new decode whether or not
			// anything was found, and a code held in view is decoded and broadcast again on later
			// frames.
			stoped = true;
			if (resultStr != null && !resultStr.equals("")) {
				LogUtil.d("扫描结果===", resultStr);
				// 通过广播发送扫描结果
				Intent intent = new Intent();
				intent.setAction("zbar_scan");
				intent.putExtra("resultStr", resultStr);
				// Delivered to receivers registered for "zbar_scan"; this activity's own receiver
				// is registered only between onResume and onPause.
				sendBroadcast(intent);
			}

		}

		public boolean isStoped() {
			return stoped;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (myBroadcastReciver != null) {
			// Paired with the unregister in onPause, so this receiver gets results only while the
			// activity is in the foreground.
			registerReceiver(myBroadcastReciver, intentFilter);
			LogUtil.d(TAG, "myBroadcastReciver register");
		}

	}

	@Override
	public void onPause() {
		if (myBroadcastReciver != null) {
			unregisterReceiver(myBroadcastReciver);
			LogUtil.d(TAG, "myBroadcastReciver unregister");
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (myBroadcastReciver != null && intentFilter != null) {
			// Only drops the references; unregistering has already happened in onPause.
			myBroadcastReciver = null;
			intentFilter = null;
			LogUtil.d(TAG, "myBroadcastReciver = null");
		}
		super.onDestroy();
	}

	/**
	 * 获取扫码结果，刷新绑定结果UI
	 * 
	 * @param result
	 * @param msg
	 */
	public void setBoundResult(String result, String msg) {
		// Sets TextView text, so callers must be on the UI thread.
		boundResultTv.setText(result);
		boundMsgTv.setText(msg);
	}

	/********************************************************
	 * 自适应屏幕分辨率，选择合适预览尺寸
	 *********************************************************************************/
	protected void changePreviewSize(Camera camera, int screenWidth,
			int screenHeight) {
		if (camera == null)
			return;
		// The swap makes width the larger side so it can match the camera's landscape sizes; a
		// 1080x1920 view becomes 1920x1080.
		if (screenWidth < screenHeight) { // 宽应大于高
			int t = screenWidth;
			screenWidth = screenHeight;
			screenHeight = t;
		}

		Camera.Parameters params = camera.getParameters();
		List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
		Camera.Size result = null;
		// Looks for an exact size match; if the list holds duplicates, the last match wins.
		for (Camera.Size size : previewSizes) {
			if (size.width == screenWidth && size.height == screenHeight) {
				result = size;
			}
		}
		if (result == null) { // 未找到
			float screenRatio = (float) screenWidth / (float) screenHeight;
			float ratio = 0;
			float deltaRatioMin = Float.MAX_VALUE;
			// Falls back to the closest aspect ratio among sizes at least 1024 wide, and on a tie
			// keeps the earlier size. For 1920x1080 (ratio 1.778), 1280x720 (1.778) beats 1280x960
			// (1.333) and 800x480 is skipped; if no size is that wide, result stays null and the
			// parameters are left unchanged.
			for (Camera.Size size : previewSizes) {
				if (size.width < 1024)
					continue; // 横屏分辨率最小为1024宽
				ratio = (float) size.width / (float) size.height;
				float deltaRatio = Math.abs(screenRatio - ratio);
				if (deltaRatio < deltaRatioMin) {
					deltaRatioMin = deltaRatio;
					result = size; // 宽高比最接近的尺寸
				}
			}
		}
		if (result != null) {
			LogUtil.d("changePreviewSize", "预览尺寸修改为：" + result.width + "*"
					+ result.height);
			params.setPreviewSize(result.width, result.height);
			camera.setParameters(params);
		}
	}
}
