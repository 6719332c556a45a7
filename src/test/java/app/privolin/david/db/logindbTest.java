/*
 * Stores, reads, changes and deletes the single end user in the logindb database under
 * Robolectric. The fast methods are used while the database is closed. The methods that need open
 * and close around them are used inside those calls. The last check shows how nulls and empty
 * strings are stored.
 */
package app.privolin.david.db;

import static org.junit.Assert.*;

import java.util.Currency;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.privolin.david.com.Model_userData;
import app.privolin.david.datawrapper.City;
import app.privolin.david.datawrapper.Country;
import app.privolin.david.datawrapper.Email;
import app.privolin.david.datawrapper.EndUserCode;
import app.privolin.david.datawrapper.Gender;
import app.privolin.david.datawrapper.Model_Date;
import app.privolin.david.datawrapper.Username;

@RunWith(RobolectricTestRunner.class)
public class logindbTest {

	/**
	 * Joins every user field with spaces, so one assertion compares the whole record.
	 */
	private static String fields(Model_userData u) {
		return u.getUserLogin().getUsrname() + " " + u.getEndUserCode().getEnduserCode() + " " + u.getUserName() + " " + u.getUserSurname()
				+ " " + u.getUserMail().getAddress() + " " + u.getSex().toDBString() + " " + u.getCity() + " " + u.getNation() + " "
				+ u.getUserDateOfBirth().toDBString() + " " + u.isFacebookRegistered() + " " + u.getFacebookID() + " " + u.getStatus() + " "
				+ u.getCurrency();
	}

	@Test
	public void storesReadsRewritesAndDeletesTheUser() {
		logindb db = new logindb(RuntimeEnvironment.getApplication());
		db.open();
		db.insertEndUser(new Model_userData(new Username("anna"), new EndUserCode("abc1"), "Anna", "Rossi", new Email("anna@example.com"),
				new Gender(Gender.gender.female), new City("Roma"), new Country("Italia"), new Model_Date(1990, 4, 12), true, "fb1",
				"active", null));
		db.close();
		// fastGetUser and fastRewriteUser are called after close().
		Model_userData read = db.fastGetUser();
		assertEquals("anna abc1 Anna Rossi anna@example.com F Roma Italia 1990-5-12 true fb1 active null", fields(read));
		read.setUserName("Annalisa");
		db.fastRewriteUser(read);
		// updateCurrency returns the number of rows changed: 1 for the stored code and 0 for an
		// unknown one.
		assertEquals(1, (int) db.updateCurrency(Currency.getInstance("EUR"), "abc1"));
		assertEquals(0, (int) db.updateCurrency(Currency.getInstance("EUR"), "nobody"));
		assertEquals("anna abc1 Annalisa Rossi anna@example.com F Roma Italia 1990-5-12 true fb1 active EUR", fields(db.fastGetUser()));

		db.open();
		assertEquals(1, db.deleteEndUser("abc1"));
		// With the only user deleted, getUserData gives null.
		assertNull(db.getUserData());
		// Every field but the code is null or empty.
		db.insertEndUser("xyz2", null, null, null, null, null, "", null, null, null, null, null, "");
		// Nulls and empty strings come back as "NA", gender as "U" and the Facebook flag as false,
		// while the currency stays null.
		assertEquals("NA xyz2 NA NA NA U NA NA NA false NA NA null", fields(db.getUserData()));
		db.close();
	}
}
