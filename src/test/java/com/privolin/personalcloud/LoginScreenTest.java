/*
 * Starts the stub server once for the class, then launches the sign-in activity with no stored
 * user. It checks that the email and password fields exist and are shown.
 */
package com.privolin.personalcloud;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	/**
	 * The stub server must be running before the activity is built, since the screen may contact
	 * it at startup.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void launcherShowsTheSignInFields() {
		M3LoginActivity activity = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		EditText email = activity.findViewById(R.id.usernameInput);
		EditText password = activity.findViewById(R.id.passwordInput);
		assertNotNull(email);
		assertNotNull(password);
		assertTrue(email.isShown() && password.isShown());
	}
}
