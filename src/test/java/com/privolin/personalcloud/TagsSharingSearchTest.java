/*
 * Exercises tag editing, sharing and search against the web service, mixing screen actions with
 * direct service calls. The helpers call, newEvent, tags, shares and data create users, events and
 * tags straight on the server and read its state back, so each screen action is checked both on
 * screen and on the server. openList and signedIn put saved credentials in place before a screen
 * is built. eventMenu, pick and shown drive the event menu, the date pickers and the tag grids.
 * networkDown(true) is undone in finally blocks so that a failed wait does not leave later tests
 * offline.
 */
package com.privolin.personalcloud;

import static com.privolin.personalcloud.AppTestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.privolin.david.asyncWS.connection;

import com.privolin.personalcloud.models.Model_Customer;
import com.privolin.personalcloud.models.Model_Entity;
import com.privolin.personalcloud.models.Model_MetaData;
import com.privolin.personalcloud.parsers.Parser_Customer;
import com.privolin.personalcloud.parsers.Parser_SimpleEntity;

/** Tags, sharing and search: MetaDataEdit, ShareActivity, customerList and SearchActivity on the stand-in web service. */
@RunWith(RobolectricTestRunner.class)
public class TagsSharingSearchTest {

	/**
	 * The one password every user here is created with; openList signs in with it.
	 */
	private static final String PASSWORD = "secret99";

	/**
	 * Runs once before the first test, because every test creates its data through the service.
	 */
	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	@Test
	public void editTagsFromTheEventMenu() throws Exception {
		// A new address and user per test keeps each test's events apart on the shared server.
		String email = newEmail(), user = newUser(email, PASSWORD);
		String event = newEvent(user, "sales.csv", "Place", "Rome");
		PersonalCloudListActivity list = openList(email, user);
		// The intent comes from the event's own menu, so MetaDataEdit receives the event code the
		// list passes.
		MetaDataEdit edit = Robolectric.buildActivity(MetaDataEdit.class, eventMenu(list, list.getExpandableListView(), "Edit tags")).setup().get();
		GridView grid = edit.findViewById(R.id.gridView1);
		// The grid fills after the screen's own request returns, so the test waits for the
		// rendered tag text.
		waitFor("the event's tag", () -> shown(grid).equals("Place: Rome"));

		// Typing one letter makes the screen fetch attribute suggestions; the existing attribute
		// is the first one offered.
		edit.editTextTags.append("P");
		waitFor("suggestions", () -> edit.editTextTags.getAdapter() != null);
		assertEquals("Place", edit.editTextTags.getAdapter().getItem(0));
		// Each tag is awaited on the server before the next one is added, so the server keeps them
		// in the order added. The final check shows the numeric value stored as LON and the text
		// as STR.
		for (String[] tag : new String[][] { { "Year", "2014" }, { "Mood", "calm" } }) {
			addTag(edit, tag[0], tag[1]);
			waitFor("the new tag", () -> tags(user, event).contains(tag[0]));
		}
		assertEquals("Place=Rome STR, Year=2014 LON, Mood=calm STR", tags(user, event));

		// The long click on the second tag is followed by a plain click on the first. That click
		// loads Place and Rome into the fields and turns the button into Edit, as the next line
		// checks.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 0);
		grid.performItemClick(null, 0, 0);
		assertEquals("Place Rome Edit", edit.editTextTags.getText() + " " + edit.editTextValue.getText() + " " + edit.buttoncaricatag.getText());
		edit.editTextValue.setText("Milano");
		edit.buttoncaricatag.performClick();
		// The edited tag keeps its place, so Milano shows first.
		waitFor("the changed tag", () -> shown(grid).equals("Place: Milano, Year: 2014, Mood: calm"));
		assertEquals("Place=Milano STR, Year=2014 LON, Mood=calm STR", tags(user, event));

		// A long click on the third tag turns the button into Remove, and clicking it deletes that
		// tag.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 2, 0);
		assertEquals("Remove", edit.buttoncaricatag.getText().toString());
		edit.buttoncaricatag.performClick();
		waitFor("the tag removed", () -> shown(grid).equals("Place: Milano, Year: 2014"));
		assertEquals("Place=Milano STR, Year=2014 LON", tags(user, event));

		// Done finishes the editor. The list refresh then reloads, so the event's title is built
		// from the tags that remain.
		edit.buttondonemeta.performClick();
		assertTrue(edit.isFinishing());
		list.findViewById(R.id.refresh).performClick();
		waitFor("the new title", () -> "Place: Milano, Year: 2014".equals(firstEvent(list.getExpandableListView(), R.id.textView1)));
	}

