/*
 * Static navigation helpers: each builds an explicit Intent for one target screen, starts it from
 * the given activity and, when asked, closes the caller through AppManager's finishActivity. The
 * only shared state is the static isExit flag, which exitBy2Click sets on a first back press and a
 * Timer clears two seconds later. showSearchCrop needs the caller to be a HomeActivity, because it
 * launches through that activity's content fragment. The two control screens use
 * FLAG_ACTIVITY_CLEAR_TOP so they reuse an instance already in the task.
 */
package com.newland.iot.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.newland.iot.core.AppManager;
import com.newland.iot.core.activity.LoginActivity;
import com.newland.iot.fiotje.activity.AboutUsActivity;
import com.newland.iot.fiotje.activity.BoundActivity;
import com.newland.iot.fiotje.activity.BoundListActivity;
import com.newland.iot.fiotje.activity.ControlFirstActivity;
import com.newland.iot.fiotje.activity.ControlSecondActivity;
import com.newland.iot.fiotje.activity.ControlSecondDetailActivity;
import com.newland.iot.fiotje.activity.HistoryActivity;
import com.newland.iot.fiotje.activity.HomeActivity;
import com.newland.iot.fiotje.activity.InfraredScanningActivity;
import com.newland.iot.fiotje.activity.ProcessActivity;
import com.newland.iot.fiotje.activity.QrcodeActivity;
import com.newland.iot.fiotje.activity.ReceiptActivity;
import com.newland.iot.fiotje.activity.SearchCropActivity;
import com.newland.iot.fiotje.activity.SetActivity;
import com.newland.iot.fiotje.activity.TreeDialogActivity;
import com.newland.iot.fiotje.activity.WorkActivity;

import java.util.Timer;
import java.util.TimerTask;

public class UIHelper {

    private static final String TAG = "UIHelper";

    /**
     * Unlike the other helpers, this one has no isFinishThis flag and always closes the caller
     * once the login screen has been started.
     */
    public static void showLogin(Activity activity) {
        Intent intent = new Intent().setClass(activity, LoginActivity.class);
        activity.startActivity(intent);
        AppManager.getAppManager().finishActivity(activity);
    }



    /**
     * 进入操作界面
     */
    public static void showHome(Activity activity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(activity, WorkActivity.class);
        activity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(activity);
        }
    }

    /**
     * 进入红外扫描界面
     */
    public static void showScanning(Activity activity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(activity, InfraredScanningActivity.class);
        activity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(activity);
        }
    }

    /**
     * 进入工序界面
     */
    public static void showProcess(Activity activity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(activity, ProcessActivity.class);
        activity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(activity);
        }
    }

    /**
     * 查询界面
     */
    public static void showSearchCrop(Activity mActivity, boolean isFinishThis) {
        // The cast on the next line throws ClassCastException unless the caller is a HomeActivity;
        // because the fragment starts the activity, the result with request code 1 goes to that
        // fragment's onActivityResult, not the activity's.
        Intent intent = new Intent(mActivity, SearchCropActivity.class);
        ((HomeActivity) mActivity).getHomeContentFragment().startActivityForResult(intent, 1);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

    /**
     * 设置界面
     */
    public static void showSetActivity(Activity activity, boolean isFinishThis) {

        Intent intent = new Intent(activity, SetActivity.class);
        activity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(activity);
        }
    }

    /**
     * 退出
     */
    public static void exitBy2Click(Activity activity) {
        // A first press only arms the flag and shows a hint; a second press while it is still
        // armed exits the app. Example: a press at 0 s and another at 1.5 s exits, but a second
        // press at 2.5 s comes after the reset and just shows the hint again.
        if (!isExit) {
            isExit = true;
            ToastUtil.showShortTime(activity, "再按一次退出程序");
            // A new Timer is made for each arming press, and its background thread runs the reset
            // after 2000 ms.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 2000);// 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            // Reached only when isExit is still true, meaning the previous press was under two
            // seconds ago.
            AppManager.getAppManager().AppExit(activity);
        }
    }

    /**
     * Shared by every call to exitBy2Click; it starts false, is set on the calling thread and
     * cleared on the Timer's thread.
     */
    private static Boolean isExit = false;
    /**
     * 是否退出APP提示框
     */
    public static void onExitHomeActivity(final Activity activity, String msg) {
        // Shows a dialog titled with msg; only the confirm button exits the app through
        // AppManager, and the back button's empty listener just lets the dialog close.
        new AlertDialog.Builder(activity)
                .setTitle(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AppManager.getAppManager().AppExit(activity);

                    }
                })
                .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    /**
     * 操作记录
     */
    public static void showHistory(Activity mActivity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(mActivity, HistoryActivity.class);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

    /**
     * 控制第一级界面
     */
    public static void showControlFirst(Activity mActivity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(mActivity, ControlFirstActivity.class);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

    /**
     * 控制第二级界面
     */
    public static void showControlSecond(Activity mActivity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(mActivity, ControlSecondActivity.class);
        // If a ControlSecondActivity is already in the task, the activities above it are cleared
        // and that instance is brought forward, so the stack holds no duplicate.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

    /**
     * 进入控制界面
     */
    public static void showControlDetail(Activity mActivity, boolean isFinishThis, Bundle bundle) {
        Intent intent = new Intent().setClass(mActivity, ControlSecondDetailActivity.class);
        // Same clear-top reuse as the second-level screen, so repeated visits to the detail view
        // do not stack copies.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Everything in the caller's bundle is copied into the intent as extras for the detail
        // screen; unlike showTreeDialogActivity, the bundle is not checked for null here.
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

    /**
     * 树形结构，可用于选择树的选择
     */
    public static void showTreeDialogActivity(Activity mActivity, boolean isFinishThis, Bundle bundle) {
        Intent intent = new Intent().setClass(mActivity, TreeDialogActivity.class);
        // A null bundle is allowed here; the tree dialog is then started with no extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

    /**
     * 绑定溯源码
     */
    public static void showBound(Activity mActivity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(mActivity, BoundActivity.class);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

    /**
     * 绑定溯源码列表
     */
    public static void showBoundList(Activity mActivity, boolean isFinishThis, int selectedPosition) {
        Intent intent = new Intent().setClass(mActivity, BoundListActivity.class);
        // The chosen index travels as an int extra under the key "selectedPosition".
        intent.putExtra("selectedPosition", selectedPosition);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

    /**
     * 发票信息
     */
    public static void showReceipt(Activity mActivity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(mActivity, ReceiptActivity.class);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }


    /**
     * 生成二维码
     */
    public static void showQrcode(Activity mActivity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(mActivity, QrcodeActivity.class);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }


    /**
     * 关于
     */
    public static void showAbout(Activity mActivity, boolean isFinishThis) {
        Intent intent = new Intent().setClass(mActivity, AboutUsActivity.class);
        mActivity.startActivity(intent);
        if (isFinishThis) {
            AppManager.getAppManager().finishActivity(mActivity);
        }
    }

}
