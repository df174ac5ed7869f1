/*
 * Uploads a list of image files in one multipart POST to URLs.UPLOAD_PIC, together with the
 * current ecId, and tells the user the outcome with toasts on mActivity. The caller builds an
 * instance with the activity and files, then calls upload(), which returns at once while the
 * request runs asynchronously through xUtils HttpUtils. Success is read from the boolean "success"
 * field of the JSON reply.
 */
package com.newland.iot.core.utils;

import android.app.Activity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.global.URLs;
import com.newland.iot.fiotje.R;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class UploadPic {
    /**
     * Used only as the context for the result toasts.
     */
    public Activity mActivity;
    public List<File> files;

    /**
     * @param files 从组件拍片后list中装进的图片
     */
    public UploadPic(Activity mActivity, List<File> files) {
        super();
        this.mActivity = mActivity;
        this.files = files;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void upload() {
        //创建HTTP工具对象
        HttpUtils utils = new HttpUtils();
        //添加参数
        RequestParams params = new RequestParams();

        //将list中的图片封装map，file0 file1 file2 ...
        HashMap<String, File> fileMap = new HashMap<>();
        // Each file gets a part name from its list position; for three files the names are file0,
        // file1 and file2.
        int count = 0;
        for (File file : files) {
            fileMap.put("file" + count, file);
            count++;
        }

        // The ecId comes from the AppContext singleton at call time, so it must be set before
        // upload is called.
        params.addBodyParameter("ecId", AppContext.getInstance().getEcId());
        if (fileMap != null) {
            // HashMap iteration order is not the insertion order, so the parts may go out in any
            // order, but each keeps its indexed name.
            for (Iterator<?> it = fileMap.keySet().iterator(); it.hasNext(); ) {
                String key = (String) it.next() + "";
                File value = fileMap.get(key);
                params.addBodyParameter(key, value);
            }
        }

        LogUtil.d("UploadPic", "图片上传：" + URLs.UPLOAD_PIC);


        utils.send(HttpRequest.HttpMethod.POST, URLs.UPLOAD_PIC, params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                LogUtil.d("UploadPic", "上传图片返回结果" + result);
                // If the reply is not JSON or has no boolean "success" field, the exception is
                // caught and only logged, so the user sees no toast at all.
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean success = obj.getBoolean("success");
                    if (success) {
                        ToastUtil.showShortTime(mActivity, "图片上传成功");
                    } else {
                        ToastUtil.showShortTime(mActivity, "图片上传失败，可删掉或重新上传");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network or HTTP errors bring a generic request-failed message from string
                // resources instead of the server's text.
                ToastUtil.showShortTime(mActivity, R.string.toast_error_request_failed);
                error.printStackTrace();
            }
        });
    }
}
