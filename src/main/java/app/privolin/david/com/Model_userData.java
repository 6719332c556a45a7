/*
 * Holds one user's profile, with most fields wrapped in small value classes, and offers getters,
 * setters and a copy constructor that rebuilds each wrapper. City and country are handed to
 * callers as plain strings read from their wrappers. The sex, city, country and birth-date setters
 * change the wrapper already held instead of replacing it. They therefore need an object made by
 * the default constructor, or one given non-null wrappers.
 */
package app.privolin.david.com;

import app.privolin.david.datawrapper.City;
import app.privolin.david.datawrapper.Country;
import app.privolin.david.datawrapper.Email;
import app.privolin.david.datawrapper.EndUserCode;
import app.privolin.david.datawrapper.Gender;
import app.privolin.david.datawrapper.Model_Date;
import app.privolin.david.datawrapper.Username;

import java.util.Currency;
import java.util.Locale;

public class Model_userData {
	private String userName;
	private String userSurname;
	private Username login;
	private Email userMail;
	private Gender sex;
	private City city;
	private Country Nation;
	private String password;
	private Model_Date userDateOfBirth;
	private EndUserCode endUserCode;
	private boolean facebookRegistered;
	public String facebookID;
	public String status;
	public Currency currency;

	public String getFacebookID() {
		return facebookID;
	}
	
	/**
	 * Locale.getLanguage already yields only the language code, such as "en"; the split on
	 * underscore then keeps just the part before any underscore.
	 */
	public String userLanguage(){
		return Locale.getDefault().getLanguage().split("_")[0];
	}

