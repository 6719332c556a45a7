// Stand-in for Facebook SDK 3's com.facebook.widget.LoginButton, written from this app's calls only
// (the SDK is not served in a version with them). A plain Button: a tap opens no session.
package com.facebook.widget;

import java.util.List;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {

	public LoginButton(Context context) {
		super(context);
	}

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFragment(Fragment fragment) {
	}

	public void setReadPermissions(List<String> permissions) {
	}
}
