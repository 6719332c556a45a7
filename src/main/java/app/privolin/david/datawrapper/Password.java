/*
 * Holds one password and tests it against StringChecker.PASSWORD_PATTERN.
 */
package app.privolin.david.datawrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Password  {
	private static final String PATTERN = StringChecker.PASSWORD_PATTERN;
	private String passwd;

	private Pattern pattern;
	private Matcher matcher;

	public Password(String passwd) {
		this.passwd = passwd;
	}

	public String getPasswd() {
		return passwd;
	}

	public boolean checkConformity() {
		pattern = Pattern.compile(PATTERN);

		// matches() requires the whole password to fit the pattern, not just a part; passwd must
		// not be null.
		matcher = pattern.matcher(passwd);
		return matcher.matches();

	}


}//end of class
