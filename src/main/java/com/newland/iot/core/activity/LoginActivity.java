/*
 * Runs the login screen: onCreate applies a saved server host before the base class builds the
 * views, initView wires the buttons and a long-press dialog that test-posts to a new host before
 * saving it, and initData refills remembered credentials. Any click other than register reaches
 * login, which checks the fields, hashes the password unless it is the remembered hash, posts it,
 * and hands the parsed JSON to parseData. mName and mPassword carry the submitted values from
 * login into parseData. A touch outside a focused EditText hides the soft keyboard, and Back is
 * passed to UIHelper.exitBy2Click.
 */
package com.newland.iot.core.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.newland.iot.core.AppContext;
import com.newland.iot.core.base.GeneralActivity;
import com.newland.iot.core.domain.SmUser;
import com.newland.iot.core.global.URLs;
import com.newland.iot.core.utils.CommonUtils;
import com.newland.iot.core.utils.GsonTools;
import com.newland.iot.core.utils.LogUtil;
import com.newland.iot.core.utils.MD5Util;
import com.newland.iot.core.utils.PrefUtils;
import com.newland.iot.core.utils.ToastUtil;
import com.newland.iot.core.utils.UIHelper;
import com.newland.iot.fiotje.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 *
 */
public class LoginActivity extends GeneralActivity implements OnClickListener {


