package com.ellatro.esign;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
