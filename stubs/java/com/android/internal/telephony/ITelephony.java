/*
 * Stand-in for the phone's hidden telephony interface (what TelephonyManager's hidden
 * getITelephony returns), for the compiler only: Android 15's interface no longer has these two.
 */
package com.android.internal.telephony;

import android.os.RemoteException;

public interface ITelephony {
	void endCall() throws RemoteException;

	void answerRingingCall() throws RemoteException;
}
