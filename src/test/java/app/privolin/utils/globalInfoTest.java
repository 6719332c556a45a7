/*
 * Tests the static helpers of globalInfo. createVolleyParams is tested on the shifted timestamp,
 * its key and the user code. The cached username and the device id derived from it are tested, as
 * are dateDifference and today. The username is cached in a static, and getUsername reads the
 * "meta" preferences only while it is null or "NA". The reset therefore sets it back to "NA" after
 * each test.
 */
package app.privolin.utils;

import static org.junit.Assert.*;

import android.content.Context;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class globalInfoTest {

	/**
	 * Writes the code as the stored username and returns the application context for the helpers
	 * to read.
	 */
	private static Context user(String code) {
		Context context = RuntimeEnvironment.getApplication();
		context.getSharedPreferences("meta", Context.MODE_PRIVATE).edit().putString("username", code).commit();
		return context;
	}

	@After
	public void reset() {
		globalInfo.deltaTime = 0L;
		globalInfo.setUsername("NA");
	}

	@Test
	public void volleyParamsCarryTheShiftedTimestampItsKeyAndTheStoredUser() {
		Context context = user("abc1");
		// "NA" counts as unset, so the parameters take the user from the preferences.
		globalInfo.setUsername("NA");
		globalInfo.deltaTime = 30L;
		// deltaTime is added to the time in seconds. The bounds are taken before and after the
		// call, so the timestamp must fall between them.
		long before = System.currentTimeMillis() / 1000 + 30;
		Map<String, String> params = globalInfo.createVolleyParams(context);
		long timestamp = Long.parseLong(params.get("timestamp"));
		assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis() / 1000 + 30);
		// The key is security().coding of the same timestamp text that is sent.
		assertEquals(new security().coding(params.get("timestamp")), params.get("key"));
		// The user code is sent under four keys.
		assertEquals("abc1 abc1 abc1 abc1", params.get("Entitycode") + " " + params.get("EntityCode") + " " + params.get("entitycode")
				+ " " + params.get("entity"));
	}

	@Test
	public void usernameIsReadFromMetaOnlyWhileUnsetAndDeviceIdIsCut() {
		String code = "abcdefghijklmnopqrstuvwxyz";
		Context context = user(code);
		// null also counts as unset, so the first read comes from the preferences.
		globalInfo.setUsername(null);
		assertEquals(code, globalInfo.getUsername(context));
		// The device id is the username cut to its first 20 characters.
		assertEquals(code.substring(0, 20), globalInfo.getDeviceId(context));
		user("other");
		// Once read, the username is cached, so a later change in the preferences is not seen.
		assertEquals(code, globalInfo.getUsername(context));
		globalInfo.setUsername("NA");
		// Setting "NA" clears the cache, and the next read picks up the new stored name.
		assertEquals("other", globalInfo.getUsername(context));
		// A name shorter than 20 characters is returned whole.
		assertEquals("other", globalInfo.getDeviceId(context));
	}

	@Test
	public void dateDifferenceInHoursOrDaysAndMinusOneOnBadInput() {
		// The two times are 2 days and 1.5 hours apart, so hours give 49, truncated.
		assertEquals(49L, (long) globalInfo.dateDifference("2014-01-01 10:00:00", "2014-01-03 11:30:00", true));
		// The same two times in whole days give 2.
		assertEquals(2L, (long) globalInfo.dateDifference("2014-01-01 10:00:00", "2014-01-03 11:30:00", false));
		// An unparseable date gives -1 rather than an exception.
		assertEquals(-1L, (long) globalInfo.dateDifference("yesterday", "2014-01-03 11:30:00", true));
		String today = globalInfo.today();
		assertTrue(today, today.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Two calls made back to back are less than an hour apart, so the difference in hours is
		// 0.
		assertEquals(0L, (long) globalInfo.dateDifference(today, globalInfo.today(), true));
	}
}
