package com.newland.iot.fiotje;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
