package com.mm.android.gzyd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
