package com.privodex.Moldiv;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
