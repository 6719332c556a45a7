// Stand-in for Facebook SDK 3's com.facebook.Session, written from this app's calls only
// (the SDK is not served in a version with them). A sign-in service: no session ever opens.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static Session active;

	private SessionState state = SessionState.CREATED;
	final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return active;
	}

	public static void setActiveSession(Session session) {
		active = session;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public void closeAndClearTokenInformation() {
		state = SessionState.CLOSED;
		for (StatusCallback c : new ArrayList<StatusCallback>(callbacks))
			c.call(this, state, null);
	}
}
