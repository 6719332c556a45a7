/*
 * Wraps a username string and checks it against the same pattern StringChecker uses for usernames,
 * compiling that pattern anew on each checkConformity call.
 */
package app.privolin.david.datawrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Username  {
	private static final String PATTERN = StringChecker.USERNAME_PATTERN;
	private String usrname;

	private Pattern pattern;
	private Matcher matcher;

	public Username(String usr) {
		this.usrname = usr;
	}

	public String getUsrname() {
		return usrname;
	}

	public void setUsrname(String usrname) {
		this.usrname = usrname;
	}

	public boolean checkConformity() {
		pattern = Pattern.compile(PATTERN);

		matcher = pattern.matcher(usrname);
		return matcher.matches();

	}


}//end of class
