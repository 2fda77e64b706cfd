/*
 * Stand-in for the JPush push service's client API: whether the push service runs for this app
 * (kept in the app's SharedPreferences file "jpush_stand_in"), and the names of the broadcast the
 * service sends with a pushed message and of its extras.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String KEY_STOPPED = "stopped";

	public static void init(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
	}

	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
	}

	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_STOPPED, false);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("jpush_stand_in", Context.MODE_PRIVATE);
	}
}
