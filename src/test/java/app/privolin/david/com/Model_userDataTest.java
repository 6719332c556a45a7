/*
 * Checks the Model_userData copy constructor field by field, and Controller_Login.loginCheck. The
 * copy must not share its nation, sex or birth date with the source. It carries the Facebook ID
 * only when the source is Facebook-registered. An undefined birth date must stay "NA" after
 * copying.
 */
package app.privolin.david.com;

import static org.junit.Assert.*;

import java.util.Currency;

import org.junit.Test;

import app.privolin.david.datawrapper.City;
import app.privolin.david.datawrapper.Country;
import app.privolin.david.datawrapper.Email;
import app.privolin.david.datawrapper.EndUserCode;
import app.privolin.david.datawrapper.Gender;
import app.privolin.david.datawrapper.Model_Date;
import app.privolin.david.datawrapper.Username;

/** Model_userData and Controller_Login. */
public class Model_userDataTest {

	@Test
	public void copyFollowsTheCommentedRules() {
		// The first name, country and status are null, and the user is not Facebook-registered
		// although an ID "fb1" is given. The birth month 4 is zero-based.
		Model_userData src = new Model_userData(new Username("anna"), new EndUserCode("abc1"), null, "Rossi", new Email("anna@example.com"),
				new Gender(Gender.gender.female), new City("Roma"), new Country(null), new Model_Date(1990, 4, 12), false, "fb1", null,
				Currency.getInstance("EUR"));
		Model_userData copy = new Model_userData(src);
		// Null first name and null status come through the copy as the text "null".
		assertEquals("anna abc1 null Rossi anna@example.com Roma null EUR", copy.getUserLogin().getUsrname() + " "
				+ copy.getEndUserCode().getEnduserCode() + " " + copy.getUserName() + " " + copy.getUserSurname() + " "
				+ copy.getUserMail().getAddress() + " " + copy.getCity() + " " + copy.getStatus() + " " + copy.getCurrency());
		copy.setNation("Italia");
		// Setting the copy's nation leaves the source's null, so the two do not share a Country.
		assertEquals("Italia null", copy.getNation() + " " + src.getNation());
		// The source is not Facebook-registered, so its "fb1" ID is not copied.
		assertNull(copy.getFacebookID());
		copy.setSex(Gender.gender.male);
		copy.setUserDateOfBirth(2000, 0, 1);
		// Changing the copy left the source female and born 1990-5-12, month 4 printed as 5.
		assertEquals("F 1990-5-12", src.getSex().toDBString() + " " + src.getUserDateOfBirth().toDBString());
		src.setFacebookRegistered(true);
		assertEquals("fb1", new Model_userData(src).getFacebookID());
		src.getUserDateOfBirth().setFromDBString("NA");
		// Setting the source date from "NA" makes it undefined, and the copy prints it as "NA"
		// too.
		assertEquals("NA", new Model_userData(src).getUserDateOfBirth().toDBString());
	}

	@Test
	public void loginCheckPassesOnlyWhenBothPass() {
		Controller_Login login = new Controller_Login();
		assertTrue(login.loginCheck("anna", "anna1234"));
		// A one-letter username fails, and so does a password with a space, even when the other
		// part is valid.
		assertFalse(login.loginCheck("a", "anna1234") || login.loginCheck("anna", "anna 1234"));
	}
}
