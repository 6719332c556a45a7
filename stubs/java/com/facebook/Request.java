// Stand-in for Facebook SDK 3's com.facebook.Request, written from this app's calls only
// (the SDK is not served in a version with them). No session is ever open, so every request
// answers on the main thread with an error Response.
package com.facebook;

import com.facebook.model.GraphUser;

import android.os.Handler;
import android.os.Looper;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final GraphUserCallback callback;

	private Request(GraphUserCallback callback) {
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onCompleted(null, new Response("no session is open"));
			}
		});
	}
}
