/*
 * Asks the update server whether a newer build exists, prompts the user, downloads the package on
 * a background thread and hands it to the system installer. checkUpdate posts the installed
 * versionCode, and a successful reply fills updateInfo, which showNoticeDialog and downloadApk
 * then read. The download thread sends progress, completion and errors back through the
 * application's UI handler, so progressDialog is only touched on that handler's thread.
 */
package com.newland.iot.core.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.domain.SoftUpdateInfo;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.fiotje.R;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：查询服务器上是否有新版本，提示、下载并安装
 */
public class UpdateManager {
	private static final String TAG = "UpdateManager";

	private Activity mActivity;
	/**
	 * Parsed update description. It is set only by a successful checkUpdate reply and read by the
	 * dialog and the download.
	 */
	private SoftUpdateInfo updateInfo;
	private ProgressDialog progressDialog;

	public UpdateManager(Activity activity) {
		this.mActivity = activity;
	}

	/**
	 * 检查更新
	 * 
	 * @param flag 0：登录时静默检查，只在有新版本时提示；1：手动检查，已是最新版本时也提示
	 */
	public void checkUpdate(final int flag) {
		PackageInfo info = CommonUtils.getPackageInfo(mActivity);
		RequestParams params = new RequestParams();
		// If package info can't be read, the version is sent as 0.
		params.addBodyParameter("version_no", String.valueOf(info == null ? 0 : info.versionCode));
		new HttpUtils().send(HttpRequest.HttpMethod.POST, URLs.GET_TERMINAL_SOFT_UPDATE_HTTP, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.d(TAG, "检查更新返回：" + responseInfo.result);
						try {
							JSONObject res = new JSONObject(responseInfo.result);
							// Only a reply with success true and a response_body counts as an
							// available update. Anything else is treated as already up to date and
							// toasted only when flag is 1.
							if (res.getBoolean("success") && res.has("response_body")) {
								updateInfo = GsonTools.getObject(res.getJSONObject("response_body").toString(),
										SoftUpdateInfo.class);
								showNoticeDialog();
							} else if (flag == 1) {
								ToastUtil.showShortTime(mActivity, "当前已是最新版本");
							}
						} catch (Exception e) {
							LogUtil.e(TAG, "解析更新信息出错", e);
							if (flag == 1)
								ToastUtil.showShortTime(mActivity, R.string.toast_error_request_fail);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.e(TAG, "检查更新失败：" + msg);
						if (flag == 1)
							ToastUtil.showShortTime(mActivity, R.string.toast_error_request_fail);
					}
				});
	}

	private void showNoticeDialog() {
		// The reply arrives asynchronously, so the activity may already be closing. In that case
		// the prompt is skipped.
		if (mActivity.isFinishing())
			return;
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("发现新版本 " + updateInfo.version_info);
		builder.setMessage(updateInfo.soft_desc);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downloadApk();
			}
		});
		// 强制更新时不能取消
		if ("1".equals(updateInfo.is_force)) {
			builder.setCancelable(false);
		} else {
			builder.setNegativeButton("以后再说", null);
		}
		builder.show();
	}

	private void downloadApk() {
		progressDialog = new ProgressDialog(mActivity);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();
		// The package goes to the app's private files directory under a fixed name.
		// FileOutputStream truncates it, so each download replaces the previous one.
		final File apkFile = new File(mActivity.getFilesDir(), "fiotje_update.apk");
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(updateInfo.download_uri).openConnection();
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[4096];
					int count = 0, n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						// Percent of bytes read. For example, 500000 of 2000000 gives 25. When the
						// server sends no length, getContentLength is -1 and the bar stays at 0.
						final int progress = length > 0 ? count * 100 / length : 0;
						// Each chunk posts a new progress value, because the dialog is not updated
						// from this worker thread.
						AppContext.getInstance().getUIHandler().post(new Runnable() {
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					// Installation is posted only after the loop ends and both streams are closed,
					// so the installer sees the whole file.
					AppContext.getInstance().getUIHandler().post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							installApk(apkFile);
						}
					});
				} catch (final Exception e) {
					LogUtil.e(TAG, "下载失败", e);
					// On any failure the dialog is dismissed on the handler's thread and the
					// exception message is shown. A partly written file stays on disk.
					AppContext.getInstance().getUIHandler().post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							ToastUtil.showShortTime(mActivity, "下载失败：" + e.getMessage());
						}
					});
				}
			}
		}.start();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// The flag lets the installer activity start in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mActivity.startActivity(intent);
	}
}
