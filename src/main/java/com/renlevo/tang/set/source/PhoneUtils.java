/*
 * Reaches TelephonyManager's hidden getITelephony method through reflection and returns its
 * ITelephony.
 */
package com.renlevo.tang.set.source;

import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;

public class PhoneUtils {

	// TelephonyManager 的隐藏方法 getITelephony, 失败时返回 null
	public static ITelephony getITelephony(TelephonyManager telMgr) {
		// Any failure, such as a missing method or refused access, is printed and turned into
		// null, so callers must check for null.
		try {
			Method method = TelephonyManager.class.getDeclaredMethod("getITelephony");
			method.setAccessible(true);
			return (ITelephony) method.invoke(telMgr);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
