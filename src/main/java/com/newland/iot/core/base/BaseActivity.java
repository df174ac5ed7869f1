package com.newland.iot.core.base;

import android.support.v4.app.FragmentActivity;

/**
 * activity基类
 *
 */
public class BaseActivity extends FragmentActivity {
}
