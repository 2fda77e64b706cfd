/*
 * Stand-in for the Linphone VoIP engine's core API: the network state, the registered account,
 * the calls and the friends the core holds. This app places calls as server call-backs, so the
 * core never carries a SIP call here and its lists stay empty.
 */
package org.linphone.core;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
	private boolean networkReachable;
	private String username, password, domain;
	private final List<LinphoneCall> calls = new ArrayList<LinphoneCall>();
	private final List<LinphoneFriend> friends = new ArrayList<LinphoneFriend>();

	public void setNetworkReachable(boolean reachable) {
		networkReachable = reachable;
	}

	public boolean isNetworkReachable() {
		return networkReachable;
	}

	// One account at a time: a second call replaces the first.
	public void addAuthInfo(String username, String password, String domain) {
		this.username = username;
		this.password = password;
		this.domain = domain;
	}

	public void pauseAllCalls() {
		for (LinphoneCall call : calls) {
			call.pause();
		}
	}

	public int getCallsNb() {
		return calls.size();
	}

	// The first call that is not paused, or null.
	public LinphoneCall getCurrentCall() {
		for (LinphoneCall call : calls) {
			if (!call.isPaused()) {
				return call;
			}
		}
		return null;
	}

	// The call is handed on to the address and leaves this core.
	public void transferCall(LinphoneCall call, String referTo) {
		call.transfer(referTo);
		calls.remove(call);
	}

	public LinphoneFriend findFriendByAddress(String address) {
		for (LinphoneFriend friend : friends) {
			if (friend.getAddress().equals(address)) {
				return friend;
			}
		}
		return null;
	}
}
