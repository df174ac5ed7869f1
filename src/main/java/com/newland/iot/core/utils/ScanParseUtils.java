/*
 * Turns a scanned QR string into a server validation request and sends the reply to app-wide state
 * or to the screen. A broadcast receiver built by initScanReceiver, or the inner zbar receiver,
 * passes each non-empty scan to checkVoucherSn. That method picks an endpoint and voucherType from
 * the code's prefix and the global scanFlag, and doPost sends the request and hands the JSON reply
 * to parseData. While a request is in flight allowCheckVoucherSn is false, so new scans are
 * dropped. initScanReceiver must run before onResume registers the receiver, and each onResume
 * needs a matching onPause.
 */
package com.newland.iot.core.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.activity.QrcodeActivity;
import com.newland.iot.fiotje.model.ReceiptInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanParseUtils {

    /**
     * Set by checkVoucherSn before each request and read by parseData when the reply arrives; it
     * holds "001", "002" or "004", and stays empty until a valid code has been scanned.
     */
    String voucherType = "";
    protected BroadcastReceiver scanReceiver;
    protected IntentFilter scanFilter;
    private String TAG = ScanParseUtils.class.getSimpleName();
    protected HttpUtils mUtils = new HttpUtils();
    private Activity mActivity;
    /**
     * Gates both building the receiver in initScanReceiver and registering it in onResume.
     */
    protected boolean isNeedScanReceiver = true;
    private boolean showDialogAndToast = true;
    /**
     * False from the moment doPost starts until onSuccess or onFailure runs; both receivers ignore
     * scans while it is false.
     */
    private boolean allowCheckVoucherSn = true;

    public ScanParseUtils(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * 检查二维码规则
     */
    private void checkVoucherSn(String voucherSn) {
        // Read once per scan: 1 means receiving and 2 means binding, as the branch comments below
        // say; any other value lets plain "001"/"002" codes through.
        int scanFlag = AppContext.getInstance().scanFlag;
        if (!CommonUtils.voucherSnTest(voucherSn)) {
            ToastUtil.showLongTime(mActivity, R.string.toast_error_vouchersn);
            LogUtil.d(TAG, "扫描二维码格式错误或未扫描成功！");
        } else {
            String url = null;
            RequestParams params = new RequestParams();
            // 前端截取的部分
            String voucher_sn;
            // Keeps the text after the first '$'; with no '$', indexOf gives -1 and the whole
            // string is kept, so "abc$001X" gives "001X" and "001X" stays "001X".
            voucher_sn = voucherSn.substring(voucherSn.indexOf('$') + 1);
            // Reset on every scan; only the "004" branch turns it off, so the progress dialog
            // stays hidden for receipt and binding requests.
            showDialogAndToast = true;
            // In binding mode (scanFlag 2) only "004" codes are accepted, so "001" and "002" codes
            // show a message and send nothing.
            if (voucher_sn.startsWith("001")) {// 桶
                //签收单标记
                if (scanFlag == 2) {
                    showBoundResult("该二维码不是签收单码", "");
                } else {
                    url = URLs.GET_FARMLAND_BY_SN_VALIDATE_HTTP;
                    voucherType = "001";
                    //将二维码标记重置
                    AppContext.getInstance().scanFlag = 0;
                    AppContext.getInstance().setMenuType("1");

                    params.addBodyParameter("voucher_sn", voucher_sn.trim());
                    LogUtil.d(TAG, "请求二维码为：" + voucher_sn + "请求地址为：" + url);
                    // The trimmed code is stored app-wide as the current sn before the request
                    // goes out.
                    AppContext.getInstance().setSn(voucher_sn.trim());
                    doPost(mActivity, url, params, voucherType);
                }
            } else if (voucher_sn.startsWith("002")) {// 批次
                //签收单标记
                if (scanFlag == 2) {
                    showBoundResult("该二维码不是签收单码", "");
                } else {
                    url = URLs.GET_BATCHVOUCHER_BY_SN_VALIDATE_HTTP;
                    voucherType = "002";
                    //将二维码标记重置
                    AppContext.getInstance().scanFlag = 0;
                    AppContext.getInstance().setMenuType("2");

                    params.addBodyParameter("voucher_sn", voucher_sn.trim());
                    LogUtil.d(TAG, "请求二维码为：" + voucher_sn + "请求地址为：" + url);
                    AppContext.getInstance().setSn(voucher_sn.trim());
                    doPost(mActivity, url, params, voucherType);
                }
            } else if (voucher_sn.startsWith("004")) {// 签收单
                showDialogAndToast = false;
                voucherType = "004";
                //接收扫描
                if (scanFlag == 1) {// 1 接收 2 绑定
                    url = URLs.GET_DISPATCH_INFO;

                    LogUtil.d(TAG, "请求二维码为：" + voucher_sn + "请求地址为：" + url);

                    params.addBodyParameter("sn", voucher_sn.trim());
                    doPost(mActivity, url, params, voucherType);
                } else if (scanFlag == 2) {// 1 接收 2 绑定
                    //绑定扫描
                    url = URLs.BIND_CUSLIST_BY_SN;
                    LogUtil.d(TAG, "请求二维码为：" + voucher_sn + "请求地址为：" + url);
                    // Binding needs the current car; when carInfo is null nothing is sent, and
                    // allowCheckVoucherSn stays true so the next scan is still accepted.
                    if (AppContext.getInstance().carInfo != null) {
                        params.addBodyParameter("sn", voucher_sn.trim());
                        params.addBodyParameter("carId", AppContext.getInstance().carInfo.carId);
                        params.addBodyParameter("personId", AppContext.getInstance().carInfo.personId);
                        params.addBodyParameter("userId", AppContext.getInstance().getLoginUser().getUser_id());
                        doPost(mActivity, url, params, voucherType);
                    }
                }
            } else {//一体式二维码
                // Combined code: the batch sn lies between the first '?' and the first '$', so
                // "x?123$abc" gives "123". With no '?' the text from the start up to '$' is used.
                voucher_sn = voucherSn.substring(voucherSn.indexOf('?') + 1, voucherSn.indexOf('$'));
                if (!TextUtils.isEmpty(voucher_sn)) {
                    url = URLs.GET_BATCHVOUCHER_BY_SN_VALIDATE_HTTP;
                    voucherType = "002";
                    AppContext.getInstance().setMenuType("2");
                    params.addBodyParameter("voucher_sn", voucher_sn.trim());
                    LogUtil.d(TAG, "请求二维码为：" + voucher_sn + "请求地址为：" + url);
                    AppContext.getInstance().setSn(voucher_sn.trim());
                    doPost(mActivity, url, params, voucherType);
                } else {
                    ToastUtil.showLongTime(mActivity, R.string.toast_error_vouchersn);
                    LogUtil.d(TAG, "扫描二维码格式错误或未扫描成功！");
                }
            }
        }
    }

    private void doPost(Activity activity, String url, RequestParams params, final String voucherType) {
        // Set before sending so that any scan arriving during the request is dropped by the
        // receivers.
        allowCheckVoucherSn = false;
        final ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage("二维码验证中...");
        progress.setCanceledOnTouchOutside(false);
        // For "004" scans the dialog is created but never shown.
        if (showDialogAndToast) {
            progress.show();
        }
        mUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Scanning is re-enabled before parsing, so a reply that cannot be parsed still
                // unlocks the next scan.
                allowCheckVoucherSn = true;
                JSONObject res = null;
                String result = responseInfo.result;
                try {
                    res = new JSONObject(result);
                    LogUtil.d(TAG, "二维码返回数据：" + res.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On an unparsable body the dialog is cancelled whatever showDialogAndToast
                    // says, and no message is shown.
                    progress.cancel();
                    return;
                }
                if (showDialogAndToast) {
                    progress.cancel();
                }
                // parseData reads the voucherType field, which still holds this request's value
                // because scans were blocked until this callback ran.
                parseData(res);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                allowCheckVoucherSn = true;
                // A failed request closes the dialog and writes a log entry; the user gets no
                // message.
                progress.cancel();
                LogUtil.e(TAG, error.getMessage(), error);
            }
        });

    }

    /**
     * The "success" flag picks the branch. On success, "001" stores obj.land_id and "002" stores
     * obj.batch_id as the farm or batch id, and "004" is handled according to scanFlag. On
     * failure, "004" replies are read from the "message" key and all others from "msg". A missing
     * key raises JSONException, which is only printed.
     */
    public void parseData(JSONObject res) {
        try {
            if (res.getBoolean("success")) {
                switch (voucherType) {
                    case "001":// 桶
                        String farmOrBatchId = res.getJSONObject("obj").getString("land_id");
                        AppContext.getInstance().setBatchOrFarmid(farmOrBatchId);
                        // Exact class match, so the screen is finished only when the scan came
                        // from QrcodeActivity itself and not from a subclass of it.
                        if (mActivity.getClass().equals(QrcodeActivity.class))
                            mActivity.finish();
                        break;
                    case "002":// 批次
                        farmOrBatchId = res.getJSONObject("obj").getString("batch_id");
                        AppContext.getInstance().setBatchOrFarmid(farmOrBatchId);
                        if (mActivity.getClass().equals(QrcodeActivity.class))
                            mActivity.finish();
                        break;
                    case "004":// 接收、绑定
                        // scanFlag is read when the reply arrives, not when the code was scanned.
                        int flag = AppContext.getInstance().scanFlag;
                        if (flag == 1) {// 接收
                            parseReceipt(res);
                        } else if (flag == 2) {// 绑定
                            parseBound(res);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A failed bind or receipt goes through showBoundResult, so it appears on the scan
                // screen instead of only as a toast.
                if ("004".equals(voucherType)) {// 绑定失败
                    //设置绑定内容和结果
                    String result = res.getString("message");
                    LogUtil.d(TAG, "绑定结果message：" + result);
                    showBoundResult(result, "");
                } else {
                    // 验证失败，提示返回信息
                    ToastUtil.showLongTime(mActivity, res.getString("msg"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析绑定出车单
     */
    public void parseBound(JSONObject res) {
        try {
            //设置绑定内容和结果
            String result = res.get("message").toString();
            // Builds the display line "cusListId   cusName" from response_body; the status text
            // comes from the top-level "message".
            String msg = res.getJSONObject("response_body").get("cusListId").toString() + "   " + res.getJSONObject("response_body").get("cusName").toString();
            showBoundResult(result, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定结果：扫描界面上显示，其他界面以提示显示
     */
    private void showBoundResult(String result, String msg) {
        // Exact class comparison: only QrcodeActivity shows the result inline, and every other
        // activity gets a toast.
        if (mActivity.getClass().equals(QrcodeActivity.class)) {
            ((QrcodeActivity) mActivity).setBoundResult(result, msg);
        } else {
            // trim drops the trailing separator when msg is empty, so ("ok", "") shows "ok".
            ToastUtil.showLongTime(mActivity, (result + "   " + msg).trim());
        }
    }

    /**
     * 解析接收出车单
     */
    public void parseReceipt(JSONObject res) {
        try {
            // response_body is mapped to ReceiptInfo through Gson and stored app-wide, where the
            // receipt screen opened next reads it.
            ReceiptInfo receiptInfo = GsonTools.getObject(res.getJSONObject("response_body").toString(), ReceiptInfo.class);
            AppContext.getInstance().receiptInfo = receiptInfo;
            UIHelper.showReceipt(mActivity, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化扫描广播机
     */
    public void initScanReceiver() {
        if (isNeedScanReceiver) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LogUtil.d(TAG, "接收到扫描结果");
                    String scanResult = "";

                    // The device model selects the extra key, and it must agree with the filter
                    // action chosen below for the same model.
                    if (AppContext.getInstance().getDeviceInfo().getDeviceModel().trim().equals("MT80")) {
                        scanResult = intent.getStringExtra("value");
                    } else {
                        scanResult = intent.getStringExtra("EXTRA_SCAN_DATA");
                    }
                    LogUtil.d(TAG, this.getClass().getName() + "接收到扫描结果串：" + scanResult);
                    // 上一个二维码还在验证中
                    if (!allowCheckVoucherSn) {
                        return;
                    }
                    // An empty or missing extra only shows a short toast and sends no request.
                    if (!TextUtils.isEmpty(scanResult)) {
                        checkVoucherSn(scanResult);
                    } else {
                        ToastUtil.showShortTime(mActivity, "未扫描到二维码！");
                    }
                }
            };

            // The filter action also depends on the device model; when AppContext or its device
            // info is null, the default "ACTION_BAR_SCAN" action is used.
            if (AppContext.getInstance() != null
                    && AppContext.getInstance().getDeviceInfo() != null
                    && AppContext.getInstance().getDeviceInfo().getDeviceModel().trim().equals("MT80")) {
                scanFilter = new IntentFilter("android.intent.action.SCAN_RESULT");
            } else {
                scanFilter = new IntentFilter("ACTION_BAR_SCAN");
            }
            // Android applies receiver priority only to ordered broadcasts.
            scanFilter.setPriority(1000);// 设置广播接收的优先级比所有的都高
        }
    }

    public void onResume() {
        if (isNeedScanReceiver) {
            // Uses the receiver and filter built by initScanReceiver, so that must run first and
            // again after onDestroy.
            mActivity.registerReceiver(scanReceiver, scanFilter);
        }
    }

    public void onPause() {
        // Must pair with an earlier onResume registration of the same receiver.
        mActivity.unregisterReceiver(scanReceiver);
    }

    public void onDestroy() {
        // Drops both references; call initScanReceiver again before the next onResume.
        scanReceiver = null;
        scanFilter = null;
    }

    /**
     * Handles "zbar_scan" broadcasts whose code is in "resultStr"; unlike the main receiver it
     * shows a success toast before checking, and it drops scans silently while a request is
     * pending.
     */
    public class MyBroadcastReciver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("zbar_scan")) {
                String scanResult = intent.getStringExtra("resultStr");
                LogUtil.d(TAG, this.getClass().getName() + "接收到扫描结果串：" + scanResult);
                if (allowCheckVoucherSn) {
                    if (!TextUtils.isEmpty(scanResult)) {
                        ToastUtil.showCustomTime(mActivity, "扫描成功", Toast.LENGTH_SHORT);
                        LogUtil.d(TAG, this.getClass().getName() + "接收到扫描结果串：" + scanResult + "扫描成功");
                        checkVoucherSn(scanResult);
                    } else {
                        ToastUtil.showShortTime(mActivity, "未扫描到二维码！");
                    }
                }
            }
        }
    }
}
