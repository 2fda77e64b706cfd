/*
 * Stand-in for the Linphone VoIP engine's presence states of a friend.
 */
package org.linphone.core;

public enum OnlineStatus {
	Online, Busy, DoNotDisturb, Away, BeRightBack, Offline
}
