/*
 * Checks, under Robolectric, the parsing rules behind the event list and the group rows its
 * adapter draws. Parser_Event is fed one JSON reply whose aggregates, metadata, shares and report
 * entries point at events by code. The test checks which events are kept, and how file names,
 * icons, tweet texts and news texts are built. It also checks how tags become a description, and
 * how sharers and reports attach. The quota and metadata parsers are checked for defaults, empty
 * data and duplicate tags. PersonalCloudAdapter's group view is checked for its file-count text
 * and its private or shared text.
 */
package com.privolin.personalcloud;

import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.privolin.personalcloud.adapters.PersonalCloudAdapter;
import com.privolin.personalcloud.models.Model_Aggregate;
import com.privolin.personalcloud.models.Model_Event;
import com.privolin.personalcloud.models.Model_MetaData;
import com.privolin.personalcloud.models.Model_Quota;
import com.privolin.personalcloud.parsers.Parser_Event;
import com.privolin.personalcloud.parsers.Parser_Metadata;
import com.privolin.personalcloud.parsers.Parser_Quota;

/** The rules the event list rests on (parsers of events, quota and tags; the list's group texts). */
@RunWith(RobolectricTestRunner.class)
public class BrowseRulesTest {

	/**
	 * Prefix of aggregate content URLs. In these tests a 17-character code follows it and then the
	 * file name, and only the file name is expected back as the aggregate's name.
	 */
	private static final String S3 = "https://s3.amazonaws.com/example-bucket/";

	/**
	 * Registers an icon only for type "pn" in UILApplication's static icon bundle, then builds a
	 * parser for user "u1". A pn aggregate gets exactly this URL. A type missing from the bundle,
	 * such as "rs", gets the NA icon in the same folder. Each parser built here resets the bundle
	 * first.
	 */
	private static Parser_Event parser() {
		Bundle icons = new Bundle();
		icons.putString("pn", "https://personalcloud.example:90/images/filetypeicons/pn.png");
		UILApplication.setFileicons(icons);
		return new Parser_Event((UILApplication) RuntimeEnvironment.getApplication(), "u1");
	}

	/**
	 * Single-quoted JSON for one event. Every parser in this file is expected to accept this
	 * lenient form.
	 */
	private static String event(String id) {
		return "{'eventidentificationcode':'" + id + "','eventdate':'2014-02-10 10:00:00'}";
	}

	@Test
	public void eventParserAttachesFilesTagsSharesAndReports() {
		Parser_Event p = parser();
		// Three events. e2 gets no aggregate, and every section also holds an entry for code
		// "nowhere", which matches no event and must be dropped.
		assertTrue(p.parseCMSJson("{'events':[" + event("e1") + "," + event("e2") + "," + event("e3") + "],'aggregates':["
				+ "{'dataaggregatetype':'pn','content':'" + S3 + "u1234567890123456sea.png','eventidentificationcode':'e1'},"
				+ "{'dataaggregatetype':'ti','name':'Ann','queryrtext':'hello','retweet_count':'3','favorite_count':'1',"
				+ "'picture_url':'http://t.example/a_normal.png','eventidentificationcode':'e1'},"
				+ "{'dataaggregatetype':'rs','queryrtext':'&lt;b&gt;Title&lt;/b&gt;<br/><br/>body','url':'http://n.example/1','eventidentificationcode':'e3'},"
				+ "{'dataaggregatetype':'pn','content':'x','eventidentificationcode':'nowhere'}],"
				+ "'metadata':[{'attribute':'Place','valuestring':'Rome','eventidentificationcode':'e1'},"
				+ "{'attribute':'Year','valuelong':2014,'eventidentificationcode':'e1'},{'attribute':'Flag','eventidentificationcode':'e1'},{'attribute':'Lost','eventidentificationcode':'nowhere'}],"
				+ "'shares':[{'eventidentificationcode':'e1','Firstname':'Marco','LastName_Company':'Bianchi'},"
				+ "{'eventidentificationcode':'e3','Firstname':'','LastName_Company':'Verdi'},{'eventidentificationcode':'nowhere','Firstname':'Zed','LastName_Company':'Z'}],"
				+ "'eanv':[{'event':'e1','reportcode':'r1','datacreation':'2014-03-01'},{'event':'nowhere','reportcode':'r2'}]}"));
		// e2 has no aggregate, so it is not listed. The other events keep their input order, so
		// index 0 is e1 and index 1 is e3.
		assertEquals(2, p.getList().size());
		Model_Event e1 = p.getList().get(0), e3 = p.getList().get(1);
		assertEquals("e3", e3.eventidentificationcode);
		// The pn file and the tweet attach to e1, in input order. The orphan "nowhere" aggregate
		// is not counted.
		assertEquals(2, e1.getAggregates().size());
		assertEquals("sea.png", e1.getAggregates().get(0).name);
		assertEquals("https://personalcloud.example:90/images/filetypeicons/pn.png", e1.getAggregates().get(0).urlicon);
		Model_Aggregate tweet = e1.getAggregates().get(1);
		// A tweet's name joins the bold author followed by a colon, the text, and a small line of
		// retweet and favorite counts, with two spaces between the counts.
		assertEquals("<b>Ann:</b><br/>hello<br/><small>Retweets: 3  Favorites: 1</small>", tweet.name);
		// The "_normal" part of the picture URL becomes "_bigger" to give the icon.
		assertEquals("http://t.example/a_bigger.png", tweet.urlicon);
		Model_Aggregate news = e3.getAggregates().get(0);
		// HTML entities are unescaped, and only the text before the first double line break is
		// kept as the news title.
		assertEquals("<b>Title</b>", news.name);
		assertEquals("http://n.example/1", news.url);
		assertEquals("https://personalcloud.example:90/images/filetypeicons/NA.png", news.urlicon);
		// Each tag adds "attribute: value, ", with the string value used first and the long value
		// when there is no string. A tag with neither value adds just "attribute, ". The trailing
		// ", " is kept.
		assertEquals("Place: Rome, Year: 2014, Flag, ", e1.description);
		assertFalse(e1.privateEvent);
		// Any share makes the event non-private, and the sharer is shown as first initial, a dot,
		// a space and the last name.
		assertEquals("M. Bianchi", e1.sharedby);
		assertFalse(e3.privateEvent);
		// When the first name is empty, the event is still shared, but the sharer text is empty.
		assertEquals("", e3.sharedby);
		// Report entries match events through their 'event' field, not through
		// eventidentificationcode.
		assertTrue(e1.hasReport && !e3.hasReport);
		assertEquals("r1", e1.getReports().get(0).reportcode);
		assertEquals(1, e1.getReports().size());
		// A second reply parsed by the same parser appends to the list, so its event lands at
		// index 2 after e1 and e3.
		assertTrue("a second response", p.parseCMSJson("{'events':[" + event("e4") + "],'aggregates':[{'dataaggregatetype':'pn','content':'x','eventidentificationcode':'e4'}],"
				+ "'metadata':[{'attribute':'Day','eventidentificationcode':'e4'}]}"));
		assertEquals("e4 Day, ", p.getList().get(2).eventidentificationcode + " " + p.getList().get(2).description);

		Parser_Event oneLine = parser();
		assertTrue("an RSS text without a blank line", oneLine.parseCMSJson("{'events':[" + event("e1") + "],'aggregates':["
				+ "{'dataaggregatetype':'rs','queryrtext':'one line','eventidentificationcode':'e1'}],'metadata':[]}"));
		// When the RSS text has no double line break, the whole text becomes the name.
		assertEquals("one line", oneLine.getList().get(0).getAggregates().get(0).name);
		// A reply with no 'aggregates' section makes the parse return false.
		assertFalse("no aggregates", parser().parseCMSJson("{'events':[" + event("e1") + "]}"));
	}