	@Test
	public void tagsWhenTheServiceFails() throws Exception {
		// Signed in but with no list; the editor is built directly from an intent carrying the
		// event code.
		String email = newEmail(), user = newUser(email, PASSWORD);
		String event = newEvent(user, "sales.csv", "Place", "Rome");
		signedIn(email, PASSWORD, user);
		String error = RuntimeEnvironment.getApplication().getString(R.string.error_message_general);
		// The network is off before the editor starts, so its first load fails and shows the
		// general error toast.
		networkDown(true);
		MetaDataEdit edit = Robolectric.buildActivity(MetaDataEdit.class, intent(MetaDataEdit.class, event)).setup().get();
		GridView grid = edit.findViewById(R.id.gridView1);
		try {
			// The progress bar goes back to GONE when a request ends, whether it succeeded or
			// failed, so it marks the end of each call.
			waitFor("the failed load", () -> edit.progressBar1.getVisibility() == View.GONE);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
			addTag(edit, "Year", "2014");
			waitFor("the failed tag", () -> edit.progressBar1.getVisibility() == View.GONE);
			// The failed load and the failed add leave the grid empty.
			assertEquals("", shown(grid));
		} finally {
			networkDown(false);
		}
		// Clears the earlier error toast, so the check after the failed change below can only pass
		// on a new toast.
		ShadowToast.reset();
		addTag(edit, "Mood", "calm");
		waitFor("the new tag", () -> edit.progressBar1.getVisibility() == View.GONE);
		// Only the new tag shows because the first load failed, while the server holds both tags.
		assertEquals("Mood: calm", shown(grid));
		assertEquals("Place=Rome STR, Mood=calm STR", tags(user, event));

		// The click loads the first tag into the fields in edit mode, so the addTag that follows
		// is a change of Mood, and it fails while offline.
		grid.performItemClick(null, 0, 0);
		networkDown(true);
		try {
			addTag(edit, "Mood", "quiet");
			waitFor("the failed change", () -> edit.progressBar1.getVisibility() == View.GONE);
			assertEquals(error, ShadowToast.getTextOfLatestToast());
		} finally {
			networkDown(false);
		}
	}

	/**
	 * Fills attribute and value and presses the one button. Whether that adds, edits or removes
	 * depends on the mode the last grid click set.
	 */
	private static void addTag(MetaDataEdit edit, String attribute, String value) {
		edit.editTextTags.setText(attribute);
		edit.editTextValue.setText(value);
		edit.buttoncaricatag.performClick();
	}

	@Test
	public void shareByEMailIsSeenByTheOtherUser() throws Exception {
		// Two accounts: one owns the event, the other receives the share.
		String owner = newEmail(), ownerCode = newUser(owner, PASSWORD), friend = newEmail(), friendCode = newUser(friend, PASSWORD);
		newEvent(ownerCode, "sales.csv", "Place", "Rome");
		PersonalCloudListActivity list = openList(owner, ownerCode);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, eventMenu(list, list.getExpandableListView(), "Share")).setup().get();
		// Sharing by address with another registered user.
		share.emailInput.setText(friend);
		share.findViewById(R.id.yes).performClick();
		// The share screen finishes only after the service accepts the share.
		waitFor("the share", share::isFinishing);
		assertEquals(share.getString(R.string.sharedsp), ShadowToast.getTextOfLatestToast());

