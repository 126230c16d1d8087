package de.ixtenor.singlecheck;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
