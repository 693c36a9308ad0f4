package com.fenvelia.cabsoon.passenger;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
