/*
 * Validates a string against one of eight regular expressions chosen by checkoptions. Each pattern
 * is built once, at class initialisation, by splicing the length strings into a {min,max}
 * quantifier. chkConformity compiles the chosen pattern and requires the whole input to match it.
 */
package app.privolin.david.datawrapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringChecker {

	//per il pattern dell'email posso settare ad hoc i valori dei pattern
	private static String minEmailLenghtFirst="2"; private static String maxEmailLenghtFirst="64";
	/**
	 * Static fields are initialised in declaration order, so each length string must stay above
	 * the pattern that uses it, or the text null is spliced into the quantifier instead.
	 */
	private static String minEmailLenghtSecond="2"; private static String maxEmailLenghtSecond="64";
	private static String minEmailLenghtThird="2"; private static String maxEmailLenghtThird="8";
	/**
	 * A local part of 2 to 64 characters, an @, a domain part of 2 to 64, then a literal dot and a
	 * last part of 2 to 8 characters.
	 */
	public final static String EMAIL_PATTERN = "(^[-+.\\w_]{"+minEmailLenghtFirst+"," + maxEmailLenghtFirst +
                                                "}@[-.\\w_]{"+minEmailLenghtSecond+"," + maxEmailLenghtSecond +
                                                "}\\.[-.\\w]{"+minEmailLenghtThird+"," +maxEmailLenghtThird+"}$)";


	private static String minUsernameLenght="2"; private static String maxUsernameLenght="20";
	/**
	 * The nested brackets form a class union, so word characters, the listed symbols and the
	 * accented letters are all allowed, 2 to 20 of them.
	 */
	public final static String USERNAME_PATTERN = "([\\w[£$?\\-_.,:!@#§òèàùìé]]{"+minUsernameLenght+"," +maxUsernameLenght +"})";

	private static String minNameLenght="2"; private static String maxNameLenght="50";
	public final static String NAME_PATTERN="([a-zA-Zòèàùìé]{"+minNameLenght+"," +maxNameLenght +"})";
	public final static String NAMESPACES_PATTERN="([a-zA-Zòèàùìé 0-9]{"+minNameLenght+"," +maxNameLenght +"})";

	private static String minPasswdLenght="2";private static String maxPasswdLenght="20";
	final static String PASSWORD_PATTERN="([\\w[£$?\\-_.,:!@#§òèàùìé]]{"+minPasswdLenght+"," +maxPasswdLenght +"})";

	private static String minGenericLenght="1";private static String maxGenericLenght="256";
	final static String GENERIC_PATTERN="([\\w\\s[-_.,:!òèàùìé]]{"+minGenericLenght+"," +maxGenericLenght +"})";

    private static String minNopointLenght="1";private static String maxNopointLenght="600";
    final static String NOPOINT_PATTERN= "([\\w\\s[òèàùìé]]{"+minNopointLenght+"," +maxNopointLenght +"})";
    /**
     * The star lets an empty string pass, and commas and dots may appear in any order or number.
     */
    final static String NUMBER_PATTERN= "([0-9,.]*)";
	private Pattern pattern;
	private Matcher matcher;

	public enum checkoptions {
		email, username, password, name, generic, nopoint,number, namespaces
	}
	public StringChecker() {

	}

	/**
	 * Each call recompiles the pattern and overwrites the pattern and matcher fields, which
	 * therefore hold only the latest check; a null datatype throws NullPointerException at the
	 * switch.
	 */
	public boolean chkConformity(String toCheck, checkoptions datatype){boolean result = false;
		switch (datatype){
			case email:
				pattern = Pattern.compile(EMAIL_PATTERN);
				break;
            case username:
                pattern = Pattern.compile(USERNAME_PATTERN);
                break;
            case password:
                pattern = Pattern.compile(PASSWORD_PATTERN);
                break;
            case name:
                pattern = Pattern.compile(NAME_PATTERN);
                break;
            case generic:
                pattern = Pattern.compile(GENERIC_PATTERN);
                break;
            case nopoint:
                pattern = Pattern.compile(NOPOINT_PATTERN);
                break;
            case number:
                pattern = Pattern.compile(NUMBER_PATTERN);
                break;
            case namespaces:
                pattern = Pattern.compile(NAMESPACES_PATTERN);
                break;
		}
		matcher = pattern.matcher(toCheck);
		result = matcher.matches();
		return result;
	}


}
