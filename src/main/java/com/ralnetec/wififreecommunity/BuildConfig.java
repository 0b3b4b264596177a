package com.ralnetec.wififreecommunity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
