// Stand-in for Facebook SDK 3's com.facebook.SessionState, written from this app's calls only
// (the SDK is not served in a version with them). No session ever opens, so there is no opened state.
package com.facebook;

public enum SessionState {
	CREATED, CLOSED;

	public boolean isOpened() {
		return false;
	}

	public boolean isClosed() {
		return this == CLOSED;
	}
}
