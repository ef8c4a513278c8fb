package org.solveza.chess;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
