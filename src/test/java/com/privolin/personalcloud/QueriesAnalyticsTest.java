/*
 * Runs end-to-end checks against the stub server for query and analytics screens. It covers the
 * query market and personal RSS feeds, crafting a query with parameters and a start date, and
 * requesting and viewing analytics reports for a data file or an event. It also checks the catalog
 * and report parsers directly. Each scenario signs in a fresh user through AppTestHelper and
 * builds activities from the intents the previous screen started, so calls must go in order: sign
 * in, build the screen, then wait for its asynchronous loads. AppTestHelper.networkDown is
 * switched on around failure cases and always back off in a finally block, so later steps and
 * tests see a working network.
 */
package com.privolin.personalcloud;

import static com.privolin.personalcloud.AppTestHelper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.privolin.david.asyncWS.connection;
import app.privolin.david.datawrapper.Controller_Codenames_Generator;

import com.privolin.personalcloud.models.Model_EANV;
import com.privolin.personalcloud.models.Model_QueryParams;
import com.privolin.personalcloud.models.Model_activitycatalog;
import com.privolin.personalcloud.parsers.Parser_ActivityCatalog;
import com.privolin.personalcloud.parsers.Parser_EANV;

/** Queries and analytics: the query market with the user's own feeds (EditNameDialog), QueryCraft, and analytics reports
 * on a data file (the list's file details) or an event (AnalyticsRequestActivity), shown by AnalyticsReportView. */
@RunWith(RobolectricTestRunner.class)
public class QueriesAnalyticsTest {

	/**
	 * A feed URL the stub server serves. The feed dialog accepts it, while the missing.xml
	 * neighbour fails to fetch.
	 */
	private static final String FEED = "https://files.example:90/feeds/news.xml";

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/** A fresh signed-in user; returns its code. */
	private static String signIn() throws Exception {
		String email = AppTestHelper.newEmail(), code = AppTestHelper.newUser(email, "pw123456");
		AppTestHelper.signedIn(email, "pw123456", code);
		return code;
	}

	/** The list screen as the launcher opens it for the signed-in user. */
	private static PersonalCloudListActivity list() throws Exception {
		// With stored credentials, the launcher starts the list by itself, so this waits for that
		// intent and builds the list from it.
		M3LoginActivity login = build(M3LoginActivity.class, null);
		waitFor("the sign-in", () -> shadowOf(login).peekNextStartedActivity() != null);
		return build(PersonalCloudListActivity.class, shadowOf(login).getNextStartedActivity());
	}

	/** Opens the query market from the list's sliding menu for a fresh user. */
	private static QueryActivitiesMarket market() throws Exception {
		signIn();
		PersonalCloudListActivity list = list();
		list.findViewById(R.id.tvprototype2).performClick();
		QueryActivitiesMarket market = build(QueryActivitiesMarket.class, shadowOf(list).getNextStartedActivity());
		// The catalog grid fills asynchronously, and tapping a card before it has items would find
		// nothing.
		waitFor("the catalogs", () -> grid(market).getCount() > 0);
		return market;
	}

