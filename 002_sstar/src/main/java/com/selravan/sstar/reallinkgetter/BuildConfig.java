package com.selravan.sstar.reallinkgetter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