	@Test
	public void quotaAndTagParsers() {
		Model_Quota q = new Parser_Quota().parseCMSJson("{'data':[{'actualupload':12,'deadlineDate':'2015-01-01 00:00:00'}]}");
		// actualupload comes from the data. admittedupload, which the reply does not carry, comes
		// back as 1000.
		assertEquals(12L, (long) q.actualupload);
		assertEquals(1000L, (long) q.admittedupload);
		assertEquals("2015-01-01 00:00:00", q.deadlineDate);
		// Both an empty data array and a reply without 'data' give null rather than a quota.
		assertNull(new Parser_Quota().parseCMSJson("{'data':[]}"));
		assertNull(new Parser_Quota().parseCMSJson("{'error':'no data'}"));

		Parser_Metadata m = new Parser_Metadata();
		// A zero valuelong counts as no value: with a string present the string wins ("Color:
		// red"), and with no string the tag is shown bare ("Flag"). The second Color has the same
		// label but another metadatacode, and only one Color label is expected back.
		assertTrue(m.parseCMSJson("{'data':[{'attribute':'Color','valuelong':0,'valuestring':'red'},{'attribute':'Size','valuelong':5},"
				+ "{'attribute':'Flag','valuelong':0},{'attribute':'Color','valuelong':0,'valuestring':'red','metadatacode':'again'},{'attribute':'Mood','valuestring':'calm'}]}"));
		ArrayList<String> labels = new ArrayList<>();
		for (Model_MetaData t : m.getList())
			labels.add(t.metadatacomplete);
		// Unlike event descriptions, these labels carry no trailing comma.
		assertEquals("[Color: red, Size: 5, Flag, Mood: calm]", labels.toString());
		assertFalse(new Parser_Metadata().parseCMSJson("{'error':'no data'}"));
	}

	@Test
	public void groupRowCountsFilesAndTellsWhoShared() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Model_Event> events = new ArrayList<>();
		// File counts per group: one gives the singular "1 file", two gives "2 files", and 199 is
		// expected as "More than 199 files".
		int[] files = { 1, 2, 199 };
		// Null marks a private event. A non-empty name is shown as the sharer. An empty name gives
		// a shared event with no name, which shows the generic "Shared" text.
		String[] sharedby = { null, "M. Bianchi", "" };
		for (int i = 0; i < 3; i++) {
			Model_Event e = new Model_Event();
			e.eventdate = "2014-02-10 10:00:00";
			e.description = "Place: Rome, ";
			e.privateEvent = sharedby[i] == null;
			e.sharedby = sharedby[i] == null ? "" : sharedby[i];
			for (int f = 0; f < files[i]; f++)
				e.addAggregate(new Model_Aggregate());
			events.add(e);
		}
		PersonalCloudAdapter adapter = new PersonalCloudAdapter(events, activity, false);
		// The adapter is given an inflater and activity before any group view is drawn.
		adapter.setInflater(activity.getLayoutInflater(), activity);
		String[] expected = { "1 file Private", "2 files M. Bianchi", "More than 199 files Shared" };
		for (int i = 0; i < 3; i++) {
			View row = adapter.getGroupView(i, true, null, new FrameLayout(activity));
			// The title drops the trailing ", " that the description carries.
			assertEquals("Place: Rome", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
			assertEquals(expected[i], ((TextView) row.findViewById(R.id.textViewFiles)).getText() + " "
					+ ((TextView) row.findViewById(R.id.privateshared)).getText());
		}
	}
}
