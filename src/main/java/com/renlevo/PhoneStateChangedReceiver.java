package com.renlevo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import org.linphone.core.Log;

public class PhoneStateChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		if (TelephonyManager.EXTRA_STATE_RINGING.equals(state) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ) {
			LinphoneManager.setGsmIdle(false);

			if (!LinphoneManager.isInstanciated()) {
				Log.i("GSM call state changed but manager not instantiated");
			} else {
				//如果我们拿到 manager 实例，我们用暂停呼叫让其暂停通过
				LinphoneManager.getLc().pauseAllCalls();
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)){
			LinphoneManager.setGsmIdle(true);
		}
	}
}
