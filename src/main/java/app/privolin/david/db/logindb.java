/*
 * Keeps a user's profile in one SQLite table whose columns are all text and not null, so absent
 * values are stored as "NA" and mapped back when read. The fast methods open the database, do one
 * job and close it; the other public methods use mDb directly and need open() to have been called
 * first. Rewriting a user deletes rows with that code and then inserts anew, and reading builds a
 * Model_userData from the first row returned.
 */
package app.privolin.david.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.privolin.david.com.Model_userData;
import app.privolin.david.datawrapper.Country;
import app.privolin.david.datawrapper.Email;
import app.privolin.david.datawrapper.EndUserCode;
import app.privolin.david.datawrapper.Gender;
import app.privolin.david.datawrapper.Model_Date;
import app.privolin.david.datawrapper.Username;

import java.util.Currency;

public class logindb {

private static final String DB_NAME = "logindb";
private static final int DB_VERSION = 1;


/**
 * Null until open(), so calling close() before open() throws NullPointerException.
 */
SQLiteDatabase mDb;
DbHelper mDbHelper;
Context mContext;

	public logindb (Context ctx) {
		this.mContext = ctx;
		// Only builds the helper; the database file is created or opened later, on the first
		// getWritableDatabase call in open().
		mDbHelper = new DbHelper(ctx, DB_NAME, null, DB_VERSION);
	}
	public void open() {
		mDb = mDbHelper.getWritableDatabase();
	}
	public void close () {
		mDb.close();
	}

	/**
	 * Returns null when the table is empty or a row cannot be read, since getUserData catches the
	 * error.
	 */
	public Model_userData fastGetUser() {
		open();
		Model_userData usr = getUserData();
		close();
		return usr;
	}

	/**
	 * Deleting first keeps one row per code, because the table has no key to stop duplicates; rows
	 * with other codes remain.
	 */
	public void fastRewriteUser(Model_userData usr){
		open();
		deleteEndUser(usr.getEndUserCode().getEnduserCode());
		insertEndUser(usr);
		close();
	}

	/**
	 * Returns the number of rows updated, 0 when no row has that code.
	 */
	public Integer updateCurrency(Currency currentCurrency, String END_USER_CODE) {
		open();
		Integer rowsaffected = updateCurrencyUser(currentCurrency, END_USER_CODE);
		close();
		return rowsaffected;
	}

	/**
	 * The CREATE statement and every read and write use these names; since the table is created
	 * with IF NOT EXISTS, renaming a column here does not alter a table that already exists.
	 */
	static class LoginMetaData {
		static final String END_USER_TABLE = "logintable";
		static final String END_USER_CODE ="EnduserCode";
		static final String FIRST_NAME ="Firstname";
		static final String LAST_NAME_COMPANY ="LastName_Company";
		static final String EMAIL ="email";
		static final String LOGIN ="Login";
		static final String PASSWORD = "Password";
		static final String FACEBOOK = "facebook";
		static final String NATION ="Nation";
		static final String SEX ="Sex";
		static final String BIRTHDATE ="Birthdate";
		static final String CITY ="City";
		static final String STATUS ="Status";
		static final String CURRENCY = "currency";
	}



	/**
	 * onCreate runs only when the database file does not exist yet; onUpgrade is empty, so raising
	 * DB_VERSION leaves the table as it is.
	 */
	private class DbHelper extends SQLiteOpenHelper {

