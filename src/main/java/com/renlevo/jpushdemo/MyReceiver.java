package com.renlevo.jpushdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.renlevo.tang.db.MSG;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Push messages: one whose extras name a sender phone is a chat message and marks that phone unread in
 * misschat; any other is an announcement shown in the dialer.
 */
public class MyReceiver extends BroadcastReceiver {
	public static List<String> misschat = new ArrayList<String>();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		String phone = "";
		String extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		if (extra != null) {
			try {
				phone = new JSONObject(extra).optString("phone");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!"".equals(phone)) {
			if (!misschat.contains(phone)) {
				misschat.add(phone);
			}
		} else {
			MSG.getInstance().add(intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
		}
	}
}
