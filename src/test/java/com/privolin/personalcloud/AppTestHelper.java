package com.privolin.personalcloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import app.privolin.david.asyncWS.connection;
import app.privolin.david.datawrapper.Controller_Codenames_Generator;
import app.privolin.utils.globalInfo;
import app.privolin.utils.security;

/** Shared steps of the tests: waiting for the app's network answers, and users on the stand-in web service. */
public final class AppTestHelper {

	/** Runs the paused main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/** With true, every HTTPS request fails as with the network down (a proxy that is not there); false ends that. */
	public static void networkDown(boolean down) {
		if (down) {
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", "1");
		} else {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
		}
	}

	/** Registers a new user (a new e-mail each call) on the stand-in web service; returns its code. */
	public static String newUser(String email, String password) throws Exception {
		StubServer.start();
		String code = new Controller_Codenames_Generator().generateEndUserCode();
		Bundle params = new Bundle();
		params.putString("EnduserCode", code);
		params.putString("Firstname", "Test");
		params.putString("LastName_Company", "User");
		params.putString("email", email);
		params.putString("Password", saved(password));
		String answer = new connection().openUrl(UILApplication.register, "test", params);
		if (!answer.trim().equals("true"))
			throw new AssertionError("registration refused: " + answer);
		return code;
	}

	/** The salted hash of a password: what the app sends and saves in place of the password. */
	public static String saved(String password) {
		return new security().sha256(globalInfo.getPASSWORD_PROTECTOR() + password);
	}

	/** A new e-mail address for each call. */
	public static String newEmail() {
		return "user" + System.nanoTime() + "@example.com";
	}

	/** Stores a signed-in user as MainFragment does after login.php answers. */
	public static void signedIn(String email, String password, String code) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("meta", Context.MODE_PRIVATE).edit().putString("email", email)
				.putString("password", saved(password)).putString("username", code).putBoolean("tos", true).commit();
		globalInfo.setUsername(code);
		globalInfo.name = "Test";
	}
}
