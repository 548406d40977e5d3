package com.belretro.kdialoguemaker;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
