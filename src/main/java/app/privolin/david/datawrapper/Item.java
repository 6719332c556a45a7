/*
 * Pairs one value of any type with a datatype tag, which tells how to read it, and a datakind tag,
 * which names the profile or car field it is. The datatype tag decides both whether getIt returns
 * the value and how printToLog turns it into text, so the stored object must match its tag.
 */
package app.privolin.david.datawrapper;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Currency;

public class Item {

	
	public enum datakind{
		CarCode,
		AutoTag,
		AutoVIN,
		AutoLastMileage,
		AutoInsuranceCompany,
		Paymentplan,
		YearlyFullInsuranceCost,
		Installments,
		Notes,
		insuranceExpireDate,
		carNickname,
		bodyColor,
		City,
		email,
		Birthlocality,
		Birthcountry,
		CivilStatus,
		Facebook,
		InstructionLevel,
		ResidenceAddressCountry,
		Sex,
		birthdata,
		Firstname,
		LastName_Company,
		Password,
		currency,
		distanceUnit,
		theme,
		EnduserCode,
		purchaseYear,
		undeclared
	};
	
	public enum datatype{
		_float,
		email,
		string,
		autocomplete,
		edittext,
		textview,
		username,
		password,
		city,
		country,
		endusercode,
		gender,
		date,
		currency,
		_int,
		_boolean,
		undeclared,
	}
	
	
	
	/**
	 * Holds the raw value; its runtime class must match type, because printToLog casts it
	 * according to type.
	 */
	Object it;
	public datatype type;
	public datakind kind;

	public Item() {
		
		it = null;
		type = datatype.undeclared;
		kind = datakind.undeclared; 
		
	}
	
	public Item(Object item, datatype type, datakind kind) {
		it = item;
		this.type = type;
		this.kind = kind;
	}
	
	public datakind getKind() {
		return kind;
	}

	public void setKind(datakind kind) {
		this.kind = kind;
	}

	/**
	 * An undeclared type hides the value and returns null, whatever was stored.
	 */
	public Object getIt() {
		
		if(type==datatype.undeclared) return null;
		else return it;
	}

	/**
	 * Works like getIt, except that an empty string under type string is returned as "NA"; a null
	 * value under that type throws.
	 */
	public Object getItDB() {		
		if(type==datatype.undeclared) return null;		
		else if(type==datatype.string && ((String)it).length()==0) return "NA";
		else return it;
	}

	public void setIt(Object it) {
		this.it = it;
		
	}
	
	
	public datatype getType() {
		return type;
	}

	public void setType(datatype type) {
		this.type = type;
	}
	
	/**
	 * returns the value of the item as a string for logging
	 */
	public String printToLog(){
		String s="";
		switch(type){
		
		case _float:
					s = Float.toString((float)it);
					break;
		case email:
					s = ((Email)it).getAddress();
					break;

		case string:
					s = (String)it;
					break;
		
		// Widget types read the text the view currently shows.
		case autocomplete:	
					s = ((AutoCompleteTextView)it).getText().toString();
					break;
		case edittext:
					s = ((EditText)it).getText().toString();
					break;
		case textview:
					s = ((TextView)it).getText().toString();
					break;
		case username:
					s = ((Username)it).getUsrname();
					break;
		case password:
					s = ((Password)it).getPasswd();
					break;
		case city:
					s = ((City)it).getCity();
					break;
		case country:
					s = ((Country)it).getCountry();
					break;
		case endusercode:
					s = ((EndUserCode)it).getEnduserCode();
					break;
		case gender:
					s = ((Gender)it).toDBString();
					break;
		case date:
					s = ((Model_Date)it).toDBString();
					break;
		case currency:
					s = ((Currency)it).getCurrencyCode();
					break;
		case _int:
					s = Integer.toString((int)it);
					break;
		case _boolean:
					s= Boolean.toString((boolean)it);
					break;
		// Reached only for the undeclared type, since every other datatype has its own case.
		default:
					s= "undeclared!!";
					break;
		
			
		}
		return s;
	}
	
	
	
	
}
