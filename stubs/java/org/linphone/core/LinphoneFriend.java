/*
 * Stand-in for the Linphone VoIP engine's friend (a buddy with presence): its address and status.
 */
package org.linphone.core;

public interface LinphoneFriend {
	String getAddress();

	OnlineStatus getStatus();
}
