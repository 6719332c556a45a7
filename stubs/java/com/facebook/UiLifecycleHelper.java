// Stand-in for Facebook SDK 3's com.facebook.UiLifecycleHelper, written from this app's calls only
// (the SDK is not served in a version with them). It keeps an active, never opened Session (a new one
// in place of a closed one) and tells the callback of its changes while the screen is resumed; no
// sign-in result ever comes back.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

	private final Activity activity;
	private final Session.StatusCallback callback;

	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void onCreate(Bundle savedInstanceState) {
		if (Session.getActiveSession() == null || Session.getActiveSession().isClosed())
			Session.setActiveSession(new Session(activity));
	}

	public void onResume() {
		Session session = Session.getActiveSession();
		if (session != null && callback != null && !session.callbacks.contains(callback))
			session.callbacks.add(callback);
	}

	public void onPause() {
		Session session = Session.getActiveSession();
		if (session != null)
			session.callbacks.remove(callback);
	}

	public void onDestroy() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