    private TextView registerBtn; // 注册按钮
    private EditText userNameEt; // 用户名编辑框
    private EditText passwordEt; // 密码编辑框
    private Button loginBtn; // 登录按钮
    private CheckBox rememberCb; // 记住密码
    private ImageView ivIconImgv;
    /**
     * Log tag used by every LogUtil call in this class.
     */
    private String TAG = "LoginActivity";
    /**
     * Set by login and read by parseData, which saves it as the remembered login name after a
     * successful reply.
     */
    private String mName;
    /**
     * Holds the password as it was sent, already MD5-hashed unless it matched the stored value, so
     * parseData stores the same string the server accepted.
     */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate because GeneralActivity.onCreate
        // immediately calls initView, and its findViewById lookups need the layout in place.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        //获取用户设置的host
        String savedHost = PrefUtils.getString(mActivity, "host", "");
        LogUtil.d(TAG, "修改前的host========" + URLs.HOST);
        // An empty preference means no host was ever saved through the long-press dialog, so the
        // built-in URLs.HOST is kept; resetUrl is called only after HOST has been reassigned.
        if (!savedHost.isEmpty()) {
            URLs.HOST = savedHost;
            LogUtil.d(TAG, "修改后的host========" + savedHost);
            URLs.resetUrl();
        }
        // The update check runs on every creation, after any saved host has been applied.
        UpdateManager um = new UpdateManager(mActivity);
        um.checkUpdate(0);
    }

    /**
     * 初始化界面
     */
    @Override
    public void initView() {
        // 登录按钮
        loginBtn = (Button) findViewById(R.id.btn_login);
        // The login button shares onClick with the register button; onClick tells them apart only
        // by comparing against registerBtn.
        loginBtn.setOnClickListener(this);

        // 用户名编辑框
        userNameEt = (EditText) findViewById(R.id.et_username);
        // 密码编辑框
        passwordEt = (EditText) findViewById(R.id.et_password);

        // 注册按钮
        registerBtn = (TextView) findViewById(R.id.btn_register);

        // Decides whether parseData keeps the password for the next launch.
        rememberCb = (CheckBox) findViewById(R.id.forget_cb);
        ivIconImgv = (ImageView) findViewById(R.id.iv_icon);
        // 设置监听
        registerBtn.setOnClickListener(this);
        // A long press on the icon opens a dialog that shows the app version and the current host,
        // where a new host can be typed.
        ivIconImgv.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                View view = View.inflate(mActivity, R.layout.dialog_set_host, null);
                TextView versionTv = (TextView) view.findViewById(R.id.tv_version);
                PackageInfo packageInfo = CommonUtils.getPackageInfo(mActivity);
                versionTv.setText("当前版本：" + packageInfo.versionName);
                final EditText host = (EditText) view.findViewById(R.id.edt_host);
                host.setText(URLs.HOST);
                builder.setView(view);
                final AlertDialog setHostDialog = builder.create();
                Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
                Button sureBtn = (Button) view.findViewById(R.id.btn_sure);
                cancelBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setHostDialog.cancel();
                    }
                });

                sureBtn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        final String newHost = host.getText().toString().trim();

                        //在修改前预先发送请求查看是否改对地址
                        String newUrl = "http://" + newHost + "/pda/login.forward";
                        // Empty credentials are enough for the probe: any response the library
                        // reports as a success counts as a reachable server, whatever its body
                        // says.
                        RequestParams pr = new RequestParams();
                        pr.addBodyParameter("name", "");
                        pr.addBodyParameter("password", "");
                        // A fresh HttpUtils is used for the probe instead of the inherited mUtils.
                        new HttpUtils().send(HttpMethod.POST, newUrl, pr, new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                ToastUtil.showLongTime(mActivity, "设置成功！");
                                // The new host is applied and then saved under the same "host" key
                                // that onCreate reads. Because resetUrl runs after the assignment,
                                // both log lines print the new value.
                                URLs.HOST = newHost;
                                PrefUtils.setString(mActivity, "host", URLs.HOST);
                                LogUtil.d(TAG, "修改前的host========" + URLs.HOST);
                                URLs.resetUrl();
                                LogUtil.d(TAG, "修改后的host========" + URLs.HOST);
                                UpdateManager um = new UpdateManager(mActivity);
                                um.checkUpdate(0);
                                setHostDialog.cancel();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                LogUtil.d(TAG, error.toString());
                                ToastUtil.showToastRed(mActivity, "修改地址出错，请检查后重新设置！", Toast.LENGTH_LONG);
                                setHostDialog.cancel();
                            }
                        });
                    }
                });
                setHostDialog.show();
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        // 初始化应用数据
        CommonUtils.initAppData(mActivity);

        // 如果信息不为空,即"记住我"被选中的时候,将其信息进行回显
        String loginName = PrefUtils.getString(mActivity, "loginname", "");
        String loginPwd = PrefUtils.getString(mActivity, "loginpassword", "");
        LogUtil.d(TAG, "获取SharedPreferences中的用户名:" + loginName);
        // Only a stored login name triggers the refill. The password field gets whatever was
        // stored, which is the hashed value, or empty when "remember" was off.
        if (!TextUtils.isEmpty(loginName)) {
            userNameEt.setText(loginName);
            passwordEt.setText(loginPwd);
            passwordEt.setFocusable(true);
            passwordEt.requestFocus();
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Every click except the register button goes to login, and in this class that means the
        // login button; the register button gets no action here.
        if (v != registerBtn) {
            boolean isNetConnected = CommonUtils.isNetworkAvailable(this);
            // Without a network the request is never sent and only a tip is shown.
            if (isNetConnected == false) {
                ToastUtil.showLongTime(mActivity, R.string.network_tips);
            } else {
                login();
            }
        }
    }


    /**
     * 登录(根据名字和密码登录)
     */

    private void login() {
        // Focus moves to the username field and then to the login button, which takes it off the
        // password field.
        userNameEt.setFocusable(true);
        userNameEt.requestFocus();
        loginBtn.setFocusable(true);
        loginBtn.requestFocus();

        mName = userNameEt.getText().toString();
        mPassword = passwordEt.getText().toString();

        // An empty name or password stops here before any dialog or request, so neither value
        // reaches the server empty.
        if (TextUtils.isEmpty(mName)) {
            ToastUtil.showLongTime(mActivity, R.string.toast_error_username_null);
            return;
        }
        if (TextUtils.isEmpty(mPassword)) {
            ToastUtil.showLongTime(mActivity, R.string.toast_error_password_null);
            return;
        }

        // 获取提交的用户名,密码,并且开始进行登陆.
        final ProgressDialog progress = new ProgressDialog(mActivity);
        progress.setMessage("正在登录...");
        progress.setCanceledOnTouchOutside(false);
        progress.show();

        // 将密码进行md5加密（"记住我"回显的已是md5）
        if (!mPassword.equals(PrefUtils.getString(mActivity, "loginpassword", ""))) {
            mPassword = MD5Util.encodeStr(mPassword);
        }
        RequestParams params = new RequestParams();
        params.addBodyParameter("name", mName);
        params.addBodyParameter("password", mPassword);
        System.out.println("用户名===" + mName);
        // The request goes out through mUtils, inherited from GeneralActivity. The progress dialog
        // is cancelled on every outcome before any toast or navigation.
        mUtils.send(HttpMethod.POST, URLs.LOGIN_VALIDATE_HTTP, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                JSONObject res = null;
                String result = responseInfo.result;
                // A body that is not JSON is reported as a failed request and never reaches
                // parseData.
                try {
                    res = new JSONObject(result);
                    LogUtil.d(TAG, "用户登入返回数据：" + res.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    progress.cancel();
                    ToastUtil.showLongTime(mActivity, R.string.toast_error_request_fail);
                    return;
                }
                progress.cancel();
                parseData(res);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                progress.cancel();
                LogUtil.e(TAG, error.getMessage(), error);
                ToastUtil.showLongTime(mActivity, R.string.toast_error_request_fail);
            }
        });

    }

    /**
     * Expects an object with a boolean "success" and a "message"; on success the user record is
     * read from response_body.data. A missing key throws JSONException and ends in the generic
     * failure toast.
     */
    protected void parseData(JSONObject res) {
        try {
            if (res.getBoolean("success")) {
                LogUtil.d(TAG, res.getBoolean("success") + ":" + res.get("message").toString());
                // 设置当前用户登陆状态为true.
                AppContext.getInstance().setLogin(true);
                // The nested data object is turned back into text so GsonTools can map it onto
                // SmUser.
                String userString = res.getJSONObject("response_body").getJSONObject("data").toString();
                SmUser user = GsonTools.getObject(userString, SmUser.class);
                AppContext.getInstance().setUser(user);
                LogUtil.d(TAG, "-------------->用户信息：" + user.toString());
                // The user object, its id and its ec id are all stored in AppContext before
                // navigation, so later screens can read them.
                AppContext.getInstance().setLoginUid(user.getUser_id());
                AppContext.getInstance().setEcId(user.getEc_id());
                // The login name is saved on every success regardless of the checkbox, which is
                // why initData can refill it.
                PrefUtils.setString(mActivity, "loginname", mName);
                // 是否记住我的判断
                if (rememberCb.isChecked()) {
                    // Stores mPassword as sent, that is, the hash, so login detects the next
                    // refill and does not hash it twice; an unchecked box clears it.
                    PrefUtils.setString(mActivity, "loginpassword", mPassword);
                } else {
                    PrefUtils.setString(mActivity, "loginpassword", "");
                }
                loginBtn.setFocusable(true);
                loginBtn.requestFocus();
                // Opens the next screen through UIHelper.showScanning once all the state above has
                // been saved.
                UIHelper.showScanning(mActivity, true);
            } else {
                LogUtil.d(TAG, "登录失败：" + res.getBoolean("success") + ":" +
                        res.get("message").toString());
                // When success is false, the server's message is shown to the user as it is.
                ToastUtil.showLongTime(mActivity, res.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.showLongTime(mActivity, R.string.toast_error_request_fail);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked for hiding the keyboard, and it then goes through the normal
        // super path. Other actions go straight to the window and fall back to onTouchEvent when
        // no view consumes them.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch lies outside its
     * rectangle. The bounds are exclusive: a field at left 40, top 300, sized 400 by 80, has right
     * 440 and bottom 380, so a touch at (100, 350) keeps the keyboard, while (100, 500) or exactly
     * (40, 350) hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        // No focus, or focus on a view that is not an EditText, never hides the keyboard.
        return false;
    }

    /**
     * 双击返回退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is never called and false is returned for every key, so the default
        // Activity key handling does not run from this method; only Back is handed to
        // UIHelper.exitBy2Click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            UIHelper.exitBy2Click(mActivity);
        }
        return false;
    }


}
