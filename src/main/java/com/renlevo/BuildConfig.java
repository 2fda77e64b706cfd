package com.renlevo;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
