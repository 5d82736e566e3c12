package com.norridor.fvhd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
