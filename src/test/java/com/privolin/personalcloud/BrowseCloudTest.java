/*
 * Drives the signed-in cloud list, PersonalCloudListActivity, and ExtendedEventActivity under
 * Robolectric against the stub web service. Each test signs in through M3LoginActivity and builds
 * the list from the intent the login starts. It then waits with waitFor, which runs the paused
 * main looper until network answers land. Some tests use an existing account with fixed data.
 * Others register a fresh user and add events through call and event, so what they change touches
 * no other test. Several checks go back to the service with getEvents to confirm a deletion there.
 */
package com.privolin.personalcloud;

import static com.privolin.personalcloud.AppTestHelper.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.privolin.personalcloud.models.Model_MetaData;

import app.privolin.david.asyncWS.connection;

/** Browsing the cloud from the signed-in list (events, file details, event menu) and the extended events screen. */
@RunWith(RobolectricTestRunner.class)
public class BrowseCloudTest {

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/** Answers still on their way land in this test rather than in the next one's set-up. */
	@After
	public void settle() throws Exception {
		// waitFor with a condition that only looks at the clock runs the main looper for about 300
		// ms, so pending callbacks are delivered before the test ends.
		long end = System.currentTimeMillis() + 300;
		waitFor("late answers", () -> System.currentTimeMillis() > end);
	}

	@Test
	public void listShowsEventsFilesQuotaAndTags() throws Exception {
		PersonalCloudListActivity list = list("anna@example.com", "anna1234");
		// The list is ready only once the adapter exists, the quota is shown and both tags are
		// loaded.
		waitFor("the list", () -> list.mNewAdapter != null && text(list, R.id.quota).length() > 0 && list.gridViewMetadatas.getCount() == 2);
		ExpandableListView lv = list.getExpandableListView();
		assertEquals(1, list.mNewAdapter.getGroupCount());
		// The single event is expanded by itself, so its files are rows below it.
		assertTrue(lv.isGroupExpanded(0));
		View group = list.mNewAdapter.getGroupView(0, true, null, lv);
		assertEquals("Place: Rome, Year: 2014", text(group, R.id.textView1));
		assertEquals("2014-02-10\n10:00", text(group, R.id.textViewDate));
		assertEquals("2 files", text(group, R.id.textViewFiles));
		assertEquals("Private", text(group, R.id.privateshared));
		// Child 0 is built as a non-last row and child 1 as the last row.
		assertEquals("sunset.png", text(list.mNewAdapter.getChildView(0, 0, false, null, lv), R.id.textView1));
		assertEquals("sales.csv", text(list.mNewAdapter.getChildView(0, 1, true, null, lv), R.id.textView1));
		assertEquals("0MB out of 1GB", text(list, R.id.quota));
		assertTrue(text(list, R.id.dayleft).matches("\\d+ days left"));
		assertEquals(View.VISIBLE, list.gridViewMetadatas.getVisibility());
		// Clicking a tag opens a search for that attribute and value.
		list.gridViewMetadatas.performItemClick(null, 0, 0);
		Intent search = shadowOf(list).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Place", search.getStringExtra("attribute"));
		assertEquals("Rome", search.getStringExtra("value"));
	}

	@Test
	public void sharedCloudListsWhatOthersShareWithMe() throws Exception {
		PersonalCloudListActivity list = list("anna@example.com", "anna1234");
		waitFor("the list", () -> list.mNewAdapter != null);
		// Switching to the shared cloud reloads the adapter. Waiting on the first event's code
		// shows the new data has arrived.
		list.textViewSharingCloud.performClick();
		waitFor("the shared cloud", () -> list.mNewAdapter.getGroup(0).eventidentificationcode.equals("evm20140205183000"));
		View group = list.mNewAdapter.getGroupView(0, true, null, list.getExpandableListView());
		assertEquals("Project: Garden", text(group, R.id.textView1));
		assertEquals("M. Bianchi", text(group, R.id.privateshared));
		// Shared events hide the "more" button, so their menu cannot be opened.
		assertEquals(View.INVISIBLE, group.findViewById(R.id.more).getVisibility());
		list.textViewPersonalCloud.performClick();
		// Switching back reloads the personal events.
		waitFor("the personal cloud", () -> list.mNewAdapter.getGroup(0).eventidentificationcode.equals("eva20140110100000"));
	}

