/*
 * Keeps one process-wide instance created on first createAndStart and dropped by destroy. The
 * core's network reachability follows the active connection. A separate static flag records
 * whether the phone's own line is idle.
 */
package com.renlevo;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renlevo.ui.AddressText;

import org.linphone.core.LinphoneCore;

/**
 * Holds the VoIP core. Calls are placed as server call-backs, so an outgoing call opens InCallActivity2.
 */
public class LinphoneManager {
	private static LinphoneManager instance;
	private static boolean sGsmIdle = true;
	private LinphoneCore mLc;

	private LinphoneManager(Context c) {
		mLc = new LinphoneCore();
		// Sets the core's starting reachability from the current network; passing false means only
		// the active network's state decides.
		connectivityChanged((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE), false);
	}

	/**
	 * Later calls return the existing instance and ignore their context.
	 */
	public static synchronized LinphoneManager createAndStart(Context c) {
		if (instance == null) {
			instance = new LinphoneManager(c);
		}
		return instance;
	}

	public static synchronized void destroy() {
		instance = null;
	}

	public static synchronized boolean isInstanciated() {
		return instance != null;
	}

	public static synchronized LinphoneManager getInstance() {
		if (instance == null) {
			// Thrown when nothing has created the manager yet or after destroy, which also makes
			// getLc throw.
			throw new RuntimeException("Linphone Manager should be created before accessed");
		}
		return instance;
	}

	public static synchronized LinphoneCore getLc() {
		return getInstance().mLc;
	}

	public static synchronized void setGsmIdle(boolean gsmIdle) {
		sGsmIdle = gsmIdle;
	}

	public static synchronized boolean isGsmIdle() {
		return sGsmIdle;
	}

	public void connectivityChanged(ConnectivityManager cm, boolean noConnectivity) {
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Reachable only when not told otherwise and the active network exists and is connected;
		// no active network counts as unreachable.
		mLc.setNetworkReachable(!noConnectivity && info != null && info.isConnected());
	}

	public void newOutgoingCall(AddressText address) {
		Context c = address.getContext();
		// The core is not used: the typed text goes to InCallActivity2 as the "phone" extra.
		c.startActivity(new Intent(c, InCallActivity2.class).putExtra("phone", address.getText().toString()));
	}
}
