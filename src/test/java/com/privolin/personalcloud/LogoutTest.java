/*
 * Checks that both logout items in the list's side menu sign the user out. Each must clear the
 * stored email and password, finish the list and open the sign-in screen, which must then stay put
 * instead of signing in again by itself. A stored signed-in user makes the launcher go straight to
 * the list. After the first logout, the user signs in by hand through the form and logs out with
 * the second item.
 */
package com.privolin.personalcloud;

import static com.privolin.personalcloud.AppTestHelper.newEmail;
import static com.privolin.personalcloud.AppTestHelper.newUser;
import static com.privolin.personalcloud.AppTestHelper.signedIn;
import static com.privolin.personalcloud.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Logging out from the list's side menu. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/**
	 * Waits until the activity has started another one, takes that intent off the shadow's queue
	 * and checks that it targets the expected class.
	 */
	private static Intent next(Activity activity, Class<?> expected) throws InterruptedException {
		waitFor(expected.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Taps the menu item on the list and returns the sign-in screen that comes back. */
	private static Activity logOut(Intent toList, int item) throws InterruptedException {
		Activity list = Robolectric.buildActivity(PersonalCloudListActivity.class, toList).setup().get();
		list.findViewById(item).performClick();
		// The "meta" preferences hold the saved credentials. Both must be gone after the click.
		SharedPreferences meta = list.getSharedPreferences("meta", Context.MODE_PRIVATE);
		assertNull(meta.getString("email", null));
		assertNull(meta.getString("password", null));
		assertTrue(list.isFinishing());
		// The sign-in screen is built from the very intent the list started, so it sees the extras
		// that logout passed.
		Activity login = Robolectric.buildActivity(M3LoginActivity.class, next(list, M3LoginActivity.class)).setup().get();
		// Fixed pause of about 1.5 seconds, which gives any automatic sign-in time to start
		// another activity before the next check.
		long end = System.currentTimeMillis() + 1500;
		waitFor("a while", () -> System.currentTimeMillis() > end);
		assertNull("signed in by itself", shadowOf(login).getNextStartedActivity());
		return login;
	}

	@Test
	public void bothMenuItemsLogOut() throws Exception {
		String email = newEmail();
		// Stores the new user's credentials, so the launcher below moves on to the list without
		// any typing.
		signedIn(email, "pass1234", newUser(email, "pass1234"));
		Activity start = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		Activity login = logOut(next(start, PersonalCloudListActivity.class), R.id.tvlogout);

		((EditText) login.findViewById(R.id.usernameInput)).setText(email);
		((EditText) login.findViewById(R.id.passwordInput)).setText("pass1234");
		// A manual sign-in must also reach the list, so the second menu item is tested from a
		// fresh form sign-in.
		login.findViewById(R.id.buttonLogin).performClick();
		logOut(next(login, PersonalCloudListActivity.class), R.id.tvlogoutsub);
	}
}