	/** A fresh signed-in user and a screen built straight from intent extras (name, value, ...). */
	private static <T extends Activity> T screen(Class<T> cls, Object... extras) throws Exception {
		signIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Boolean)
				intent.putExtra((String) extras[i], (Boolean) extras[i + 1]);
			else
				intent.putExtra((String) extras[i], (String) extras[i + 1]);
		return build(cls, intent);
	}

	private static <T extends Activity> T build(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ListAdapter grid(Activity activity) {
		return ((GridView) activity.findViewById(R.id.gridView1)).getAdapter();
	}

	/** Taps the catalog card with this title; returns the screen it opens, or null. */
	private static Intent tap(Activity market, String title) {
		ListAdapter cards = grid(market);
		for (int i = 0; i < cards.getCount(); i++)
			if (title.equals(((TextView) cards.getView(i, null, null).findViewById(R.id.title)).getText().toString()))
				((GridView) market.findViewById(R.id.gridView1)).performItemClick(null, i, 0);
		return shadowOf(market).getNextStartedActivity();
	}

	private static Dialog feedDialog(QueryActivitiesMarket feeds) throws Exception {
		feeds.findViewById(R.id.createrss).performClick();
		// The dialog fragment appears asynchronously under the tag "fragment_edit_name".
		waitFor("the feed dialog", () -> feeds.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") != null);
		return ((EditNameDialog) feeds.getSupportFragmentManager().findFragmentByTag("fragment_edit_name")).getDialog();
	}

	/** Picks a date days away from today in QueryCraft's date dialog. */
	private static void pickDate(QueryCraft craft, int days) throws Exception {
		craft.findViewById(R.id.buttonStartDate).performClick();
		waitFor("the date dialog", () -> craft.getSupportFragmentManager().findFragmentByTag("datepicker") != null);
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) craft.getSupportFragmentManager().findFragmentByTag("datepicker")).getDialog();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, days);
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the date dialog closed", () -> craft.getSupportFragmentManager().findFragmentByTag("datepicker") == null);
	}

	/** Signs in from the launcher a fresh user holding one event with copies of the seed's sales.csv and sunset.png. */
	private static PersonalCloudListActivity listWithCsv() throws Exception {
		String code = signIn();
		Controller_Codenames_Generator codes = new Controller_Codenames_Generator();
		String ws = "https://cloudservice.example:90/ws/personalcloud/";
		Bundle p = new Bundle();
		p.putString("entity", code);
		p.putString("eventidentificationcode", codes.generateEndUserCode());
		assertEquals("true", new connection().openUrl(ws + "createEvent.php", "test", p));
		for (String file : new String[] { "cssales.csv", "pnsunset.png" }) {
			p.putString("dataaggregatecode", codes.generateEndUserCode());
			// The first two characters give the type ("cs" or "pn"). The rest is the file name,
			// which follows the 17-character code in the content URL.
			p.putString("dataaggregatetype", file.substring(0, 2));
			p.putString("content", "https://s3.amazonaws.com/example-bucket/dem20140000000000" + file.substring(2));
			// The service must answer the literal "true", or the later list steps would have
			// nothing to open.
			assertEquals("true", new connection().openUrl(ws + "createAggregateToEvent.php", "test", p));
		}
		PersonalCloudListActivity list = list();
		waitFor("the event list", () -> list.getExpandableListView().getExpandableListAdapter() != null);
		return list;
	}

	/** Clicks a "view" button, picks the first report offered and builds the AnalyticsReportView it opens, once its rows are in. */
	private static AnalyticsReportView firstReport(Activity from, View button) throws Exception {
		// Clears recorded dialogs, so the wait below sees only the report chooser opened by this
		// click.
		ShadowAlertDialog.reset();
		button.performClick();
		waitFor("the reports", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Exactly one report is expected to be offered for the file or event.
		assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AnalyticsReportView report = build(AnalyticsReportView.class, shadowOf(from).getNextStartedActivity());
		waitFor("the report rows", () -> grid(report).getCount() > 0);
		return report;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The first event's request/view button. */
	private static Button button(AnalyticsRequestActivity events) {
		// Draws a fresh group view for event 0 each time, so the button text reflects the
		// adapter's current state.
		return events.getExpandableListAdapter().getGroupView(0, true, null, null).findViewById(R.id.requestanalytics);
	}

	/**
	 * One report row: eventvalueF carries a sort value or "NA".
	 */
	private static String row(String attribute, String a, String f) {
		return "{'eventattribute':'" + attribute + "','eventvalueA':'" + a + "','eventvalueF':'" + f + "'}";
	}

	@Test
	public void personalFeedIsAddedAndDeleted() throws Exception {
		QueryActivitiesMarket feeds = build(QueryActivitiesMarket.class, tap(market(), "My RSS feeds"));
		String[][] added = { { "Harbour news", FEED }, { "Mountain weather", "https://server.example:90/feeds/news.xml" } };
		for (int i = 0; i < added.length; i++) {
			Dialog dialog = feedDialog(feeds);
			((EditText) dialog.findViewById(R.id.txt_rss_name)).setText(added[i][0]);
			EditText url = dialog.findViewById(R.id.txt_rss_url);
			url.setText(added[i][1]);
			// The editor's Done action submits the dialog.
			url.onEditorAction(EditorInfo.IME_ACTION_DONE);
			// A final copy for the lambda. The grid must grow by exactly one feed per submission.
			int count = i + 1;
			waitFor("the new feed", () -> grid(feeds).getCount() == count);
		}
		assertEquals("Harbour news, Mountain weather", feedNames(feeds));

		// The card's done button asks for a confirmation before deleting. The positive answer
		// removes the first feed and leaves the second.
		grid(feeds).getView(0, null, null).findViewById(R.id.buttondone).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(feeds.getString(R.string.delete_rss_description), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("one feed gone", () -> grid(feeds).getCount() == 1);
		assertEquals("Mountain weather", feedNames(feeds));
	}

	private static String feedNames(QueryActivitiesMarket feeds) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid(feeds).getCount(); i++)
			names.add(((TextView) grid(feeds).getView(i, null, null).findViewById(R.id.descr)).getText().toString());
		return String.join(", ", names);
	}

	@Test
	public void queryIsCrafted() throws Exception {
		QueryCraft craft = build(QueryCraft.class, tap(market(), "Twitter search"));
		assertEquals("Twitter search", ((TextView) craft.findViewById(R.id.textViewTitle)).getText().toString());
		AutoCompleteTextView input = craft.findViewById(R.id.editTextInput);
		input.setText("s");
		// Typing one letter should load suggestions that start with it, before the full text
		// replaces it.
		waitFor("the suggestions", () -> input.getAdapter() != null && input.getAdapter().getItem(0).toString().startsWith("s"));
		input.setText("science fair");
		((EditText) craft.findViewById(R.id.editTextValue)).setText("10");
		// Adds the typed text and value as one request parameter.
		craft.findViewById(R.id.buttoncaricatag).performClick();
		pickDate(craft, 10);
		((RadioButton) craft.findViewById(R.id.radio2)).setChecked(true);
		craft.findViewById(R.id.buttondonemeta).performClick();
		waitFor("the query saved", craft::isFinishing);
		assertEquals(String.format(craft.getString(R.string.downloadsearch_success), "1 week"), ShadowToast.getTextOfLatestToast());
		// The space in the text becomes an underscore, and the value is appended after a comma.
		// QueryCraft.query is static, so it still holds the saved query after the screen finishes.
		assertEquals("science_fair,10", QueryCraft.query.RequestParameters);
	}

	@Test
	public void dataFileReportIsRequestedAndShown() throws Exception {
		PersonalCloudListActivity list = listWithCsv();
		ExpandableListAdapter files = list.getExpandableListView().getExpandableListAdapter();
		// Selecting the CSV file shows its details panel with the analytics button.
		files.getChildView(0, 0, false, null, null).performClick();
		waitFor("the file details", () -> list.findViewById(R.id.buttonanalytics).isShown());
		list.findViewById(R.id.buttonanalytics).performClick();

		QueryActivitiesMarket programs = build(QueryActivitiesMarket.class, shadowOf(list).getNextStartedActivity());
		waitFor("the analytics programs", () -> grid(programs).getCount() > 0);
		// Two analytics programs are expected to be offered for the CSV.
		assertEquals(2, grid(programs).getCount());
		AppTestHelper.networkDown(true);
		try {
			((GridView) programs.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
			// With the network down, choosing a program shows the error toast and closes the
			// progress dialog instead of leaving it open.
			waitFor("the failure", () -> programs.getString(R.string.view_login_pwrec_err_toast).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(programs.dialog.isShowing());
		} finally {
			AppTestHelper.networkDown(false);
		}
		((GridView) programs.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		// ProgressDialog is itself an AlertDialog, so the wait skips it to reach the confirmation
		// question.
		waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(programs.getString(R.string.analyticsreportrequest), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the report requested", programs::isFinishing);
		assertEquals(programs.getString(R.string.analyticsreportrequestconfirm), ShadowToast.getTextOfLatestToast());

		// Once a report is requested, selecting the CSV shows the view-analytics button. Selecting
		// the picture hides both buttons, and selecting the CSV again brings the view button back.
		View viewAnalytics = list.findViewById(R.id.buttonviewanalytics);
		files.getChildView(0, 0, false, null, null).performClick();
		waitFor("view analytics", viewAnalytics::isShown);
		files.getChildView(0, 1, true, null, null).performClick();
		waitFor("the picture's details", () -> !list.findViewById(R.id.buttonanalytics).isShown());
		assertFalse(viewAnalytics.isShown());
		files.getChildView(0, 0, false, null, null).performClick();
		waitFor("view analytics again", viewAnalytics::isShown);
		AnalyticsReportView report = firstReport(list, list.findViewById(R.id.buttonviewanalytics));
		ListAdapter rows = grid(report);
		// Rows in the shown report: row 0 sums up with "5 rows", row 1 describes a column, row 2
		// holds a graph that opens ImageView_News, row 3 is the Messages header, row 4 is a
		// message, and row 10 carries a frequency of 0.2.
		assertEquals("5 rows", text(rows.getView(0, null, null), R.id.textViewValue1));
		assertEquals("units, row by row", text(rows.getView(1, null, null), R.id.textViewv1));
		rows.getView(2, null, null).findViewById(R.id.graph).performClick();
		assertEquals(ImageView_News.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Messages", text(rows.getView(3, null, null), R.id.textViewv1));
		assertEquals("Jan, apples", text(rows.getView(4, null, null), R.id.textViewv1));
		assertEquals("0.2", text(rows.getView(10, null, null), R.id.textViewv2));
		ShadowAlertDialog.reset();
		rows.getView(4, null, null).findViewById(R.id.showmessage).performClick();
		waitFor("the message", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The message dialog shows a WebView whose HTML bolds each attribute name before its
		// value.
		WebView message = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertTrue(shadowOf(message).getLastLoadDataWithBaseURL().data.contains("<b>units</b>: 120"));
		// The top icon closes the report screen.
		report.findViewById(R.id.icontop).performClick();
		assertTrue(report.isFinishing());
	}

	@Test
	public void eventReportIsRequestedAndShown() throws Exception {
		PersonalCloudListActivity list = listWithCsv();
		list.findViewById(R.id.tvanalytics).performClick();
		AnalyticsRequestActivity events = build(AnalyticsRequestActivity.class, shadowOf(list).getNextStartedActivity());
		waitFor("the events", () -> events.getExpandableListAdapter() != null);
		Button request = button(events);
		assertEquals(events.getString(R.string.reqanalyticsreport), request.getText().toString());
		request.performClick();
		waitFor("the question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After confirming, the event's button switches from the request text to the view text.
		waitFor("the list again", () -> button(events).getText().toString().equals(events.getString(R.string.viewanalyticsreport)));
		assertEquals(events.getString(R.string.analyticsreportrequestconfirm), ShadowToast.getTextOfLatestToast());

		AnalyticsReportView report = firstReport(events, button(events));
		// An event's report starts with a count of its files, here the CSV and the picture.
		assertEquals("2 files", text(grid(report).getView(0, null, null), R.id.textViewValue1));

		// No extras are set here. The same intent is reused for both builds below.
		Intent again = new Intent(events, AnalyticsReportView.class);
		AppTestHelper.networkDown(true);
		try {
			AnalyticsReportView failed = build(AnalyticsReportView.class, again);
			waitFor("the failure", () -> events.getString(R.string.view_login_pwrec_err_toast).equals(ShadowToast.getTextOfLatestToast()));
			// A failed load closes the progress dialog and shows the error toast.
			assertFalse(failed.dialog.isShowing());
		} finally {
			AppTestHelper.networkDown(false);
		}
		// With the request queue stopped, the load never answers, so the progress dialog stays up
		// until the top icon dismisses it.
		UILApplication.getRequestQueue().stop();
		AnalyticsReportView left = build(AnalyticsReportView.class, again);
		assertTrue(left.dialog.isShowing());
		left.findViewById(R.id.icontop).performClick();
		assertFalse(left.dialog.isShowing());
	}

	@Test
	public void feedDialogRefusesShortNamesBadUrlsAndFailingFetches() throws Exception {
		QueryActivitiesMarket feeds = screen(QueryActivitiesMarket.class, "child", true, "ProcessingTypeCode", "PR1", "ACServiceCatalogCode", "SC2");
		Dialog dialog = feedDialog(feeds);
		EditText name = dialog.findViewById(R.id.txt_rss_name), url = dialog.findViewById(R.id.txt_rss_url);
		// Each pair must be refused at once with the datawrong toast: a two-letter name, "http"
		// alone, and feed URLs ending in .zip or .jpg.
		String[][] refused = { { "ab", FEED }, { "News", "http" }, { "News", FEED + ".zip" }, { "News", FEED + ".jpg" } };
		for (String[] input : refused) {
			ShadowToast.reset();
			name.setText(input[0]);
			url.setText(input[1]);
			url.onEditorAction(EditorInfo.IME_ACTION_DONE);
			assertEquals(input[1], feeds.getString(R.string.datawrong), ShadowToast.getTextOfLatestToast());
		}
		ShadowToast.reset();
		// This URL passes those checks but fails to fetch. The same toast arrives asynchronously,
		// the dialog stays open and no feed is added.
		url.setText("https://files.example:90/feeds/missing.xml");
		url.onEditorAction(EditorInfo.IME_ACTION_DONE);
		waitFor("the failed fetch", () -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(feeds.getString(R.string.datawrong), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing() && grid(feeds).getCount() == 0);
	}

	@Test
	public void inactiveCatalogWaitsAndListButtonsOpenTheirCatalogs() throws Exception {
		QueryActivitiesMarket market = screen(QueryActivitiesMarket.class, "child", false, "analyticsdocs", false);
		waitFor("the catalogs", () -> grid(market).getCount() > 0);
		// The inactive catalog starts nothing, so tap returns null and a coming-soon toast appears
		// instead.
		assertNull(tap(market, "Facebook pages"));
		assertEquals("This feature is coming soon!", ShadowToast.getTextOfLatestToast());

		PersonalCloudListActivity list = build(PersonalCloudListActivity.class, null);
		int[] buttons = { R.id.viewrss, R.id.viewtwt };
		String[] catalogs = { "cat20140000000002", "cat20140000000001" };
		for (int i = 0; i < 2; i++) {
			View button = list.findViewById(buttons[i]);
			// The click is repeated inside the wait, because a click made before the list's
			// catalogs load starts no activity.
			waitFor("the list's catalogs", () -> {
				button.performClick();
				return shadowOf(list).peekNextStartedActivity() != null;
			});
			Intent craft = shadowOf(list).getNextStartedActivity();
			assertEquals(QueryCraft.class.getName(), craft.getComponent().getClassName());
			// Each list button opens QueryCraft on its own catalog code.
			assertEquals(catalogs[i], craft.getStringExtra("ACActivityCatalogCode"));
		}
	}

	@Test
	public void queryCraftTakesCleanParametersAndNeedsThemAndADate() throws Exception {
		QueryCraft craft = screen(QueryCraft.class, "queryTypePA", "1", "queryTypeFU", "1");
		ListAdapter params = grid(craft);
		// Submitting with no parameters shows the missing-input error.
		craft.findViewById(R.id.buttondonemeta).performClick();
		assertEquals(craft.getString(R.string.error_search_input), ShadowToast.getTextOfLatestToast());
		EditText input = craft.findViewById(R.id.editTextInput), value = craft.findViewById(R.id.editTextValue);
		// The first pair adds nothing. The second adds a cleaned parameter. The third is stored as
		// the text "abc" alone.
		String[][] typed = { { "ab", "" }, { "new york+, city", "1,5 x" }, { "abc", "5" } };
		for (String[] words : typed) {
			input.setText(words[0]);
			value.setText(words[1]);
			craft.findViewById(R.id.buttoncaricatag).performClick();
		}
		assertEquals(2, params.getCount());
		// In the text, '+' and ',' are dropped and spaces become underscores. In the value, the
		// comma becomes a dot and the space an underscore, and the two parts are joined by a
		// comma. The shown form keeps the raw text and value joined by a space.
		assertEquals("new_york_city,1.5_x", ((Model_QueryParams) params.getItem(0)).RequestParameter);
		assertEquals("new york+, city 1,5 x", ((Model_QueryParams) params.getItem(0)).RequestParameterShow);
		assertEquals("abc", ((Model_QueryParams) params.getItem(1)).RequestParameter);
		craft.findViewById(R.id.buttondonemeta).performClick();
		// Parameters alone are not enough, because a start date is also required.
		assertEquals(craft.getString(R.string.error_search_date), ShadowToast.getTextOfLatestToast());
		GridView grid = craft.findViewById(R.id.gridView1);
		// A long press on a parameter removes it, leaving "abc".
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		assertTrue(params.getCount() == 1 && ((Model_QueryParams) params.getItem(0)).RequestParameter.equals("abc"));

		QueryCraft child = screen(QueryCraft.class, "child", true, "endpointURL", FEED, "ACActivityCatalogCode", "fee20140101000000",
				"EndpointCode", "r2", "ProcessingTypeCode", "PR1", "queryTypePA", "0", "queryTypeFU", "1");
		// A child screen with an endpointURL hides the text input, and its query parameter is the
		// endpoint itself.
		assertEquals(View.INVISIBLE, child.findViewById(R.id.editTextInput).getVisibility());
		pickDate(child, 1);
		AppTestHelper.networkDown(true);
		try {
			child.findViewById(R.id.buttondonemeta).performClick();
			waitFor("the failure", () -> child.getString(R.string.view_login_pwrec_err_toast).equals(ShadowToast.getTextOfLatestToast()));
			// With the network down, saving fails without leaving the progress dialog up or
			// closing the screen, so the user can retry.
			assertFalse(child.dialogGeneral.isShowing() || child.isFinishing());
		} finally {
			AppTestHelper.networkDown(false);
		}
		child.findViewById(R.id.buttondonemeta).performClick();
		waitFor("the feed's query saved", child::isFinishing);
		assertEquals(FEED, QueryCraft.query.RequestParameters);
	}

	@Test
	public void queryCraftDatesFollowTheCatalogsPastAndFuture() throws Exception {
		QueryCraft future = screen(QueryCraft.class, "queryTypePA", "0", "queryTypeFU", "1");
		TextView start = future.findViewById(R.id.buttonStartDate);
		pickDate(future, -1);
		// A future-only catalog rejects yesterday. The button keeps its placeholder and no
		// starting date is stored.
		assertEquals(future.getString(R.string.queryTypePA_error), ShadowToast.getTextOfLatestToast());
		assertEquals(future.getString(R.string.startdate), start.getText().toString());
		assertNull(QueryCraft.query.StartingFrom);
		pickDate(future, 0);
		Calendar today = Calendar.getInstance();
		String day = QueryCraft.createStringDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
		assertEquals(day, start.getText().toString());
		// Today is accepted. The button shows yyyy-MM-dd, and the query stores the same digits
		// without dashes.
		assertEquals(day.replace("-", ""), QueryCraft.query.StartingFrom);
		assertEquals("FU", QueryCraft.query.QueryType);

		QueryCraft past = screen(QueryCraft.class, "queryTypePA", "1", "queryTypeFU", "0");
		RadioButton hourly = past.findViewById(R.id.radio0);
		hourly.setChecked(true);
		// A past-only catalog accepts a date 400 days back. It then disables the hourly option and
		// switches the choice to the next option.
		pickDate(past, -400);
		assertEquals("PA", QueryCraft.query.QueryType);
		assertTrue(!hourly.isEnabled() && ((RadioButton) past.findViewById(R.id.radio1)).isChecked());
		ShadowToast.reset();
		pickDate(past, 1);
		// Tomorrow is rejected with the same error message, and the query type stays PA.
		assertEquals(past.getString(R.string.queryTypePA_error), ShadowToast.getTextOfLatestToast());
		assertEquals("PA", QueryCraft.query.QueryType);

		// Months are 1-based here and zero-padded, so (2014, 3, 7) gives "2014-03-07".
		assertEquals("2014-03-07 2014-11-25", QueryCraft.createStringDate(2014, 3, 7) + " " + QueryCraft.createStringDate(2014, 11, 25));
		// The full form is yyyyMMddHHmmss with every field padded to two digits, so 9:05:30 gives
		// "090530".
		assertEquals("20140307090530", QueryCraft.createCompleteStringDate(2014, 3, 7, 9, 5, 30));
		assertEquals("20141125235909", QueryCraft.createCompleteStringDate(2014, 11, 25, 23, 59, 9));
	}

	@Test
	public void catalogParserMarksFeedsRemovableAndKeepsOneOfEqualNameAndDescription() {
		Parser_ActivityCatalog parser = new Parser_ActivityCatalog();
		// Only the PersonalCloud_RSS_FEED type is marked removable. An entry without an acttype is
		// not.
		assertTrue(parser.parseCMSJson("{'catalogs':[{'ActivityCatalogName':'My_Feed','ActivityCatalogDescription':'My_Feed','acttype':'PersonalCloud_RSS_FEED'},"
				+ "{'ActivityCatalogName':'RSS_search','ActivityCatalogDescription':'The_news','acttype':'PersonalCloud_RSS'},{'ActivityCatalogName':'x'}]}"));
		Model_activitycatalog feed = parser.getList().get(0), search = parser.getList().get(1);
		assertTrue(feed.canRemove && !search.canRemove && !parser.getList().get(2).canRemove);
		// Underscores become spaces. When the name equals the description, the name is blanked and
		// only the description remains.
		assertEquals("|My Feed", feed.ACActivityCatalogName + "|" + feed.ACActivityCatalogDescription);
		assertEquals("RSS search|The news", search.ACActivityCatalogName + "|" + search.ACActivityCatalogDescription);
	}

	@Test
	public void analyticsScreenSaysWhenThereAreNoEvents() throws Exception {
		signIn();
		AnalyticsRequestActivity events = build(AnalyticsRequestActivity.class, null);
		// A new user has no events, so the empty view is shown instead of the list.
		waitFor("the empty text", () -> events.findViewById(android.R.id.empty).isShown());
		assertFalse(events.getExpandableListView().isShown());
	}

	@Test
	public void reportParserOrdersSectionsWithHeadersAndSortsFrequencies() {
		Parser_EANV parser = new Parser_EANV();
		// The input order is shuffled. The expected output puts balls first, then the graph
		// description and the graph. The messages, mentions and word frequencies each come under a
		// header row. Frequencies are sorted by eventvalueF from high to low: 0.9, 0.5, 0.2.
		assertTrue(parser.parseCMSJson("{'events':[" + row("frequencyword", "low", "0.2") + "," + row("messages", "m", "NA") + ","
				+ row("frequencyword", "high", "0.9") + "," + row("graph", "g", "NA") + "," + row("mentions", "@a", "NA") + ","
				+ row("graphdescription", "d", "NA") + "," + row("balls", "b", "NA") + "," + row("frequencyword", "mid", "0.5") + "]}"));
		StringBuilder order = new StringBuilder();
		for (Model_EANV r : parser.getList())
			order.append(r.attribute == Model_EANV.Attribute.title ? "[" + r.eventvalueA + "]" : r.eventvalueA).append(' ');
		assertEquals("b d g [Messages] m [Mentions] @a [Words Frequency] high mid low ", order.toString());

		// A frequency row with an empty eventvalueF fails the whole parse. The list is then empty,
		// so rows from the earlier parse are not kept.
		assertFalse(parser.parseCMSJson("{'events':[" + row("balls", "b", "NA") + "," + row("frequencyword", "w", "") + "]}"));
		assertEquals(0, parser.getList().size());
	}
}
