/*
 * Stand-in for the Linphone VoIP engine's call: what the core's pause and transfer need.
 */
package org.linphone.core;

public interface LinphoneCall {
	void pause();

	boolean isPaused();

	void transfer(String referTo);
}
