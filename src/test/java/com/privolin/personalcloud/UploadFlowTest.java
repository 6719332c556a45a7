/*
 * Runs the upload flow end to end against StubServer, which is started once for the class. The
 * path goes from the events list to S3UploaderActivity for tags, then to MainActivity as the
 * upload queue, then to UploadService, which the test starts by hand from the intent the queue
 * sent. State carries between screens through the signed-in user and through the saved job queue
 * in MainActivity's prefs, which the test reads back with Parser_JSONDownloadQueue. Each test
 * signs in and waits for the file types first, because the queue maps a chosen file's extension to
 * a type. Anything fed by the server or the service is read only after waitFor sees it change.
 */
package com.privolin.personalcloud;

import static com.privolin.personalcloud.AppTestHelper.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;

import app.privolin.david.asyncWS.connection;
import app.privolin.david.datawrapper.Controller_Codenames_Generator;
import app.privolin.utils.globalInfo;

import com.privolin.personalcloud.models.Model_Aggregate;
import com.privolin.personalcloud.models.Model_Event;
import com.privolin.personalcloud.parsers.Parser_JSONDownloadQueue;
import com.privolin.personalcloud.services.UploadService;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadFlowTest {
	private static final String WS = "https://cloudservice.example:90/ws/personalcloud/";

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void uploadsANewEventWithItsTagAndFileFromTheList() throws Exception {
		signedInNewUser();
		ActivityController<PersonalCloudListActivity> listScreen = Robolectric.buildActivity(PersonalCloudListActivity.class).setup();
		PersonalCloudListActivity list = listScreen.get();
		// A new user has no events, and the test waits for the upload button to show for that
		// empty list.
		waitFor("the empty list", () -> list.buttonupload.getVisibility() == View.VISIBLE);
		list.buttonupload.performClick();
		// The list is paused and stopped as the uploader takes over; its restart further down then
		// plays the return to it.
		listScreen.pause().stop();

		// The intent the click recorded is used to build the uploader, so any extras the list put
		// in it reach the uploader.
		S3UploaderActivity uploader = Robolectric.buildActivity(S3UploaderActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		uploader.editTextTags.setText("Holiday");
		uploader.editTextValue.setText("2014");
		// Adds the typed tag and value as a pair; the event description checked further down must
		// contain "Holiday: 2014".
		uploader.buttoncaricatag.performClick();
		uploader.next.performClick();
		// The queue screen is not started synchronously by the click, so the test polls for it.
		waitFor("the queue screen", () -> shadowOf(uploader).peekNextStartedActivity() != null);
		Intent toQueue = shadowOf(uploader).getNextStartedActivity();
		// Keeps the new event's code to find that event in the list later.
		String event = toQueue.getStringExtra("event");

		MainActivity queue = queueScreen(toQueue);
		byte[] bytes = "a day at the sea".getBytes("UTF-8");
		choose(queue, file("sea notes.txt", bytes));
		assertEquals(1, queue.listview1.getAdapter().getCount());
		queue.btn_start.performClick();
		runService();
		// At the end of the upload, the interrupt button's text turns into the close label.
		waitFor("the end of the upload", () -> queue.interrupt.getText().toString().equals(queue.getString(R.string.close)));
		assertEquals(queue.getString(R.string.upload_complete), queue.status.getText().toString());
		// A finished upload leaves no job in the saved queue.
		assertNull(new Parser_JSONDownloadQueue().getAJob(queue.prefs));

		listScreen.restart().start().resume();
		list.refresh.performClick();
		// The refresh is asynchronous; the wait covers both the new group and the quota text,
		// which must start with "1MB".
		waitFor("the new event and the quota", () -> group(list, event) != null && list.quota.getText().toString().startsWith("1MB"));
		Model_Event listed = group(list, event);
		assertTrue(listed.description, listed.description.contains("Holiday: 2014"));
		assertEquals(1, listed.getAggregates().size());
		Model_Aggregate uploaded = listed.getAggregates().get(0);
		// The chosen "sea notes.txt" is listed with its space turned into an underscore, and the
		// "txt" extension becomes type "tx".
		assertEquals("sea_notes.txt", uploaded.name);
		assertEquals("tx", uploaded.dataaggregatetype);
		// Clicking child 0 of this event's group selects the uploaded file before the download
		// button is pressed.
		list.mNewAdapter.getChildView(list.mNewAdapter.groupItem.indexOf(listed), 0, true, null, list.getExpandableListView()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.buttondownload.performClick();
		File downloaded = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				uploaded.content.substring(uploaded.content.lastIndexOf('/') + 1));
		// The download runs in the background, so the test waits until the file reaches the
		// uploaded byte count and only then compares its bytes.
		waitFor("the download", () -> downloaded.length() == bytes.length);
		assertArrayEquals(bytes, Files.readAllBytes(downloaded.toPath()));
	}

	@Test
	public void addsAFileAndATagToAnExistingEvent() throws Exception {
		signedInNewUser();
		String event = eventWithAFile();
		PersonalCloudListActivity list = Robolectric.buildActivity(PersonalCloudListActivity.class).setup().get();
		waitFor("the event", () -> group(list, event) != null);
		// With a new user, the only group at position 0 is the event just created; its "more" view
		// opens the context menu whose add item is picked next.
		list.mNewAdapter.getGroupView(0, true, null, list.getExpandableListView()).findViewById(R.id.more).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		list.onContextItemSelected(new RoboMenuItem(R.id.add));

		S3UploaderActivity uploader = Robolectric.buildActivity(S3UploaderActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		uploader.editTextTags.setText("Place");
		uploader.editTextValue.setText("Rome");
		uploader.buttoncaricatag.performClick();
		uploader.next.performClick();
		waitFor("the queue screen", () -> shadowOf(uploader).peekNextStartedActivity() != null);
		MainActivity queue = queueScreen(shadowOf(uploader).getNextStartedActivity());
		choose(queue, file("second.txt", new byte[] { 2 }));
		queue.btn_start.performClick();
		runService();
		waitFor("the end of the upload", () -> queue.status.getText().toString().equals(queue.getString(R.string.upload_complete)));

		list.refresh.performClick();
		waitFor("the event with two files", () -> group(list, event).getAggregates().size() == 2);
		// The new file comes after the one eventWithAFile put on the server.
		assertEquals("second.txt", group(list, event).getAggregates().get(1).name);
		assertTrue(group(list, event).description.contains("Place: Rome"));
	}

	@Test
	public void newEventNeedsATagAndTheUploaderSuggestsTheUsersAttributes() throws Exception {
		// A fixed existing account, whose attributes supply the tag suggestions.
		signedIn("anna@example.com", "anna1234", "ann20140100100000");
		S3UploaderActivity uploader = Robolectric.buildActivity(S3UploaderActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), S3UploaderActivity.class).putExtra("event", "NA")).setup().get();
		uploader.editTextTags.setText("P");
		waitFor("the suggestions", () -> uploader.editTextTags.getAdapter() != null);
		ListAdapter suggestions = uploader.editTextTags.getAdapter();
		// Typing "P" narrows the suggestions to exactly one, "Place".
		assertEquals(1, suggestions.getCount());
		assertEquals("Place", suggestions.getItem(0));

		uploader.next.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no tag added, next only shows a toast and starts no activity.
		assertEquals(uploader.getString(R.string.error_onemeta), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(uploader).getNextStartedActivity());
	}

	@Test
	public void queueRefusesXmlOpensTheUploaderWhenEmptyAndHidesSelectionWithoutAnEvent() throws Exception {
		signedIn("anna@example.com", "anna1234", "ann20140100100000");
		MainActivity queue = queueScreen(new Intent().putExtra("event", "eva20140110100000"));
		choose(queue, file("data.xml", new byte[] { '<', '/', '>' }));
		// XML files are turned away with a toast, and nothing is added to the list or to the saved
		// queue.
		assertEquals("Error, can't add XML files", ShadowToast.getTextOfLatestToast());
		assertEquals(0, queue.listview1.getAdapter().getCount());
		assertNull(new Parser_JSONDownloadQueue().getAJob(queue.prefs));
		// With an empty queue, start opens the uploader for a new event instead of uploading.
		queue.btn_start.performClick();
		Intent uploader = shadowOf(queue).getNextStartedActivity();
		assertEquals(S3UploaderActivity.class.getName(), uploader.getComponent().getClassName());
		assertEquals("NA", uploader.getStringExtra("event"));

		// the menu's upload queue opens the queue without an event
		PersonalCloudListActivity list = Robolectric.buildActivity(PersonalCloudListActivity.class).setup().get();
		list.tvprototype.performClick();
		MainActivity plain = Robolectric.buildActivity(MainActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// Opened from the menu without an event, the queue hides its file picker.
		assertEquals(View.GONE, plain.select.getVisibility());
	}

	@Test
	public void aCancelledOrRefusedUploadKeepsItsJob() throws Exception {
		signedInNewUser();
		// anna's event: the server takes no file into it from another user
		Intent forAnnasEvent = new Intent().putExtra("event", "eva20140110100000");
		MainActivity queue = queueScreen(forAnnasEvent);
		File big = file("big.bin", new byte[0]);
		try (RandomAccessFile grow = new RandomAccessFile(big, "rw")) {
			// 32 << 20 is 33,554,432 bytes (32 MiB), large enough that the upload is still running
			// when interrupt is pressed.
			grow.setLength(32 << 20);
		}
		choose(queue, big);
		queue.btn_start.performClick();
		UploadService service = runService();
		waitFor("the upload under way", () -> queue.interrupt.getVisibility() == View.VISIBLE);
		queue.interrupt.performClick();
		waitFor("the cancel", () -> shadowOf(service).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle(); // the last state, sent just before the stop
		assertEquals(queue.getString(R.string.upload_cancelled), queue.status.getText().toString());
		// A cancelled job stays in the saved queue for another try.
		assertEquals("big.bin", new Parser_JSONDownloadQueue().getAJob(queue.prefs).name);

		// A fresh queue screen loads the saved job, so start resends big.bin without choosing it
		// again.
		MainActivity again = queueScreen(forAnnasEvent);
		again.btn_start.performClick();
		UploadService second = runService();
		waitFor("the refusal", () -> shadowOf(second).isStoppedBySelf());
		shadowOf(Looper.getMainLooper()).idle();
		// The refused upload reports a failure naming the file and also keeps its job.
		assertEquals(again.getString(R.string.upload_failed, "big.bin"), again.status.getText().toString());
		assertEquals("big.bin", new Parser_JSONDownloadQueue().getAJob(again.prefs).name);
	}

	private static void signedInNewUser() throws Exception {
		String email = AppTestHelper.newEmail();
		// newUser returns the code that signedIn needs along with the email and password.
		signedIn(email, "pass1234", AppTestHelper.newUser(email, "pass1234"));
	}

	// a signed-in user with the file types that MainFragment loads at the start
	private static void signedIn(String email, String password, String code) throws Exception {
		AppTestHelper.signedIn(email, password, code);
		// A BaseActivity is created only to call getAggregateTypes, which fills the application's
		// extension-to-type table that the queue depends on.
		Robolectric.buildActivity(BaseActivity.class).create().get().getAggregateTypes();
		// The load is asynchronous; "txt" mapping to "tx" marks that the table is in.
		waitFor("the file types", () -> UILApplication.getInstance().getFiletypes("txt").equals("tx"));
	}

	// MainActivity once its saved queue is loaded
	private static MainActivity queueScreen(Intent intent) throws Exception {
		MainActivity queue = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// localFiles stays null until the saved queue is loaded, so callers may use the screen
		// only after this wait.
		waitFor("the queue", () -> queue.localFiles != null);
		return queue;
	}

	private static File file(String name, byte[] bytes) throws Exception {
		// Files go into the app cache dir, and a second call with the same name overwrites the
		// file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	// the user picks the file in the chooser, which hands it back as its result
	private static void choose(MainActivity queue, File file) {
		queue.select.performClick();
		Intent chooser = shadowOf(queue).getNextStartedActivityForResult().intent;
		// The result reaches the queue as if it came back from the chooser, carrying a file URI as
		// its data.
		shadowOf(queue).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	// runs the service MainActivity started
	private static UploadService runService() {
		// Robolectric only records startService calls, so the service is built from the recorded
		// intent and run with start id 1.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(UploadService.class, started).create().startCommand(0, 1).get();
	}

	// an event of the signed-in user holding one file, made on the server directly
	private static String eventWithAFile() throws Exception {
		String event = new Controller_Codenames_Generator().generateEndUserCode();
		Bundle params = new Bundle();
		// The request parameters the app builds for the signed-in user are copied into the Bundle
		// that connection.openUrl takes.
		for (Map.Entry<String, String> field : globalInfo.createVolleyParams(RuntimeEnvironment.getApplication()).entrySet())
			params.putString(field.getKey(), field.getValue());
		params.putString("eventidentificationcode", event);
		params.putString("eventCode", "SL01");
		params.putString("eventType", "S01");
		new connection().openUrl(WS + "createEvent.php", "test", params);
		// The same bundle is reused, so the aggregate request also carries the event code and user
		// parameters set above.
		params.putString("dataaggregatecode", new Controller_Codenames_Generator().generateEndUserCode());
		params.putString("dataaggregatetype", "tx");
		// The stored content URL ends in the username followed by "first.txt".
		params.putString("content", "https://s3.amazonaws.com/example-bucket/" + globalInfo.getUsername(RuntimeEnvironment.getApplication()) + "first.txt");
		new connection().openUrl(WS + "createAggregateToEvent.php", "test", params);
		return event;
	}

	/**
	 * Returns null while the adapter is unset or the event is not listed yet, which lets waitFor
	 * conditions poll on it.
	 */
	private static Model_Event group(PersonalCloudListActivity list, String event) {
		if (list.mNewAdapter != null)
			for (Model_Event group : list.mNewAdapter.groupItem)
				if (group.eventidentificationcode.equals(event))
					return group;
		return null;
	}
}
