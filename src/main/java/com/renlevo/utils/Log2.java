/*
 * Thin wrappers over android.util.Log that turn the message into text with String.valueOf, so a
 * null message logs as "null".
 */
package com.renlevo.utils;

import android.util.Log;

public class Log2 {

	public static void i(String tag, Object msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
