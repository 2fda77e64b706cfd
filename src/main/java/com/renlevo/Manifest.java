package com.renlevo;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.renlevo.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE = "com.renlevo.permission.JPUSH_MESSAGE";
    }
}
