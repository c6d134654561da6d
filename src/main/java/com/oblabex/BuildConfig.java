package com.oblabex;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