	public void setFacebookID(String facebookID) {
		this.facebookID = facebookID;
	}
	public Currency getCurrency() {
		return currency;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Leaves login, end-user code, names and password null. Fills sex with undeclared, gives empty
	 * email, city and country wrappers, and sets a birth date of -1 for year, month and day.
	 */
	public Model_userData(){
		sex = new Gender();
		userMail = new Email();
		city = new City();	
		Nation = new Country();
		userDateOfBirth = new Model_Date(-1, -1, -1);
		facebookRegistered = false;
	}
	
	/**
	 * Stores the given objects as they are, without copying them; facebookID, status and currency
	 * stay null.
	 */
	public Model_userData(Username userID,EndUserCode endUserCode, String userName, String userSurname,
			Email userMail,
			Gender sex, City city, Country nation,
			Model_Date userDateOfBirth,
			boolean facebookRegistered){
		this.login = userID;
		this.endUserCode = endUserCode;
		this.userName = userName;
		this.userSurname = userSurname;
		this.userMail = userMail;
		this.sex = sex;
		this.city = city;
		this.Nation = nation;
		this.userDateOfBirth = userDateOfBirth;
		this.facebookRegistered = facebookRegistered;
	}
	
	/**
	 * Same as the ten-argument constructor, but it also sets the Facebook ID, status and currency.
	 */
	public Model_userData(Username userID,EndUserCode endUserCode, String userName, String userSurname,
			Email userMail,
			Gender sex, City city, Country nation,
			Model_Date userDateOfBirth,
			boolean facebookRegistered,
			String faceID,
			String status,
			Currency currency){
		this.login = userID;
		this.endUserCode = endUserCode;
		this.userName = userName;
		this.userSurname = userSurname;
		this.userMail = userMail;
		this.sex = sex;
		this.city = city;
		this.Nation = nation;
		this.userDateOfBirth = userDateOfBirth;
		this.facebookRegistered = facebookRegistered;
		this.facebookID = faceID;
		this.status = status;
		this.currency = currency;
	}
	
	/**
	 * Builds a copy whose wrappers are new objects, so setters on the copy leave the source
	 * unchanged. The source must have a non-null login, end-user code, email and birth date,
	 * because each of them is dereferenced. The password is not copied and stays null.
	 */
	public Model_userData(Model_userData src) {
		login = new Username(String.valueOf(src.getUserLogin().getUsrname()));
		endUserCode = new EndUserCode(String.valueOf(src.getEndUserCode().getEnduserCode()));
		userName = new String(String.valueOf(src.getUserName()));
		userSurname = new String(String.valueOf(src.getUserSurname()));
		userMail = new Email(String.valueOf(src.getUserMail().getAddress()));
		if(src.getSex() != null)
			this.sex = new Gender(src.getSex().getSex());
		else
			this.sex = null;
		// A null city or country name gives the copy an empty City or Country, as the source has.
		if(src.getCity() != null)
			city = new City(String.valueOf(src.getCity()));
		else
			city = new City();
		if(src.getNation() != null)
			Nation = new Country(String.valueOf(src.getNation()));
		else
			Nation = new Country();
		// A new Model_Date is built, so later changes to the copy's birth date leave the source
		// unchanged, and an unset birth date stays unset.
		this.userDateOfBirth = src.getUserDateOfBirth().clone();
		this.facebookRegistered = src.isFacebookRegistered();
		// The Facebook ID is copied only for Facebook-registered users; otherwise it stays null in
		// the copy.
		if(this.facebookRegistered)
			facebookID = new String(String.valueOf(src.getFacebookID()));
		this.setStatus(new String(String.valueOf(src.getStatus())));
		// Currency has no copy constructor, so the currency is looked up again by its ISO code.
		if(src.getCurrency() != null)
			this.currency = Currency.getInstance(src.getCurrency().getCurrencyCode());
		else
			this.currency = null;
	}
	public EndUserCode getEndUserCode() {
		return endUserCode;
	}

	public void setEndUserCode(EndUserCode endUserCode) {
		this.endUserCode = endUserCode;
	}

	public boolean isFacebookRegistered() {
		return facebookRegistered;
	}

	public void setFacebookRegistered(boolean facebookRegistered) {
		this.facebookRegistered = facebookRegistered;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public Username getUserLogin() {
		return login;
	}

	public void setUserLogin(Username userID) {
		this.login = userID;
	}

	public String getUserSurname() {
		return userSurname;
	}

	public void setUserSurname(String userSurname) {
		this.userSurname = userSurname;
	}

	public Email getUserMail() {
		return userMail;
	}

	public void setUserMail(Email userMail) {
		this.userMail = userMail;
	}

	public Gender getSex() {
		return sex;
	}

	/**
	 * Changes the value inside the held Gender, so it throws if sex is null, as in a copy made
	 * from a source with no Gender.
	 */
	public void setSex(Gender.gender sex) {
		this.sex.setSex(sex);
	}

	public String getCity() {
		return city.getCity();
	}

	/**
	 * Updates the held City in place; getCity returns its name string, not the wrapper.
	 */
	public void setCity(String city) {
		this.city.setCity(city);
	}

	public String getNation() {
		return Nation.getCountry();
	}

	public void setNation(String nation) {
		this.Nation.setCountry(nation);
	}
	
	public String UserDateOfBirthToString(){
		return userDateOfBirth.toPrintableString();
	}
	
	public Model_Date getUserDateOfBirth(){
		return this.userDateOfBirth;
	}

	/**
	 * The year, month and day getters read fields of the held Model_Date directly, so a user built
	 * by the default constructor gives -1 for each.
	 */
	public int getUserDateOfBirthYear() {
		return userDateOfBirth.year;
	}

	public int getUserDateOfBirthMonth() {
		return userDateOfBirth.month;
	}

	public int getUserDateOfBirthDay() {
		return userDateOfBirth.day;
	}

	/**
	 * Updates the held Model_Date in place instead of creating a new one, so any caller holding
	 * that date object sees the change.
	 */
	public void setUserDateOfBirth(int ye, int mo, int da) {
		this.userDateOfBirth.setDate(ye, mo, da);
	}
	
	public void printToLog(String tag){
	}

}