		public DbHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(ctx, name, factory, version);
		}
		@Override
		public void onCreate(SQLiteDatabase db) {

			db.execSQL(LOGIN_TABLE_CREATE);
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			//UPDATE DATABASE QUI
		}
	}



	public int updateCurrencyUser(Currency userCurrency, String END_USER_CODE){

		ContentValues updatedValues = new ContentValues();

		// Null is stored as "NA", which getUserData turns back into a null currency.
		if (userCurrency == null) updatedValues.put(LoginMetaData.CURRENCY, "NA");
		else updatedValues.put(LoginMetaData.CURRENCY, userCurrency.getCurrencyCode());


		// a null code is bound as the text "null"
		return mDb.update(LoginMetaData.END_USER_TABLE, updatedValues, LoginMetaData.END_USER_CODE +"=?", new String[]{String.valueOf(END_USER_CODE)});
	}


	/**
	 * Login, password, facebook, status and currency fall back to "NA"; the other fields are
	 * written as the model gives them, with sex and birthdate in their DB string forms.
	 */
	public void insertEndUser(Model_userData usr){
		ContentValues cv = new ContentValues();

		cv.put(LoginMetaData.END_USER_CODE, usr.getEndUserCode().getEnduserCode());
		cv.put(LoginMetaData.FIRST_NAME, usr.getUserName());
		cv.put(LoginMetaData.LAST_NAME_COMPANY, usr.getUserSurname());
		cv.put(LoginMetaData.EMAIL, usr.getUserMail().getAddress());
		if (usr.getUserLogin() != null){
			cv.put(LoginMetaData.LOGIN, usr.getUserLogin().getUsrname());
		}
		else cv.put(LoginMetaData.LOGIN, "NA");
		if (usr.getPassword() != null){
			cv.put(LoginMetaData.PASSWORD, usr.getPassword());
		}
		else cv.put(LoginMetaData.PASSWORD, "NA");
		// An empty id is stored as "NA" too, so getUserData treats it as not registered.
		if (usr.facebookID != null){
			if (usr.facebookID.length()>0) cv.put(LoginMetaData.FACEBOOK, usr.facebookID);
			else cv.put(LoginMetaData.FACEBOOK, "NA");
		}
		else cv.put(LoginMetaData.FACEBOOK, "NA");
		cv.put(LoginMetaData.NATION, usr.getNation());
		cv.put(LoginMetaData.SEX, usr.getSex().toDBString());
		// An undefined date is written as "NA", which Model_Date.setFromDBString reads back as
		// undefined.
		cv.put(LoginMetaData.BIRTHDATE, usr.getUserDateOfBirth().toDBString());
		cv.put(LoginMetaData.CITY, usr.getCity());
		if (usr.getStatus() != null){
			cv.put(LoginMetaData.STATUS, usr.getStatus());
		}
		else cv.put(LoginMetaData.STATUS, "NA");

		if (usr.getCurrency() != null){
			if (usr.getCurrency().getCurrencyCode().equals("")) {
				cv.put(LoginMetaData.CURRENCY, "NA");
			}
			else cv.put(LoginMetaData.CURRENCY, usr.getCurrency().getCurrencyCode());
		}
		else cv.put(LoginMetaData.CURRENCY, "NA");
		mDb.insert(LoginMetaData.END_USER_TABLE, null, cv);
	}

	/**
	 * Same columns as the model overload, but here every null argument except EnduserCode becomes
	 * "NA".
	 */
	public void insertEndUser(String EnduserCode, String Firstname, String LastName_Company, String Email,
							  String Login, String Password, String Facebook, String nation, String sex, String birthdate,
							  String City, String Status, String currency){
		ContentValues cv = new ContentValues();

		cv.put(LoginMetaData.END_USER_CODE, EnduserCode);
		if (Firstname != null)
		cv.put(LoginMetaData.FIRST_NAME, Firstname);
		else cv.put(LoginMetaData.FIRST_NAME, "NA");
		if (LastName_Company != null)
		cv.put(LoginMetaData.LAST_NAME_COMPANY, LastName_Company);
		else cv.put(LoginMetaData.LAST_NAME_COMPANY, "NA");
		if (Email != null)
		cv.put(LoginMetaData.EMAIL, Email);
		else cv.put(LoginMetaData.EMAIL, "NA");
		if (Login != null){
			cv.put(LoginMetaData.LOGIN, Login);
		}
		else cv.put(LoginMetaData.LOGIN, "NA");
		if (Password != null){
			cv.put(LoginMetaData.PASSWORD, Password);
		}
		else cv.put(LoginMetaData.PASSWORD, "NA");
		if (Facebook != null){
			if (Facebook.length()>0) cv.put(LoginMetaData.FACEBOOK, Facebook);
			else cv.put(LoginMetaData.FACEBOOK, "NA");
		}
		else cv.put(LoginMetaData.FACEBOOK, "NA");
		if (nation != null)
		cv.put(LoginMetaData.NATION, nation);
		else cv.put(LoginMetaData.NATION, "NA");
		if (sex != null)
		cv.put(LoginMetaData.SEX, sex);
		else cv.put(LoginMetaData.SEX, "NA");
		if (birthdate != null)
				cv.put(LoginMetaData.BIRTHDATE, birthdate);
		else cv.put(LoginMetaData.BIRTHDATE, "NA");
		if (City != null)
		cv.put(LoginMetaData.CITY, City);
		else cv.put(LoginMetaData.CITY, "NA");
		if (Status != null){
			cv.put(LoginMetaData.STATUS, Status);
		}
		else cv.put(LoginMetaData.STATUS, "NA");

		if (currency != null){
			if (currency.equals("")) {
				cv.put(LoginMetaData.CURRENCY, "NA");
			}
			else
				cv.put(LoginMetaData.CURRENCY, currency);
		}
		else
		cv.put(LoginMetaData.CURRENCY, "NA");

		mDb.insert(LoginMetaData.END_USER_TABLE, null, cv);
	}

	/**
	 * Reads the first row only; on an empty table moveToFirst fails, the first getString throws,
	 * and the catch leaves the result null. The finally block closes the cursor on every path.
	 */
	public Model_userData getUserData(){
		Model_userData temp = null;
		Cursor cursor = null;

		try{
			Currency userCurrency=null;
			cursor = fetchEndUser();
			cursor.moveToFirst();
			Username Login;
			EndUserCode EnduserCode;
			String Firstname;
			String LastName_Company;
			Email email;
			app.privolin.david.datawrapper.Gender Sex;
			app.privolin.david.datawrapper.Country Nation;
			app.privolin.david.datawrapper.City City;
			Model_Date Birthdate;
			String facebook = "NA";
			boolean registeredfacebook = false;
			String Status = "NA";

			Login = new Username(cursor.getString(cursor.getColumnIndex(LoginMetaData.LOGIN)));
			EnduserCode = new EndUserCode(cursor.getString(cursor.getColumnIndex(LoginMetaData.END_USER_CODE)));
			Firstname = cursor.getString(cursor.getColumnIndex(LoginMetaData.FIRST_NAME));
			LastName_Company = cursor.getString(cursor.getColumnIndex(LoginMetaData.LAST_NAME_COMPANY));
			email = new Email(cursor.getString(cursor.getColumnIndex(LoginMetaData.EMAIL)));
			Sex = new Gender();
			Sex.setFromDBString(cursor.getString(cursor.getColumnIndex(LoginMetaData.SEX)));
			City = new app.privolin.david.datawrapper.City(cursor.getString(cursor.getColumnIndex(LoginMetaData.CITY)));
			Nation = new Country(cursor.getString(cursor.getColumnIndex(LoginMetaData.NATION)));
			Birthdate = new Model_Date();
			Birthdate.setFromDBString(cursor.getString(cursor.getColumnIndex(LoginMetaData.BIRTHDATE)));

			// "NA" means no linked facebook id; any other value marks the user registered and is
			// kept.
			if (cursor.getString(cursor.getColumnIndex(LoginMetaData.FACEBOOK)).equals("NA")){
				facebook = "NA";
				registeredfacebook = false;
			}else {
				registeredfacebook = true;
				facebook = cursor.getString(cursor.getColumnIndex(LoginMetaData.FACEBOOK));
			}
			// An empty status is replaced by "NA".
			if (cursor.getString(cursor.getColumnIndex(LoginMetaData.STATUS)).length() > 0)
				Status = cursor.getString(cursor.getColumnIndex(LoginMetaData.STATUS));
			else Status = "NA";

			// "NA" gives a null currency; any other text goes to Currency.getInstance, which
			// throws IllegalArgumentException for an unknown code, so the whole read returns null.
			if (!cursor.getString(cursor.getColumnIndex(LoginMetaData.CURRENCY)).equals("NA"))
				userCurrency = Currency.getInstance(cursor.getString(cursor.getColumnIndex(LoginMetaData.CURRENCY)));
			else userCurrency=null;
			temp = new Model_userData(Login, EnduserCode, Firstname, LastName_Company, email, Sex, City, Nation, Birthdate, registeredfacebook, facebook, Status, userCurrency);
		}catch (Exception E){
			E.printStackTrace();
		}finally {
			if (cursor != null) cursor.close();
		}

		return temp;
	}

	/**
	 * Returns all columns of all rows in no set order, so with several rows, which one getUserData
	 * reads is up to SQLite.
	 */
	public Cursor fetchEndUser(){
		return mDb.query(LoginMetaData.END_USER_TABLE, null, null, null, null, null, null);
	}

	/**
	 * Returns how many rows matched the code.
	 */
	public int deleteEndUser(String EnduserCode){
		return mDb.delete(LoginMetaData.END_USER_TABLE, LoginMetaData.END_USER_CODE +"=?", new String[]{EnduserCode});
	}

	/**
	 * A null where clause removes every row and returns the count.
	 */
	public int deleteEndUser(){
		return mDb.delete(LoginMetaData.END_USER_TABLE, null, null);
	}

	/**
	 * Thirteen text columns, all not null and none a key, so every insert must give each column a
	 * value.
	 */
	private static final String LOGIN_TABLE_CREATE =
			"CREATE TABLE IF NOT EXISTS "+ LoginMetaData.END_USER_TABLE +" (" +
					LoginMetaData.END_USER_CODE +" text not null, " +
					LoginMetaData.FIRST_NAME +" text not null, " +
					LoginMetaData.LAST_NAME_COMPANY +" text not null, " +
					LoginMetaData.EMAIL +" text not null," +
					LoginMetaData.LOGIN +" text not null," +
					LoginMetaData.PASSWORD +" text not null," +
					LoginMetaData.FACEBOOK +" text not null," +
					 LoginMetaData.NATION +" text not null," +
					LoginMetaData.SEX +" text not null," +
					LoginMetaData.BIRTHDATE +" text not null," +
					LoginMetaData.CITY +" text not null," +
					LoginMetaData.STATUS +" text not null," +
					LoginMetaData.CURRENCY +" text not null" +
					");";


}
