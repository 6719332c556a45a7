/*
 * Tests the plain-Java wrappers. StringChecker is tested per option on what each accepts and
 * rejects, along with the checkConformity methods that rely on it. Gender is tested on its word
 * and letter forms. City and Country are tested on list matching and equality. ErrorsManager is
 * tested on reading the "error" field from a JSON answer.
 */
package app.privolin.david.datawrapper;

import static org.junit.Assert.*;

import org.junit.Test;

import app.privolin.david.datawrapper.StringChecker.checkoptions;

public class WrappersTest {

	@Test
	public void eachCheckerOptionTakesItsFormOnly() {
		StringChecker c = new StringChecker();
		assertTrue(c.chkConformity("anna.b+x@mail.example.com", checkoptions.email));
		assertFalse(c.chkConformity("a@bc.de", checkoptions.email));
		assertTrue(c.chkConformity("Marco_77!", checkoptions.username));
		assertFalse(c.chkConformity("marco rossi", checkoptions.username));
		// The password option takes symbols, a colon and accented letters.
		assertTrue(c.chkConformity("pa$$è:1", checkoptions.password));
		assertTrue(c.chkConformity("Niccolò", checkoptions.name));
		assertFalse(c.chkConformity("Anna Maria", checkoptions.name));
		// The name option refuses a space, while namespaces takes spaces and digits.
		assertTrue(c.chkConformity("Anna Maria 2", checkoptions.namespaces));
		// The generic option takes commas, colons and dots but refuses an empty string.
		assertTrue(c.chkConformity("a note, with: dots.", checkoptions.generic) && !c.chkConformity("", checkoptions.generic));
		assertFalse(c.chkConformity("one.point", checkoptions.nopoint));
		// The number option takes dot and comma separators but refuses letters.
		assertTrue(c.chkConformity("1.234,5", checkoptions.number) && !c.chkConformity("12a", checkoptions.number));
		assertTrue(new Username("marco_77").checkConformity() && new Password("anna1234").checkConformity());
		assertFalse(new Username("m").checkConformity() || new Password("anna 1234").checkConformity());
		assertTrue(new Email("anna@example.com").checkConformity() && !new Email("anna.example.com").checkConformity());
	}

	@Test
	public void genderTextAndLetterFormsBothWays() {
		Gender g = new Gender();
		assertFalse(g.isDefined());
		g.setFromString("FEMALE");
		// setFromString ignores case, and an unknown word leaves the previous value, so g stays
		// female.
		g.setFromString("robot");
		assertTrue(g.isDefined());
		assertEquals("female F", g + " " + g.toDBString());
		Gender h = new Gender();
		// The letter form is read without regard to case.
		h.setFromDBString("m");
		assertEquals("male", h.toString());
		assertFalse(h.equals(g) || h.equals((Gender) null));
		// Copying g's letter form into h makes the two equal.
		h.setFromDBString(g.toDBString());
		assertTrue(h.equals(g));
	}

	@Test
	public void countryAndCityCompareByNameAndMatchTheListExactly() {
		City city = new City("Milano");
		assertTrue(city.chkConformity(new String[] { "Roma", "Milano" }));
		// Matching against the list is exact and case-sensitive, and an empty list never matches.
		assertFalse(city.chkConformity(new String[] { "milano" }) || city.chkConformity(new String[0]));
		// equals takes either another City or a plain String name.
		assertTrue(city.equals(new City("Milano")) && city.equals("Milano"));
		assertFalse(city.equals((City) null));
		Country country = new Country("Italia");
		assertTrue(country.chkConformity(new String[] { "Italia", "Francia" }) && country.equals("Italia"));
		// A lowercase name does not match, and comparing with a null String gives false.
		assertFalse(country.chkConformity(new String[] { "italia" }) || country.equals((String) null));
	}

	@Test
	public void jsonErrorParseGivesTheErrorNoneOrNull() {
		ErrorsManager e = new ErrorsManager();
		// The error text is returned when the field is present.
		assertEquals("already registered", e.jsonErrorParse("{\"error\":\"already registered\"}"));
		// An answer with no error field and one with an empty error both give "".
		assertEquals("", e.jsonErrorParse("{\"data\":[]}"));
		assertEquals("", e.jsonErrorParse("{\"error\":\"\"}"));
		// Text that is not a JSON object gives null.
		assertNull(e.jsonErrorParse("true"));
	}
}
