/*
 * Starts the JPush service with the application context of the given activity.
 */
package com.renlevo.compatibility;

import android.app.Activity;

import cn.jpush.android.api.JPushInterface;

public class Compatibility {
	public static void initPushNotificationService(Activity activity) {
		JPushInterface.init(activity.getApplicationContext());
	}
}
