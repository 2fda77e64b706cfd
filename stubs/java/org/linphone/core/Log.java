/*
 * Stand-in for the Linphone VoIP engine's logger: joins its arguments into one line and writes it
 * to android.util.Log under the tag "Linphone".
 */
package org.linphone.core;

public class Log {
	private static final String TAG = "Linphone";

	public static void i(Object... objects) {
		android.util.Log.i(TAG, join(objects));
	}

	public static void e(Object... objects) {
		android.util.Log.e(TAG, join(objects));
	}

	public static void w(Object... objects) {
		android.util.Log.w(TAG, join(objects));
	}

	public static void d(Object... objects) {
		android.util.Log.d(TAG, join(objects));
	}

	private static String join(Object... objects) {
		StringBuilder sb = new StringBuilder();
		for (Object o : objects) {
			sb.append(o);
		}
		return sb.toString();
	}
}