	@Test
	public void fileDetailsShowOpenShareAndDelete() throws Exception {
		String email = AppTestHelper.newEmail();
		String user = AppTestHelper.newUser(email, "pw123456");
		// A fresh user with one event of two files, tagged Place: Rome by event().
		event(user, "dem20140000000000sunset.png", "dem20140000000000guide.pdf");
		PersonalCloudListActivity list = list(email, "pw123456");
		waitFor("the list", () -> list.mNewAdapter != null);
		ExpandableListView lv = list.getExpandableListView();
		// Row 0 is the expanded event, so row 1 is its first file.
		lv.getChildAt(1).performClick();
		waitFor("the tags", () -> list.gridView1.getCount() == 1);
		assertEquals(View.VISIBLE, list.filedetails.getVisibility());
		assertEquals("sunset.png", list.textView1.getText().toString());
		assertEquals("Place: Rome", ((Model_MetaData) list.gridView1.getItemAtPosition(0)).metadatacomplete);
		String url = "https://s3.amazonaws.com/example-bucket/dem20140000000000sunset.png";
		// The picture opens a full-screen view that must load the same link.
		list.childImage.performClick();
		Intent picture = shadowOf(list).getNextStartedActivity();
		assertEquals(url, picture.getStringExtra("urlPhoto"));
		ImageView_News full = Robolectric.buildActivity(ImageView_News.class, picture).setup().get();
		assertTrue(shadowOf(full.mImage).getLastLoadData().data.contains(url));
		list.buttonsharelink.performClick();
		Intent send = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(url, send.getStringExtra(Intent.EXTRA_TEXT));
		// Delete hides the details at once. The list drops the file only after the service
		// answers, and the service no longer reports it.
		list.buttondelete.performClick();
		assertEquals(View.GONE, list.filedetails.getVisibility());
		waitFor("the list without the picture", () -> list.mNewAdapter.getChildrenCount(0) == 1);
		assertFalse(call("getEvents", user).contains("sunset.png"));
		// The old tag adapter is kept so the wait below can tell when the next file's tags have
		// replaced it.
		Object tags = list.gridView1.getAdapter();
		// With the picture gone, row 1 is now guide.pdf.
		lv.getChildAt(1).performClick();
		waitFor("the tags", () -> list.gridView1.getAdapter() != tags);
		assertEquals("guide.pdf", list.textView1.getText().toString());
		// Back closes the file details.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, list.filedetails.getVisibility());
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void downloadWritesTheFileToDownloads() throws Exception {
		PersonalCloudListActivity list = list("anna@example.com", "anna1234");
		waitFor("the list", () -> list.mNewAdapter != null);
		// Row 2 is the event's second file, sales.csv.
		list.getExpandableListView().getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("sales.csv", list.textView1.getText().toString());
		File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dem20140000000000sales.csv");
		// Any earlier copy is removed so the check below reads this download only.
		file.delete();
		list.buttondownload.performClick();
		waitFor("the download", () -> "Download complete".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("month,product,units,notes\nJan,apples,120"));
		NotificationManager nm = (NotificationManager) list.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Download complete", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
		// Both progress dialogs must have been shown and closed, in this order.
		List<String> dialogs = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && !d.isShowing())
				dialogs.add(shadowOf((ProgressDialog) d).getTitle().toString());
		assertEquals(Arrays.asList("Connecting", "Downloading"), dialogs);

		// a connection that drops in the middle of the file leaves no partial file
		try (ServerSocket cut = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = cut.accept()) {
					// Sends a chunked reply with one 4-byte chunk and then closes without the
					// final chunk, so the body ends partway.
					s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\nJan,\r\n".getBytes("UTF-8"));
				} catch (Exception e) {}
			}).start();
			// The downloader is started straight at the local socket, skipping the list's button.
			new DownloaderThread(list, "http://localhost:" + cut.getLocalPort() + "/cut.csv").start();
			waitFor("the failure", () -> list.getString(R.string.error_message_general).equals(ShadowToast.getTextOfLatestToast()));
		}
		// After the failure no partial cut.csv is left in Downloads.
		assertFalse(new File(file.getParentFile(), "cut.csv").exists());
	}

	@Test
	public void slidingMenuOpensItsScreens() throws Exception {
		PersonalCloudListActivity list = list("anna@example.com", "anna1234");
		list.menub.performClick();
		// Opening the menu loads the catalogs, which the two feed items need for their codes.
		waitFor("the catalogs", () -> list.pServices != null && list.pServices.getList() != null);
		int[] items = { R.id.tvsearch, R.id.tvanalytics, R.id.tvprototype, R.id.tvprototype2, R.id.viewrss, R.id.viewtwt, R.id.tvlogout };
		List<String> opened = new ArrayList<>();
		for (int id : items) {
			// Every item must be visible in the opened menu before it is clicked.
			assertTrue(list.findViewById(id).isShown());
			list.findViewById(id).performClick();
			Intent next = shadowOf(list).getNextStartedActivity();
			opened.add(next.getComponent().getShortClassName() + " " + next.getStringExtra("ACActivityCatalogCode"));
		}
		// Only the two feed items carry a catalog code.
		assertEquals(Arrays.asList(".SearchActivity null", ".AnalyticsRequestActivity null", ".MainActivity null", ".QueryActivitiesMarket null",
				".QueryCraft cat20140000000002", ".QueryCraft cat20140000000001", ".M3LoginActivity null"), opened);
		// Logging out also finishes the list.
		assertTrue(list.isFinishing());
	}

	@Test
	public void noEventsShowTheUploadButtonUntilRefreshFindsOne() throws Exception {
		String email = AppTestHelper.newEmail();
		String user = AppTestHelper.newUser(email, "pw123456");
		PersonalCloudListActivity list = list(email, "pw123456");
		// A user with no events sees only the upload button.
		waitFor("the upload button", () -> list.buttonupload.isShown());
		list.buttonupload.performClick();
		Intent upload = shadowOf(list).getNextStartedActivity();
		assertEquals(S3UploaderActivity.class.getName(), upload.getComponent().getClassName());
		// Uploading with no event passes "NA" as the event.
		assertEquals("NA", upload.getStringExtra("event"));
		// The event is added on the service behind the list's back, so only a refresh can show it.
		String ev = event(user, "dem20140000000000guide.pdf");
		list.refresh.performClick();
		waitFor("the new event", () -> list.mNewAdapter != null && list.mNewAdapter.getGroup(0).eventidentificationcode.equals(ev));
		assertFalse(list.buttonupload.isShown());
	}

	@Test
	public void eventMenuOpensItsScreensAndDeletesTheEvent() throws Exception {
		String email = AppTestHelper.newEmail();
		String user = AppTestHelper.newUser(email, "pw123456");
		event(user, "dem20140000000000sunset.png");
		event(user, "dem20140000000000guide.pdf");
		PersonalCloudListActivity list = list(email, "pw123456");
		waitFor("the list", () -> list.mNewAdapter != null && list.mNewAdapter.getGroupCount() == 2);
		// Codes are read in the order the list shows them.
		String gone = list.mNewAdapter.getGroup(0).eventidentificationcode, kept = list.mNewAdapter.getGroup(1).eventidentificationcode;
		Class<?>[] screens = { MetaDataEdit.class, S3UploaderActivity.class, ShareActivity.class };
		// Items 3, 2 and 1 each open a screen for group 0, at screens[item - 1]. Item 0 comes last
		// because it removes that event, so every earlier pass still sees the same group 0.
		for (int item = 3; item >= 0; item--) {
			list.getExpandableListView().getChildAt(0).findViewById(R.id.more).performClick();
			// Runs the looper so the menu dialog is shown before an item is clicked.
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
			if (item > 0) {
				Intent next = shadowOf(list).getNextStartedActivity();
				assertEquals(screens[item - 1].getName(), next.getComponent().getClassName());
				assertEquals(gone, next.getStringExtra("event"));
			}
		}
		waitFor("the list without the event", () -> list.mNewAdapter.getGroupCount() == 1);
		assertEquals(kept, list.mNewAdapter.getGroup(0).eventidentificationcode);
		// The service must still hold the other event and no longer hold the removed one.
		String left = call("getEvents", user);
		assertTrue(left.contains(kept) && !left.contains(gone));
	}

	@Test
	@Config(qualifiers = "h800dp")
	public void extendedScreenListsOpensDownloadsAndLogsOut() throws Exception {
		String email = AppTestHelper.newEmail();
		String user = AppTestHelper.newUser(email, "pw123456");
		// The event's only file is one the service cannot deliver, so the download must report it
		// missing.
		event(user, "dem20140000000000missing.pdf");
		signIn(email, "pw123456");
		// Built without an intent, the screen relies on the sign-in stored by signIn.
		ExtendedEventActivity screen = Robolectric.buildActivity(ExtendedEventActivity.class).setup().get();
		waitFor("the list", () -> screen.mNewAdapter != null && screen.quota.length() > 0);
		ExpandableListView lv = screen.getExpandableListView();
		lv.getChildAt(1).performClick();
		waitFor("the tags", () -> screen.gridView1.getCount() == 1);
		assertEquals(View.VISIBLE, screen.filedetails.getVisibility());
		assertEquals("missing.pdf", screen.textView1.getText().toString());
		screen.buttondownload.performClick();
		waitFor("the error", () -> "The file was not found".equals(ShadowToast.getTextOfLatestToast()));
		lv.getChildAt(0).findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// In this screen, item 1 of the event menu opens MetaDataEdit.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(MetaDataEdit.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.tvlogout.isShown());
		screen.tvlogout.performClick();
		assertEquals(M3LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// Logging out removes the saved e-mail, so the next start shows the login screen.
		assertNull(screen.getSharedPreferences("meta", Context.MODE_PRIVATE).getString("email", null));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Posts the user as entity, plus each key and value pair from kv, to the named web service. kv
	 * must hold an even number of entries.
	 */
	private static String call(String ws, String user, String... kv) throws Exception {
		Bundle p = new Bundle();
		p.putString("entity", user);
		for (int i = 0; i < kv.length; i += 2)
			p.putString(kv[i], kv[i + 1]);
		return new connection().openUrl("https://cloud.example:90/ws/personalcloud/" + ws + ".php", "test", p);
	}

	/** A new event of the user holding the given S3 objects, tagged Place: Rome; returns its code. */
	private static String event(String user, String... keys) throws Exception {
		// Codes are built from nanoTime so every call makes new ones.
		String ev = "evt" + System.nanoTime();
		call("createEvent", user, "eventidentificationcode", ev);
		for (String key : keys)
			call("createAggregateToEvent", user, "eventidentificationcode", ev, "dataaggregatecode", "agg" + System.nanoTime(),
					"dataaggregatetype", key.endsWith("png") ? "pn" : key.substring(key.length() - 3, key.length() - 1),
					"content", "https://s3.amazonaws.com/example-bucket/" + key);
		call("createMetadataEvent", user, "eventidentificationcode", ev, "metadatacode", "mdt" + System.nanoTime(),
				"attribute", "Place", "value", "Rome", "EAVType", "STR");
		return ev;
	}

	/** Signs in through the launcher with the saved e-mail and password; returns the screen it starts. */
	private static Intent signIn(String email, String password) throws Exception {
		// Stores the e-mail and hashed password with user code "NA", so the launcher must sign in
		// from the saved credentials.
		AppTestHelper.signedIn(email, password, "NA");
		M3LoginActivity login = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		// The launcher signs in in the background, so this waits until it has started the next
		// screen.
		waitFor("the signed-in list", () -> shadowOf(login).peekNextStartedActivity() != null);
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(PersonalCloudListActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	private static PersonalCloudListActivity list(String email, String password) throws Exception {
		// Builds the list from the exact intent the login produced.
		return Robolectric.buildActivity(PersonalCloudListActivity.class, signIn(email, password)).setup().get();
	}
}
