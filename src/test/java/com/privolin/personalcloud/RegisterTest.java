/*
 * Drives registration end to end under Robolectric. The login screen opens the register screen, a
 * filled form registers a fresh address, and the app goes back to the login screen, which signs in
 * by itself and starts the event list. That list must hold the demo events the service gives every
 * new user. The second test checks the ok/wrong mark on each field and that incomplete or
 * mismatched forms start nothing and show no toast. It also checks that an address already on the
 * server gets the service's error toast. Each screen is built from the intent the previous one
 * started, taken through next, so the steps must run in this order.
 */
package com.privolin.personalcloud;

import static com.privolin.personalcloud.AppTestHelper.newEmail;
import static com.privolin.personalcloud.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.privolin.personalcloud.models.Model_Aggregate;
import com.privolin.personalcloud.models.Model_Event;

/** Registering (RegisterActivity) through to the new user's list of demo events. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	/**
	 * Runs once before the first test, because every test here reaches the service through the
	 * activities and the ports must already answer.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/**
	 * The marks are read right after this call, so the screen updates them as each text is set,
	 * with no click needed.
	 */
	private static void fill(Activity activity, String name, String surname, String email, String password, String repeated) {
		((EditText) activity.findViewById(R.id.editText_name)).setText(name);
		((EditText) activity.findViewById(R.id.editText_surname)).setText(surname);
		((EditText) activity.findViewById(R.id.editText_email)).setText(email);
		((EditText) activity.findViewById(R.id.editText_password)).setText(password);
		((EditText) activity.findViewById(R.id.editText_rpassword)).setText(repeated);
	}

	/** The resource of the mark (ic_ok or ic_wrong) the field shows at its end. */
	private static int mark(Activity activity, int field) {
		// Index 2 of getCompoundDrawables is the end drawable. The shadow reports which resource
		// it was created from, so tests compare R.drawable ids instead of bitmaps.
		return shadowOf(((EditText) activity.findViewById(field)).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	/**
	 * Polls with peek, which leaves the intent queued, then pops it with getNextStartedActivity
	 * and checks its target class. A wrong screen fails here instead of later.
	 */
	private static Intent next(Activity activity, Class<?> expected) throws InterruptedException {
		waitFor(expected.getSimpleName(), () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void registeringSignsInAndListsTheDemoEvents() throws Exception {
		// With the terms already accepted, the launcher shows no terms dialog, so the register
		// button can be clicked at once.
		RuntimeEnvironment.getApplication().getSharedPreferences("meta", Context.MODE_PRIVATE).edit().putBoolean("tos", true).commit();
		Activity login = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		login.findViewById(R.id.buttonRegister).performClick();
		// Building from the captured intent gives RegisterActivity whatever the login screen put
		// in it.
		Activity register = Robolectric.buildActivity(RegisterActivity.class, next(login, RegisterActivity.class)).setup().get();
		String email = newEmail();
		fill(register, "Nina", "Verdi", email, "nina1234", "nina1234");
		register.findViewById(R.id.button_register).performClick();
		// The register screen must start the login screen and finish. The new login screen then
		// signs in with the credentials just saved, which is why it starts the list awaited below.
		Activity again = Robolectric.buildActivity(M3LoginActivity.class, next(register, M3LoginActivity.class)).setup().get();
		assertTrue(register.isFinishing());
		// The password is stored in the form AppTestHelper.saved produces, not as typed.
		assertEquals(AppTestHelper.saved("nina1234"), register.getSharedPreferences("meta", Context.MODE_PRIVATE).getString("password", null));
		ExpandableListActivity list = Robolectric.buildActivity(PersonalCloudListActivity.class,
				next(again, PersonalCloudListActivity.class)).setup().get();
		// The adapter is set only after the events arrive, so its presence marks the end of the
		// load.
		waitFor("the demo events", () -> list.getExpandableListView().getExpandableListAdapter() != null);
		ExpandableListAdapter events = list.getExpandableListView().getExpandableListAdapter();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < events.getGroupCount(); i++) {
			Model_Event event = (Model_Event) events.getGroup(i);
			List<String> files = new ArrayList<String>();
			for (Model_Aggregate file : event.getAggregates())
				files.add(file.name);
			// Sorting the files and then the entries makes the check independent of the order the
			// service returns them in. Each entry is the description followed by its sorted file
			// names, e.g. "…, [guide.pdf, sunset.png]".
			files.sort(null);
			shown.add(event.description + files);
		}
		shown.sort(null);
		assertEquals(Arrays.asList("Data: Sales, [sales.csv]", "Welcome: Holidays, [guide.pdf, sunset.png]"), shown);
	}

	@Test
	public void fieldRulesAndTakenEmail() throws Exception {
		// Built with no intent, as when the register screen is opened directly.
		Activity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A click on the empty form, which must start nothing; the assertion after the fixed wait
		// covers it.
		register.findViewById(R.id.button_register).performClick();
		fill(register, "R2", "Verdi", "nina@example", "nina1234", "nina1235");
		// Marks in the order of fields. The name containing a digit, the address without a dotted
		// domain and the differing repeated password are wrong; the surname and the password are
		// ok.
		int[] marks = { R.drawable.ic_wrong, R.drawable.ic_ok, R.drawable.ic_wrong, R.drawable.ic_ok, R.drawable.ic_wrong };
		int[] fields = { R.id.editText_name, R.id.editText_surname, R.id.editText_email, R.id.editText_password, R.id.editText_rpassword };
		for (int i = 0; i < fields.length; i++)
			assertEquals(marks[i], mark(register, fields[i]));

		// All fields valid but the two passwords differ, so this click must not register.
		fill(register, "Nina", "Verdi", newEmail(), "nina1234", "nina1235");
		register.findViewById(R.id.button_register).performClick();
		fill(register, "Nina", "Verdi", newEmail(), "nina1234", "nina1234");
		((EditText) register.findViewById(R.id.editText_password)).setText("nina4321"); // empties the repeated password
		register.findViewById(R.id.button_register).performClick();
		// When nothing should happen there is no event to wait for, so it waits a fixed 1.5 s for
		// any late answer before asserting no screen and no toast.
		long end = System.currentTimeMillis() + 1500;
		waitFor("a while", () -> System.currentTimeMillis() > end);
		assertNull("registered with empty fields, passwords that differ or no repeated password", shadowOf(register).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		// This address already exists on the server (the account SignInTest signs in with), so the
		// service refuses and only the toast appears.
		fill(register, "Nina", "Verdi", "anna@example.com", "nina1234", "nina1234");
		register.findViewById(R.id.button_register).performClick();
		waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Registration failed: this e-mail is already registered.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(register).getNextStartedActivity());
	}
}
