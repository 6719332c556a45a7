// Stand-in for Facebook SDK 3's com.facebook.Response, written from this app's calls only
// (the SDK is not served in a version with them). Every response carries an error.
package com.facebook;

public class Response {

	private final String error;

	Response(String error) {
		this.error = error;
	}

	public String getError() {
		return error;
	}
}
