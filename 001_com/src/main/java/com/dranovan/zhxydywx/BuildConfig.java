package com.dranovan.zhxydywx;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
