/*
 * Tests the launcher: the terms dialog on first start, signing in with a known account, the field
 * marks, rejected and failed sign-ins, and the no-network alert on both the login and register
 * screens. Acceptance of the terms is kept as the "tos" boolean in the "meta" preferences, which
 * each test either leaves unset or presets before building M3LoginActivity. A successful sign-in
 * writes the address, the saved password and the user code there, starts PersonalCloudListActivity
 * and finishes the login screen. Dialogs are reached through the latest dialog the shadows
 * recorded, so each check has to follow the action that opened it.
 */
package com.privolin.personalcloud;

import static com.privolin.personalcloud.AppTestHelper.newEmail;
import static com.privolin.personalcloud.AppTestHelper.newUser;
import static com.privolin.personalcloud.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.privolin.utils.globalInfo;

/** The launcher's terms dialog, the no-network alert and signing in (MainFragment). */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	/**
	 * Runs once before the first test, so the sign-ins below have a service to answer them.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/**
	 * The file that holds the terms flag and the signed-in credentials. Tests read it to see what
	 * sign-in saved, or write it to skip the terms dialog.
	 */
	private static SharedPreferences meta() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("meta", Context.MODE_PRIVATE);
	}

	/**
	 * Setting the text is enough to update the marks that mark reads.
	 */
	private static void type(Activity activity, String email, String password) {
		((EditText) activity.findViewById(R.id.usernameInput)).setText(email);
		((EditText) activity.findViewById(R.id.passwordInput)).setText(password);
	}

	/** The resource of the mark (ic_ok or ic_wrong) the field shows at its end. */
	private static int mark(Activity activity, int field) {
		// Index 2 of getCompoundDrawables is the end drawable, and the shadow gives the resource
		// it was created from.
		return shadowOf(((EditText) activity.findViewById(field)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	@Test
	public void signingInOpensTheUsersList() throws Exception {
		// Resets the application's file types first, so the getFiletypes check below reflects what
		// this sign-in loaded.
		UILApplication.setFiletypes(null);
		Activity login = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		// No "tos" flag is set in this test, so building the launcher shows the terms dialog, and
		// it is the latest dialog.
		Dialog terms = ShadowDialog.getLatestDialog();
		// Accepting stores "tos" as true and closes the dialog, as the next two lines assert.
		terms.findViewById(R.id.yes).performClick();
		assertTrue(meta().getBoolean("tos", false));
		assertFalse(terms.isShowing());

		type(login, "anna@example.com", "anna1234");
		login.findViewById(R.id.buttonLogin).performClick();
		// Peek leaves the intent queued, so getNextStartedActivity can still take it after the
		// wait.
		waitFor("the list", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(PersonalCloudListActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("anna@example.com", meta().getString("email", null));
		assertEquals(AppTestHelper.saved("anna1234"), meta().getString("password", null));
		// The user code is the one the service returned for this account; the list screen reads it
		// back through globalInfo below.
		assertEquals("ann20140100100000", meta().getString("username", null));
		// The file types loaded at sign-in map the extension "png" to "pn", the same code newEvent
		// in TagsSharingSearchTest gives PNG files.
		assertEquals("pn", ((UILApplication) login.getApplication()).getFiletypes("png"));

		Activity list = Robolectric.buildActivity(PersonalCloudListActivity.class, next).setup().get();
		assertEquals("Anna", ((TextView) list.findViewById(R.id.userName)).getText().toString());
		assertEquals("ann20140100100000", globalInfo.getUsername(list));
	}

	@Test
	public void fieldRulesAndWrongPassword() throws Exception {
		String email = newEmail();
		// The account exists on the server, but its password contains a space. The client marks
		// that wrong and must not send it, so the refusal comes from the screen, not the service.
		newUser(email, "two words");
		meta().edit().putBoolean("tos", true).commit();
		Activity login = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		// An address without a dotted domain is marked wrong, while this password is marked ok.
		type(login, "anna@example", "anna1234");
		assertEquals(R.drawable.ic_wrong, mark(login, R.id.usernameInput));
		assertEquals(R.drawable.ic_ok, mark(login, R.id.passwordInput));
		type(login, email, "two words");
		assertEquals(R.drawable.ic_ok, mark(login, R.id.usernameInput));
		assertEquals(R.drawable.ic_wrong, mark(login, R.id.passwordInput));
		login.findViewById(R.id.buttonLogin).performClick();
		// Nothing should start, so it waits a fixed 1.5 s for any late answer before asserting.
		long end = System.currentTimeMillis() + 1500;
		waitFor("a while", () -> System.currentTimeMillis() > end);
		assertNull("signed in with a password that breaks the rule", shadowOf(login).getNextStartedActivity());

		// A known address with a wrong password: the service refuses and the toast appears. No
		// screen starts and "email" stays unset, because credentials are saved only after a
		// successful sign-in.
		type(login, "anna@example.com", "anna12345");
		login.findViewById(R.id.buttonLogin).performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("email o password errati!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(meta().getString("email", null));

		// The click resends the last typed credentials while the network fails. The finally block
		// turns the network back on even if the wait times out, so later tests are not left
		// offline.
		AppTestHelper.networkDown(true);
		try {
			login.findViewById(R.id.buttonLogin).performClick();
			waitFor("the error", () -> login.getString(R.string.view_login_pwrec_err_toast).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			AppTestHelper.networkDown(false);
		}
	}

	@Test
	public void termsRefusedCloseTheAppAndThePolicyReopensThem() {
		// With no flag set the terms dialog shows. Refusing finishes the launcher and leaves "tos"
		// false.
		Activity refused = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
		assertTrue(refused.isFinishing());
		assertFalse(meta().getBoolean("tos", false));

		// Refusing stored nothing, so a second launcher shows the terms again.
		Activity login = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		Dialog terms = ShadowDialog.getLatestDialog();
		assertTrue(terms.isShowing());
		terms.findViewById(R.id.yes).performClick();
		// The policy link reopens the same dialog for reading only: the refuse button is
		// relabelled to close, accept is hidden, and closing it does not finish the screen.
		login.findViewById(R.id.policy).performClick();
		assertTrue(terms.isShowing());
		assertEquals(login.getString(R.string.close), ((Button) terms.findViewById(R.id.no)).getText().toString());
		assertEquals(View.INVISIBLE, terms.findViewById(R.id.yes).getVisibility());
		terms.findViewById(R.id.no).performClick();
		assertFalse(terms.isShowing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void noNetworkAlertsAndFinishes() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the screens see no connection when they start.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		meta().edit().putBoolean("tos", true).commit();
		// Both screens run the same check. The terms are preset, so the only dialog is the
		// connection alert.
		for (Class<? extends Activity> screen : Arrays.asList(M3LoginActivity.class, RegisterActivity.class)) {
			Activity activity = Robolectric.buildActivity(screen).setup().get();
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(R.string.view_login_connection_error), shadowOf(alert).getMessage().toString());
			// The negative button ends the screen. idle runs the work it queued on the main looper
			// before isFinishing is read.
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(activity.isFinishing());
		}
	}
}
