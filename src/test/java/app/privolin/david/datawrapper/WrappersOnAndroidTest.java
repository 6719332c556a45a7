/*
 * Tests the wrappers that need Android classes, under Robolectric. Model_Date is tested on its two
 * database text forms, parsing back from text, cloning, equality and the printable form.
 * EndUserCode is tested on the shape of a new code. Item is tested on its log text and on the
 * object it hands to the database for each datatype.
 */
package app.privolin.david.datawrapper;

import static org.junit.Assert.*;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.privolin.david.datawrapper.Item.datakind;
import app.privolin.david.datawrapper.Item.datatype;

/** Model_Date, EndUserCode and Item: the wrappers that touch Android classes. */
@RunWith(RobolectricTestRunner.class)
public class WrappersOnAndroidTest {

	@Test
	public void databaseFormsPadTheYearAndCountMonthsFromOne() {
		// The year is padded to four digits and the zero-based month 0 prints as 1. The day is not
		// padded: 5,0,9 gives "0005-1-9".
		assertEquals("0005-1-9", new Model_Date(5, 0, 9).toDBString());
		assertEquals("0050-12-31", new Model_Date(50, 11, 31).toWSDBString());
		assertEquals("NA", new Model_Date(-1, -1, -1).toDBString());
		// An undefined date of all -1 has two forms: "NA" for the local database and a zero
		// timestamp for the web service.
		assertEquals("0000-00-00 00:00:00", new Model_Date(-1, -1, -1).toWSDBString());
	}

	@Test
	public void readBackFromTextWithNoneAndTimeParts() {
		Model_Date d = new Model_Date();
		// A time part after the date is ignored, and month 3 is stored as 2.
		d.setFromDBString("2014-03-05 10:20:30");
		assertTrue(d.isDefined() && d.equals(new Model_Date(2014, 2, 5)));
		// Before each of these inputs, including null, the loop sets a defined date, so each one
		// must itself reset the date to undefined.
		for (String none : new String[] { "NA", "", "0000-00-00 00:00:00", null }) {
			d.setFromDBString("2014-3-5");
			d.setFromDBString(none);
			// An undefined date equals all -1, and it also equals null.
			assertTrue(none, !d.isDefined() && d.equals(new Model_Date(-1, -1, -1)) && d.equals(null));
			assertFalse(d.clone().isDefined());
		}
		// setFromString accepts slashes, and the result prints with dashes.
		d.setFromString("2014/3/5");
		assertEquals("2014-3-5", d.toDBString());
		Model_Date copy = d.clone();
		// The clone is changed after copying to show it shares no state with d.
		copy.day = 6;
		assertTrue(d.equals(new Model_Date(2014, 2, 5)));
		assertFalse(d.equals(copy) || d.equals(null));
	}

	@Test
	public void printableAfterSetFormatAndPresentDay() {
		// setFormat must run before toPrintableString. With the test's default locale it gives the
		// short month/day/year form.
		Model_Date.setFormat(RuntimeEnvironment.getApplication());
		assertEquals("3/5/14", new Model_Date(2014, 2, 5).toPrintableString());
		assertEquals("", new Model_Date(-1, -1, -1).toPrintableString());
		Calendar now = Calendar.getInstance();
		Model_Date today = new Model_Date();
		today.setToPresentDay();
		assertTrue(today.equals(new Model_Date(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))));
	}

	@Test
	public void newCodeIsThreeLettersAndTheTimeWithAZeroBasedMonth() {
		Calendar now = Calendar.getInstance();
		String code = new EndUserCode().getEnduserCode();
		// A new code is three lowercase letters followed by 14 digits.
		assertTrue(code, code.matches("[a-z]{3}\\d{14}"));
		// Characters 3 to 10 are the year, the zero-based month and the day, each padded to two
		// digits. For 5 March 2014 that is 20140205.
		assertEquals(String.format("%d%02d%02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE)), code.substring(3, 11));
	}

	@Test
	public void itemLogAndDatabaseFormsFollowTheDatatype() {
		Context context = RuntimeEnvironment.getApplication();
		// Each of the three view kinds holds "typed", so each datatype backed by a view must read
		// the view's text.
		TextView[] views = { new AutoCompleteTextView(context), new EditText(context), new TextView(context) };
		for (TextView v : views)
			v.setText("typed");
		// Each row gives the value, its datatype and the log text it must produce. The undeclared
		// type logs a fixed marker.
		Object[][] cases = { { 1.5f, datatype._float, "1.5" }, { new Email("a@example.com"), datatype.email, "a@example.com" },
				{ "text", datatype.string, "text" }, { views[0], datatype.autocomplete, "typed" }, { views[1], datatype.edittext, "typed" },
				{ views[2], datatype.textview, "typed" }, { new Username("anna"), datatype.username, "anna" },
				{ new Password("pw12"), datatype.password, "pw12" }, { new City("Roma"), datatype.city, "Roma" },
				{ new Country("Italia"), datatype.country, "Italia" }, { new EndUserCode("abc1"), datatype.endusercode, "abc1" },
				{ new Gender(Gender.gender.male), datatype.gender, "M" }, { new Model_Date(2014, 2, 5), datatype.date, "2014-3-5" },
				{ Currency.getInstance("EUR"), datatype.currency, "EUR" }, { 7, datatype._int, "7" },
				{ true, datatype._boolean, "true" }, { "x", datatype.undeclared, "undeclared!!" } };
		for (Object[] c : cases) {
			Item item = new Item(c[0], (datatype) c[1], datakind.Notes);
			assertEquals(c[2], item.printToLog());
			// getItDB hands back the very object stored for every declared type, and null for
			// undeclared.
			assertSame(c[1] == datatype.undeclared ? null : c[0], item.getItDB());
		}
		// An empty string is given to the database as "NA".
		assertEquals("NA", new Item("", datatype.string, datakind.Notes).getItDB());
	}
}
