/*
 * Exercises the download queue kept as JSON in shared preferences under "jsonqueue". Jobs added
 * with addJob come back head-first from getAJob with their fields intact. removeJob takes a job at
 * its listed position, or else finds it by name. An empty, empty-array or unparseable stored value
 * yields no job, and a later add starts the queue over.
 */
package com.privolin.personalcloud.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.privolin.personalcloud.models.Model_LocalFile;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Parser_JSONDownloadQueueTest {
	private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("meta", Context.MODE_PRIVATE);
	private final Parser_JSONDownloadQueue queue = new Parser_JSONDownloadQueue();

	@Test
	public void jobsComeOutInOrderAndGoByPositionOrByName() {
		assertTrue(queue.addJob(job("a.txt", 3L), prefs));
		assertTrue(queue.addJob(job("b.pdf", 1L), prefs));
		assertTrue(queue.addJob(job("c.png", 2L), prefs));
		Model_LocalFile head = queue.getAJob(prefs);
		assertEquals("a.txt", head.name);
		assertEquals("ev1", head.eventcode);
		assertEquals("user1a.txt", head.aggregate_name);
		assertEquals(Long.valueOf(3), head.aggregate_size);

		// Lists the stored queue through a separate parser, so the listed copies come from the
		// saved string rather than from this queue object.
		ArrayList<Model_LocalFile> listed = new Parser_JSONDownloadQueue().parseJSONDownload(prefs.getString("jsonqueue", ""));
		assertEquals(3, listed.size());
		assertTrue(queue.removeJob(listed.get(1), prefs)); // at its position
		// After b's removal the queue holds two jobs, so index 2 no longer exists.
		assertTrue(queue.removeJob(listed.get(2), prefs)); // its position is gone: found by name
		// c is gone, so neither its position nor its name matches.
		assertFalse(queue.removeJob(listed.get(2), prefs));
		assertEquals("a.txt", queue.getAJob(prefs).name);
		assertTrue(queue.removeJob(queue.getAJob(prefs), prefs));
		assertNull(queue.getAJob(prefs));
	}

	@Test
	public void anEmptyOrUnreadableQueueHasNoJobAndStartsAgain() {
		assertNull(queue.getAJob(prefs));
		// An empty string parses to null, not to an empty list.
		assertNull(queue.parseJSONDownload(""));
		prefs.edit().putString("jsonqueue", "{\"data\":[]}").commit();
		assertNull(queue.getAJob(prefs));
		assertEquals(0, queue.parseJSONDownload(prefs.getString("jsonqueue", "")).size());
		prefs.edit().putString("jsonqueue", "not json").commit();
		assertNull(queue.getAJob(prefs));
		assertNull(queue.parseJSONDownload("not json"));
		assertFalse(queue.removeJob(job("a.txt", 1L), prefs));
		// Adding over the unreadable value replaces it with a fresh one-job queue.
		assertTrue(queue.addJob(job("a.txt", 1L), prefs));
		assertEquals("a.txt", queue.getAJob(prefs).name);
	}

	/**
	 * Builds a job with positionQueue 0 and an aggregate name of "user1" plus the file name.
	 */
	private static Model_LocalFile job(String name, Long size) {
		Model_LocalFile job = new Model_LocalFile();
		job.name = name;
		job.eventcode = "ev1";
		job.aggregate_name = "user1" + name;
		job.aggregate_size = size;
		job.positionQueue = 0;
		return job;
	}
}
