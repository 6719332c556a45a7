/*
 * Holds a date as public year, month and day plus a defined flag, and converts it to and from
 * display, slash and dash text. Month is zero-based like Calendar.MONTH, so the dash writers add
 * one and the readers subtract one. The dash reader turns null, empty text, "NA" and year 0 into
 * an undefined date, matching what the writers emit for one. setFormat must run before
 * toPrintableString, which reads the shared static format.
 */
package app.privolin.david.datawrapper;

import android.content.Context;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Model_Date {

	/**
	 * Stays null until setFormat is called; toPrintableString then throws inside its try and
	 * returns an empty string.
	 */
	static DateFormat format;

	public static DateFormat getFormat() {
		return format;
	}

	public static void setFormat(Context context) {
		format = android.text.format.DateFormat.getDateFormat(context);
	}

	public Model_Date(){

	}


	public int year;
	public int month;
	public int day;

	public boolean isDefined() {
		return defined;
	}
	public void setDefined(boolean defined) {
		this.defined = defined;
		// Only false clears the fields to 0; true keeps whatever year, month and day are already
		// stored.
		if (defined == false){
			this.year = 0;
			this.month = 0;
			this.day = 0;
		}
	}
	private boolean defined;



	public Model_Date(int year, int month, int day){
		this.year = year;
		this.month = month;
		this.day = day;
		// Only a negative year marks the date undefined here; year 0 counts as defined, unlike in
		// setFromDBString.
		if (this.year<0)defined=false;else defined=true;
	}

	public Model_Date clone(){
		Model_Date temp;

		if (defined){
			temp = new Model_Date(year, month, day);
		}
		else temp = new Model_Date();

		return temp;
	}

	/**
	 * A null argument equals only an undefined date, and two undefined dates are equal whatever
	 * their fields hold.
	 */
	public boolean equals(Model_Date dateToCompare) {
		boolean equal;
		if (dateToCompare == null) {
			if (defined==false) equal = true; else equal=false;
		}
		else if ((defined == true && dateToCompare.defined == true)) {
			if (this.year == dateToCompare.year && this.month == dateToCompare.month && this.day == dateToCompare.day) {
				equal = true;
			} else equal = false;
		} else if (defined == false && dateToCompare.defined == false) equal = true;
		else equal = false;

		return equal;
	}//end of equals


	public void setDate(int year, int month, int day){
		this.year = year;
		this.month = month;
		this.day = day;
		this.defined = true;
	}//end of set date


	public String toString(){
		return(year + "/" + month + "/" + day);
	}

	public String toDBString(){
		String temp;
		if (defined){
			// Pads the year to four digits, so year 42 becomes "0042", and month index 2 prints as
			// 3; month and day are not padded.
			if (year<1000) {
				temp = "0" + year;
				if (year<100) temp = "0"+ temp;
				if (year<10) temp = "0"+ temp;
				temp = temp + "-" + (month +1) + "-" + day;
			}
			else temp =  (year + "-" + (month+1) + "-" + day);

		}else temp = ("NA");
		return temp;
	}

	/**
	 * Matches toDBString except that an undefined date becomes a zero timestamp, which
	 * setFromDBString reads back as undefined since its year is 0.
	 */
	public String toWSDBString(){
		String temp;
		if (defined){
			if (year<1000) {
				temp = "0" + year;
				if (year<100) temp = "0"+ temp;
				if (year<10) temp = "0"+ temp;
				temp = temp + "-" + (month +1) + "-" + day;
			}
			else temp =  (year + "-" + (month+1) + "-" + day);

		}else temp = "0000-00-00 00:00:00";
		return temp;
	}

	public String toPrintableString(){
		String temp = "";
		try{
			if(defined){
				GregorianCalendar calendar = new GregorianCalendar(year, month,day);
				temp = format.format(calendar.getTime());
			}
		}catch (Exception e){}


		return temp;
	}//end of printable string

	/**
	 * Expects "year/month/day" with a one-based month; a missing part throws
	 * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException.
	 */
	public void setFromString(String temp){
		String[] datestring = temp.split("/");
		year = Integer.parseInt(datestring[0]);
		month = Integer.parseInt(datestring[1])-1;
		day = Integer.parseInt(datestring[2]);
		defined = true;
	}//end of from string

	public void setFromDBString(String temp) {
		if (temp == null ) setDefined(false);
		else if (temp.equals("") || temp.equals("NA") ) setDefined(false);
		else {
			// Splitting on the space first drops any time part, so "0000-00-00 00:00:00" yields
			// year 0, month -1 and day 0, and setDefined(false) then resets all three to 0.
			String[] datestring = temp.split(" ");
			datestring = datestring[0].split("-");
			year = Integer.parseInt(datestring[0]);
			month = Integer.parseInt(datestring[1]) - 1;
			day = Integer.parseInt(datestring[2]);
			if (year == 0) {
				setDefined(false);
			} else setDefined(true);
		}
	}//end of setfrom Db string

	public void setToPresentDay(){
		Calendar rightNow = Calendar.getInstance();
		year = rightNow.get(Calendar.YEAR);
		month = rightNow.get(Calendar.MONTH);
		day = rightNow.get(Calendar.DAY_OF_MONTH);
		defined = true;
	}//end of set present day
}//end of class