		PersonalCloudListActivity other = openList(friend, friendCode);
		// The friend's shared tab lists the owner's event. Its first row carries the owner label
		// and the same tag title.
		other.findViewById(R.id.textViewSharingCloud).performClick();
		waitFor("the shared cloud", () -> "T. User".equals(firstEvent(other.getExpandableListView(), R.id.privateshared)));
		assertEquals("Place: Rome", firstEvent(other.getExpandableListView(), R.id.textView1));
	}

	@Test
	public void removeAShare() throws Exception {
		String owner = newEmail(), ownerCode = newUser(owner, PASSWORD), friend = newEmail(), stranger = newEmail();
		newUser(friend, PASSWORD);
		String event = newEvent(ownerCode, "sales.csv", "Place", "Rome");
		// Shares are made straight on the service: one to a registered user and one to an address
		// that has no account.
		call("createShareToEvent", ownerCode, "eventidentificationcode", event, "email", friend);
		call("createShareToEvent", ownerCode, "eventidentificationcode", event, "email", stranger);
		signedIn(owner, PASSWORD, ownerCode);
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent(ShareActivity.class, event)).setup().get();
		ListView shared = share.findViewById(R.id.listViewShared), known = share.findViewById(R.id.listView1);
		// Both lists render two rows: listViewShared holds the event's shares, and listView1 the
		// people the owner knows.
		waitFor("the shares and the people", () -> shared.getChildCount() == 2 && known.getChildCount() == 2);
		assertEquals(friend + " " + stranger, text(shared.getChildAt(0), R.id.email) + " " + text(shared.getChildAt(1), R.id.email));
		// Only rows of the share list offer delete.
		assertEquals(View.VISIBLE, shared.getChildAt(0).findViewById(R.id.delete).getVisibility());
		assertEquals(View.GONE, known.getChildAt(0).findViewById(R.id.delete).getVisibility());
		// Tapping a known person copies their address into the input.
		known.performItemClick(known.getChildAt(1), 1, 0);
		assertEquals(stranger, share.emailInput.getText().toString());

		networkDown(true);
		try { // a failed removal, then a failed load of the shares and of the people: each closes its wait dialog and says so
			shared.getChildAt(0).findViewById(R.id.delete).performClick();
			// The latest dialog is the wait dialog, and its closing marks the end of the request.
			waitFor("the failed removal", () -> !ShadowDialog.getLatestDialog().isShowing());
			// A second share screen loads both the shares and the people and both fail. With the
			// failed removal, that gives the three toasts counted below.
			Robolectric.buildActivity(ShareActivity.class, intent(ShareActivity.class, event)).setup();
			waitFor("the failed load", () -> !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			networkDown(false);
		}
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast(share.getString(R.string.error_message_general)));

		// Back online, the first share is removed again. The list reloads with only the address
		// without an account, on screen and on the server.
		shared.getChildAt(0).findViewById(R.id.delete).performClick();
		waitFor("the shares again", () -> shared.getAdapter().getCount() == 1);
		assertEquals(stranger, ((Model_Entity) shared.getAdapter().getItem(0)).email);
		assertEquals(stranger, shares(ownerCode, event));
	}

	@Test
	public void shareWithAProvider() throws Exception {
		String email = newEmail(), user = newUser(email, PASSWORD);
		String event = newEvent(user, "sales.csv", "Place", "Rome");
		signedIn(email, PASSWORD, user);
		// The provider list is opened for this event through its intent.
		customerList providers = Robolectric.buildActivity(customerList.class, intent(customerList.class, event)).setup().get();
		ListView rows = providers.findViewById(R.id.listView_Customers);
		// The service returns two providers; each renders one row.
		waitFor("the providers", () -> rows.getChildCount() == 2);
		View first = rows.getChildAt(0), second = rows.getChildAt(1);
		assertEquals("Studio Verdi Accounting Via Roma 12 office@verdi.example",
				text(first, R.id.TextView_ActivityName) + " " + text(first, R.id.textViewWhere) + " " + text(first, R.id.textViewMail));
		// The first provider has an address and a mail, so both rows show. The second has neither,
		// so both are GONE.
		assertTrue(first.findViewById(R.id.rowWhere).getVisibility() == View.VISIBLE && first.findViewById(R.id.rowMail).getVisibility() == View.VISIBLE);
		assertTrue(second.findViewById(R.id.rowWhere).getVisibility() == View.GONE && second.findViewById(R.id.rowMail).getVisibility() == View.GONE);

		// A row click asks for confirmation. Refusing closes the dialog and keeps the screen open.
		rows.performItemClick(first, 0, 0);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.no).performClick();
		assertFalse(ask.isShowing() || providers.isFinishing());
		networkDown(true);
		try {
			// The same ask reference is clicked again after the row click, which relies on the
			// screen reshowing its one confirmation dialog.
			rows.performItemClick(first, 0, 0);
			ask.findViewById(R.id.yes).performClick();
			waitFor("the error", () -> providers.getString(R.string.view_login_pwrec_err_toast).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			networkDown(false);
		}
		// A failed share leaves the list open so the user can retry.
		assertFalse(providers.isFinishing());
		rows.performItemClick(first, 0, 0);
		ask.findViewById(R.id.yes).performClick();
		waitFor("the share", providers::isFinishing);
		assertEquals(providers.getString(R.string.sharedsp), ShadowToast.getTextOfLatestToast());
		// The provider's mail address is what the server records as the share.
		assertEquals("office@verdi.example", shares(user, event));
	}

	@Test
	public void searchByFileNameThenUseTheFile() throws Exception {
		String email = newEmail(), user = newUser(email, PASSWORD);
		newEvent(user, "sales.csv", "Place", "Rome");
		newEvent(user, "sunset.png", "Year", "2014");
		PersonalCloudListActivity list = openList(email, user);
		list.findViewById(R.id.tvsearch).performClick();
		// The search link on the list starts SearchActivity, built here from that intent.
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ExpandableListView results = search.findViewById(R.id.pull_refresh_expandable_list);
		search.filenameToSearch.setText("sales");
		search.buttonSearch.performClick();
		// One matching event renders as its group row plus its expanded file row, hence two child
		// views for one group.
		waitFor("the matching event", () -> results.getChildCount() == 2);
		assertEquals(1, search.mNewAdapter.getGroupCount());

		// Child view 1 is the file row; clicking it fills and shows the file details.
		results.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, search.filedetails.getVisibility());
		assertEquals("sales.csv", search.textView1.getText().toString());
		search.buttonsharelink.performClick();
		Intent send = shadowOf(search).getNextStartedActivity();
		// The share-link intent carries the file's S3 address exactly as newEvent stored it.
		assertEquals(S3 + "dem20140000000000sales.csv", send.getStringExtra(Intent.EXTRA_TEXT));
		search.buttondownload.performClick();
		waitFor("the download", () -> search.getString(R.string.user_message_download_complete).equals(ShadowToast.getTextOfLatestToast()));
		// The upload menu item starts the uploader screen.
		shadowOf(search).clickMenuItem(R.id.action_upload);
		assertEquals(S3UploaderActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());

		// Deleting the file reruns the search, which now comes back empty, and the server's event
		// list no longer names the file.
		search.buttondelete.performClick();
		waitFor("the search again, now empty", () -> search.empty.getVisibility() == View.VISIBLE);
		assertFalse(call("getEvents", user).contains("sales.csv"));
	}

	@Test
	public void searchByTagFromTheListAndTheGrid() throws Exception {
		String email = newEmail(), user = newUser(email, PASSWORD);
		newEvent(user, "sales.csv", "Place", "Rome");
		String second = newEvent(user, "sunset.png", "Year", "2014");
		PersonalCloudListActivity list = openList(email, user);
		// The list screen's grid shows every tag of the user's events.
		GridView listTags = list.findViewById(R.id.gridViewMetadatas);
		waitFor("the list's tags", () -> shown(listTags).equals("Place: Rome, Year: 2014"));
		// Tapping a tag in the list opens search with its attribute and value already filled in.
		listTags.performItemClick(null, 0, 0);
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("Place Rome", search.attributeToSearch.getText() + " " + search.valueToSearch.getText());
		search.buttonSearch.performClick();
		waitFor("the event tagged Place: Rome", () -> search.mNewAdapter != null);
		assertEquals("sales.csv", search.mNewAdapter.getGroup(0).getAggregates().get(0).name);
		search.attributeToSearch.setText("");
		// Typing one letter asks for suggestions, as in the tag editor.
		search.attributeToSearch.append("Y");
		waitFor("suggestions", () -> search.attributeToSearch.getAdapter() != null);
		assertEquals("Year", search.attributeToSearch.getAdapter().getItem(0));

		GridView tags = search.findViewById(R.id.gridViewMetadatas);
		waitFor("the tag grid", () -> shown(tags).equals("Place: Rome, Year: 2014"));
		// Position 1 is Year: 2014, so the search fields take that tag.
		tags.performItemClick(null, 1, 0);
		assertEquals("Year 2014", search.attributeToSearch.getText() + " " + search.valueToSearch.getText());
		search.buttonSearch.performClick();
		waitFor("the event tagged Year: 2014", () -> search.mNewAdapter.getGroup(0).eventidentificationcode.equals(second));
		assertEquals(1, search.mNewAdapter.getGroupCount());
		ExpandableListView results = search.findViewById(R.id.pull_refresh_expandable_list);
		// The event menu in the search results passes the found event's code, the same as the one
		// in the list.
		assertEquals(second, eventMenu(search, results, "Share").getStringExtra("event"));

		search.buttonReset.performClick();
		assertEquals("", search.attributeToSearch.getText() + "" + search.valueToSearch.getText());
	}

	@Test
	public void searchByDates() throws Exception {
		String email = newEmail(), user = newUser(email, PASSWORD);
		String event = newEvent(user, "sales.csv", "Place", "Rome");
		PersonalCloudListActivity list = openList(email, user);
		list.findViewById(R.id.tvsearch).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		Calendar today = Calendar.getInstance();
		// The new event is dated today, so a range from today to today finds it. Calendar months
		// count from 0.
		int year = today.get(Calendar.YEAR), month = today.get(Calendar.MONTH), day = today.get(Calendar.DAY_OF_MONTH);
		pick(SearchActivity.buttonStartDate, year, month, day);
		pick(SearchActivity.buttonEndDate, year, month, day);
		// createStringDate takes the month from 1, hence month + 1.
		assertEquals(SearchActivity.createStringDate(year, month + 1, day), SearchActivity.buttonEndDate.getText().toString());
		search.buttonSearch.performClick();
		waitFor("today's event", () -> search.mNewAdapter != null);
		assertEquals(event, search.mNewAdapter.getGroup(0).eventidentificationcode);

		// With the start moved to 1 January of next year, no event can match.
		pick(SearchActivity.buttonStartDate, year + 1, 0, 1);
		search.buttonSearch.performClick();
		waitFor("nothing from next year on", () -> search.empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void theLastTagStaysAndBadEMailsShareNothing() throws Exception {
		String email = newEmail(), user = newUser(email, PASSWORD), friend = newEmail();
		String event = newEvent(user, "sales.csv", "Place", "Rome");
		signedIn(email, PASSWORD, user);
		MetaDataEdit edit = Robolectric.buildActivity(MetaDataEdit.class, intent(MetaDataEdit.class, event)).setup().get();
		GridView grid = edit.findViewById(R.id.gridView1);
		waitFor("the event's tag", () -> shown(grid).equals("Place: Rome"));
		// Removing the only tag is refused with error_onemeta, and the button stays Add.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertEquals(edit.getString(R.string.error_onemeta), ShadowToast.getTextOfLatestToast());
		assertEquals("Add", edit.buttoncaricatag.getText().toString());

		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent(ShareActivity.class, event)).setup().get();
		// None of these addresses starts a share, so the screen is still open after all three
		// clicks.
		for (String bad : new String[] { "a@example.com", "someone@example", "" }) {
			share.emailInput.setText(bad);
			share.findViewById(R.id.yes).performClick();
		}
		assertFalse(share.isFinishing());
		share.emailInput.setText(friend);
		share.findViewById(R.id.yes).performClick();
		waitFor("the good share", share::isFinishing);
		assertEquals(friend, shares(user, event));
	}

	@Test
	public void parsersAndDates() throws Exception {
		Parser_SimpleEntity people = new Parser_SimpleEntity();
		// Two entries share an address, so the second (u2) is dropped. The third has an empty
		// EnduserCode, so its PotentialCode and potentialemail are used instead.
		assertTrue(people.parseCMSJson("{\"data\":[{\"EnduserCode\":\"u1\",\"email\":\"a@x.com\"},{\"EnduserCode\":\"u2\",\"email\":\"a@x.com\"},"
				+ "{\"EnduserCode\":\"\",\"PotentialCode\":\"p1\",\"potentialemail\":\"b@x.com\"}]}", true));
		StringBuilder got = new StringBuilder();
		for (Model_Entity e : people.getList())
			got.append(e.EntityCode).append(' ').append(e.email).append(' ').append(e.removable).append("; ");
		assertEquals("u1 a@x.com true; p1 b@x.com true; ", got.toString());
		// Text that is not JSON makes the parser report false.
		assertFalse(new Parser_SimpleEntity().parseCMSJson("no json", false));

		Parser_Customer customers = new Parser_Customer();
		assertTrue(customers.parseCMSJson("{\"data\":[{\"CustomerCode\":\"c1\",\"Firstname\":\"Studio\"}]}", true));
		List<Model_Customer> rows = customers.getList();
		// With the flag true the parser puts a placeholder row first ("Select one" with code NA),
		// then the parsed customers.
		assertEquals("Select one NA, Studio c1", rows.get(0).Firstname + " " + rows.get(0).CustomerCode + ", " + rows.get(1).Firstname + " " + rows.get(1).CustomerCode);
		// Text that is not JSON still returns false even when the placeholder is asked for.
		assertFalse("no json, with the placeholder", new Parser_Customer().parseCMSJson("no json", true));

		// Month and day are padded to two digits: 3 and 5 become 2014-03-05.
		assertEquals("2014-03-05 2014-12-25", SearchActivity.createStringDate(2014, 3, 5) + " " + SearchActivity.createStringDate(2014, 12, 25));
		// Saved credentials for a code with no events, just so the search screen can open; its
		// intent carries a null event.
		signedIn(newEmail(), PASSWORD, "nobody");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent(SearchActivity.class, null)).setup().get();
		// Month 1 is February, so the start date is 2014-02-10.
		pick(SearchActivity.buttonStartDate, 2014, 1, 10);
		List<String> shown = new ArrayList<String>();
		// The same day and next year are accepted. 2014-02-09 and 2014-01-20 fall before the
		// start, so the button keeps "End date" and dateEnd stays NA.
		for (int[] end : new int[][] { { 2014, 1, 10 }, { 2014, 1, 9 }, { 2014, 0, 20 }, { 2015, 0, 1 } }) {
			pick(SearchActivity.buttonEndDate, end[0], end[1], end[2]);
			shown.add(SearchActivity.buttonEndDate.getText() + "/" + SearchActivity.params.get("dateEnd"));
		}
		assertEquals("[2014-02-10/2014-02-10, End date/NA, End date/NA, 2015-01-01/2015-01-01]", shown.toString());
	}

	private static final String S3 = "https://s3.amazonaws.com/example-bucket/";

	/**
	 * Calls the service script named by php, with entity set to the user and further keys and
	 * values taken two at a time. Failures become unchecked so the helper works inside wait
	 * lambdas.
	 */
	private static String call(String php, String user, String... pairs) {
		Bundle params = new Bundle();
		params.putString("entity", user);
		for (int i = 0; i < pairs.length; i += 2)
			params.putString(pairs[i], pairs[i + 1]);
		try {
			return new connection().openUrl("https://cloud.example:90/ws/personalcloud/" + php + ".php", "test", params);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** An event of the user's with one of the seeded S3 files and one tag; returns its code. */
	private static String newEvent(String user, String file, String attribute, String value) {
		// nanoTime keeps event, aggregate and tag codes unique across tests on the same server.
		String event = "evt" + System.nanoTime();
		call("createEvent", user, "eventidentificationcode", event);
		call("createAggregateToEvent", user, "eventidentificationcode", event, "dataaggregatecode", "agg" + System.nanoTime(),
				"dataaggregatetype", file.endsWith(".png") ? "pn" : "cs", "content", S3 + "dem20140000000000" + file);
		call("createMetadataEvent", user, "eventidentificationcode", event, "metadatacode", "tag" + System.nanoTime(), "attribute", attribute,
				"value", value, "EAVType", value.matches("[0-9]+") ? "LON" : "STR", "TAGattribute", attribute);
		return event;
	}

	/** The event's live tags on the server, as "attribute=value TYPE, ...". */
	private static String tags(String user, String event) {
		JSONArray data = data("getMetadataToEvent", user, event);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++) {
			JSONObject t = data.optJSONObject(i);
			String type = t.optString("EAVType");
			// The value field is chosen by type: LON reads valuelong, any other type valuestring.
			out.add(t.optString("attribute") + "=" + t.optString(type.equals("LON") ? "valuelong" : "valuestring") + " " + type);
		}
		return String.join(", ", out);
	}

	/** The e-mails the event is shared with on the server. */
	private static String shares(String user, String event) {
		JSONArray data = data("getSharesToEvent", user, event);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < data.length(); i++)
			out.add(data.optJSONObject(i).optString("email", data.optJSONObject(i).optString("potentialemail")));
		return String.join(", ", out);
	}

	private static JSONArray data(String php, String user, String event) {
		try {
			// Parses the service's answer and takes its data array. A reply that is not JSON or
			// has no array raises IllegalStateException.
			return new JSONObject(call(php, user, "eventidentificationcode", event)).getJSONArray("data");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Signs in from the launcher with the saved user, as at the app's start, and opens the list it starts. */
	private static PersonalCloudListActivity openList(String email, String code) throws Exception {
		// The saved credentials let the launcher sign in on its own without typing.
		signedIn(email, PASSWORD, code);
		M3LoginActivity login = Robolectric.buildActivity(M3LoginActivity.class).setup().get();
		waitFor("the sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(PersonalCloudListActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
	}

	/** Opens the first event's menu ("more") and picks the item; returns the intent it starts. */
	private static Intent eventMenu(Activity screen, ExpandableListView events, String item) throws Exception {
		waitFor("the event", () -> events.getChildCount() > 0);
		// The "more" button on the first row opens the event's menu dialog.
		events.getChildAt(0).findViewById(R.id.more).performClick();
		waitFor("the event menu", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// Every item whose title matches is clicked; there is no break.
		for (int i = 0; i < menu.getCount(); i++)
			if (((MenuItem) menu.getItemAtPosition(i)).getTitle().toString().equals(item))
				menu.performItemClick(menu.getChildAt(i), i, 0);
		// Returns whatever the item click started, or null if nothing was started.
		return shadowOf(screen).getNextStartedActivity();
	}

	/** Sets a date (month from 0) with the button's date picker. */
	private static void pick(Button button, int year, int month, int day) throws Exception {
		button.performClick();
		waitFor("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Setting the date and pressing OK delivers it to the screen's listener. idle then runs
		// the posted work, so the button text and search params are updated before the caller
		// reads them.
		picker.updateDate(year, month, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent intent(Class<?> screen, String event) {
		// The event extra may be null, as in parsersAndDates.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("event", event);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The text of the first event row's view. */
	private static String firstEvent(ExpandableListView events, int id) {
		// Returns null while the list has no rows, so waits can poll it without failing.
		return events.getChildCount() == 0 ? null : text(events.getChildAt(0), id);
	}

	/** The tags a grid shows, as "Place: Rome, Year: 2014". */
	private static String shown(GridView grid) {
		List<String> out = new ArrayList<String>();
		// The null check in the loop condition yields "" until the grid has an adapter, so waits
		// can poll early.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
			out.add(((Model_MetaData) grid.getAdapter().getItem(i)).metadatacomplete);
		return String.join(", ", out);
	}
}
