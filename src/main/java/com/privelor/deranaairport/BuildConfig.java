package com.privelor.deranaairport;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
