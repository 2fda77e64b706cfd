/*
 * Background service whose lifetime owns the LinphoneManager: creating the service creates the
 * manager, and destroying it drops the manager. It cannot be bound, so it runs only through
 * startService.
 */
package com.renlevo;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class LinphoneService extends Service {
	private static LinphoneService instance;
	private Class<? extends Activity> incomingReceivedActivity = LinphoneActivity.class;

	/**
	 * True only after onCreate has finished both steps and before onDestroy.
	 */
	public static boolean isReady() {
		return instance != null && LinphoneManager.isInstanciated();
	}

	public static LinphoneService instance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LinphoneManager.createAndStart(this);
		instance = this;
	}

	public void setActivityToLaunchOnIncomingReceived(Class<? extends Activity> activity) {
		incomingReceivedActivity = activity;
	}

	@Override
	public void onDestroy() {
		instance = null;
		LinphoneManager.destroy();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
