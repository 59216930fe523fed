package com.renvifen.dice;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
