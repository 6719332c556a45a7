/*
 * Checks that getTime measures the gap between local and server time and stores it both in the
 * "meta" preferences and in globalInfo.deltaTime. It also checks that the stored gap is kept when
 * the time request gets no answer. The stub server starts once for the class. Each test then
 * blocks on the task's result before reading either store.
 */
package app.privolin.david.asyncWS;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolin.personalcloud.AppTestHelper;
import com.privolin.personalcloud.StubServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.privolin.utils.globalInfo;

@RunWith(RobolectricTestRunner.class)
public class getTimeTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@After
	public void reset() {
		// deltaTime is a static field, so it is reset here or the value one test set would carry
		// into the next.
		globalInfo.deltaTime = 0L;
	}

	private static SharedPreferences meta() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("meta", Context.MODE_PRIVATE);
	}

	@Test
	public void storesLocalMinusServerTime() throws Exception {
		// The local time is 60 s behind the real clock while the server reports about now, so
		// local minus server gives about -60000 ms. The 5000 ms margin absorbs the round trip.
		long local = System.currentTimeMillis() - 60000;
		// get waits up to 20 seconds for the background task, so the preferences are read only
		// after the task has written them.
		new getTime().execute(RuntimeEnvironment.getApplication(), local).get(20, TimeUnit.SECONDS);
		long delta = meta().getLong("deltatime", 0);
		assertTrue("delta " + delta, Math.abs(delta + 60000) < 5000);
		assertEquals(delta, (long) globalInfo.deltaTime);
		// Passing the same -60000 delta to getSyncTime should give back a millisecond time within
		// 5 s of local.
		assertTrue(Math.abs(Long.parseLong(new getTime().getSyncTime(-60000L)) - local) < 5000);
	}

	@Test
	public void anUnreadableAnswerKeepsTheCachedDelta() throws Exception {
		// Seeds a cached delta of 500 so the test can show that a failed request leaves it in
		// place.
		meta().edit().putLong("deltatime", 500).commit();
		AppTestHelper.networkDown(true); // the time server gives no answer
		try {
			new getTime().execute(RuntimeEnvironment.getApplication(), 10000L).get(20, TimeUnit.SECONDS);
		} finally {
			AppTestHelper.networkDown(false);
		}
		assertEquals(500, meta().getLong("deltatime", 0));
		// The reset after each test set deltaTime to 0, so 500 here means the task loaded the
		// cached value into memory.
		assertEquals(500L, (long) globalInfo.deltaTime);
	}
}
