// Stand-in for Facebook SDK 3's com.facebook.model.GraphUser, written from this app's calls only
// (the SDK is not served in a version with them). Nothing ever makes one: no sign-in succeeds.
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getFirstName();

	String getLastName();

	Object getProperty(String propertyName);
}
