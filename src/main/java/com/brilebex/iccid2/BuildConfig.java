package com.brilebex.iccid2;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
