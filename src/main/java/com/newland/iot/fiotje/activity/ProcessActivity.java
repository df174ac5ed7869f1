/*
 * Lists the batches the server returns for the enterprise id and lets the user pick one to enter
 * the home screen. initData sends the request and then binds an adapter over the shared data list.
 * The callback parses the reply into BatchInfo entries, appends them to that list and notifies the
 * adapter. Picking a row stores menu type "2" and the chosen batch id on AppContext before the
 * home screen opens.
 */
package com.newland.iot.fiotje.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.fiotje.R;
import com.newland.iot.fiotje.adapter.ProcessBatchAdapter;
import com.newland.iot.fiotje.model.BatchInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessActivity extends GeneralActivity {
    public String TAG = "ProcessActivity";
    private ListView batchLv;
    /**
     * The adapter and the click listener share this list, so a row position points to the same
     * entry in both.
     */
    private List<BatchInfo> data = new ArrayList<BatchInfo>();
    private ProcessBatchAdapter processBatchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs.
        setContentView(R.layout.activity_process);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        batchLv = (ListView) findViewById(R.id.lv_batch);
        batchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes data directly, so the list must not change between showing
                // the rows and handling the tap.
                String batchId = data.get(position).getBatchId();
                AppContext.getInstance().setMenuType("2");
                AppContext.getInstance().setBatchOrFarmid(batchId);
                LogUtil.d(TAG, "进入主界面条件：menuType=2&batchOrFarmid=" + batchId);
                UIHelper.showHome(mActivity,false);
            }
        });

    }

    @Override
    public void initData() {
        getData();
        // The adapter is built right after getData returns. The reply is handled later in a
        // callback, which refreshes through this adapter.
        processBatchAdapter = new ProcessBatchAdapter(mActivity,data);
        batchLv.setAdapter(processBatchAdapter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * 从服务器获取当天批次信息
     */
    private void getData() {
        // The dialog is cancelled on each path: invalid JSON, success and request failure.
        // Touching outside it does not close it.
        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setMessage("正在加载数据...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ec_id", AppContext.getInstance().getEcId());
        mUtils.send(HttpRequest.HttpMethod.POST,
                URLs.PROCESS_VALIDATE_HTTP,params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;

                        JSONObject res = null;
                        try {
                            res = new JSONObject(result);
                            LogUtil.d(TAG,"获取当天批次返回数据："+res.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            progress.cancel();
                            ToastUtil.showLongTime(mActivity, R.string.toast_error_request_fail);
                            return;
                        }
                        // The dialog is closed before parsing, so a problem inside parseData never
                        // leaves it open.
                        progress.cancel();
                        parseData(res);

                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        progress.cancel();
                        LogUtil.e(TAG, e.getMessage(), e);
                        ToastUtil.showLongTime(mActivity, R.string.toast_error_request_fail);
                    }
                });
    }

    /**
     * 解析服务器返回数据
     */
    public void parseData(JSONObject res) {
        try {
            // A reply with success set to false shows its message and adds nothing to data.
            if (!res.getBoolean("success")) {
                ToastUtil.showLongTime(mActivity, res.getString("message"));
                return;
            }
            LogUtil.d(TAG,res.getBoolean("success")+":"+res.get("message").toString());
            AppContext.getInstance().setMenuType("2");
            // Entries are appended without clearing data. For example, data
            // [{"batch_id":"b1","name":"Lot A"}] adds one BatchInfo with id b1. A missing key
            // stops the loop, keeps the entries already added and skips the adapter refresh.
            JSONArray dataArray = res.getJSONObject("response_body").getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                BatchInfo batchInfo = new BatchInfo();
                batchInfo.setBatchId(dataArray.getJSONObject(i).getString("batch_id"));
                batchInfo.setName(dataArray.getJSONObject(i).getString("name"));
                data.add(batchInfo);
            }
            processBatchAdapter.notifyDataSetChanged();
            LogUtil.d(TAG,data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
