/*
 * Reads the dialled number from the ordered broadcast's result data. A number with the "999"
 * prefix goes on to the system dialler without the prefix. Otherwise, when the
 * pref_show_num_calltype preference is on, the system call is cancelled and the number is handed
 * to LinphoneActivity.
 */
package com.renlevo;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

public class CallReceiver extends BroadcastReceiver
{
	private SharedPreferences share;
	@SuppressLint("CommitPrefEdits")
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String number = getResultData();
		if(number != null) {
			// The prefix is stripped and the call continues, e.g. 9991234 dials 1234.
			if (number.startsWith("999")){	
				setResultData(number.substring(3));
			}else{
				share = PreferenceManager.getDefaultSharedPreferences(context);
				boolean calltype=share.getBoolean(context.getString(R.string.pref_show_num_calltype), false);
				if(calltype){
					Intent phone_intent;
					if (LinphoneActivity.isInstanciated()) {
						phone_intent = new Intent(context, LinphoneActivity.instance().getClass());
					} else {
						phone_intent = new Intent(context, LinphoneActivity.class);
					}
					// A null result cancels the system call; the number is kept in prefs and also
					// passed in the "bundle" extra with start=true.
					setResultData(null);
					SharedPreferences.Editor editor=PreferenceManager.getDefaultSharedPreferences(context).edit();
					editor.putBoolean(context.getString(R.string.pref_call_phone_type), true);
					editor.putString(context.getString(R.string.pref_call_phone_num), number);
					editor.commit();
					// NEW_TASK is required because the activity is started from a receiver
					// context, not from an activity.
					phone_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Bundle bundle=new Bundle();
					bundle.putString("phone", number);
					bundle.putBoolean("start", true);
					phone_intent.putExtra("bundle", bundle);		
					context.startActivity(phone_intent);
				}
			}
		}
	}
}
