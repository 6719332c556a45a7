/*
 * Holds one address and tests it against StringChecker.EMAIL_PATTERN.
 */
package app.privolin.david.datawrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Email  {
	private static final String PATTERN = StringChecker.EMAIL_PATTERN;
	private String address;

	private Pattern pattern;
	private Matcher matcher;

	public Email() {
	}

	public Email(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public boolean checkConformity() {
		pattern = Pattern.compile(PATTERN);

		// matches() requires the whole address to fit the pattern, not just a part; the pattern is
		// recompiled on each call, and address must be set, not null.
		matcher = pattern.matcher(address);
		return matcher.matches();

	}


}//end of class
