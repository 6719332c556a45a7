/*
 * Holds a user's sex as one of three enum values, undeclared by default, and converts it to and
 * from readable names and one-letter database codes.
 */
package app.privolin.david.datawrapper;

public class Gender {
	
	public enum gender{
		undeclared,
		male,
		female
	};

	private gender Sex;
	
	public Gender()
	{
		Sex =  gender.undeclared;
	}
	
	public Gender(gender src)
	{
		Sex = src;
	}
	
	/**
	 * Compares the enum values; a null argument gives false.
	 */
	public boolean equals(Gender other)
	{
		return other != null && other.getSex() == Sex;
	}

	public void setSex(gender sex) {
		Sex = sex;
	}

	public gender getSex() {
		return Sex;
	}

	public void setMale() {
		this.Sex = gender.male;
	}
	
	public void setFemale() {
		this.Sex = gender.female;
	}
	
	public void setUndeclared() {
		this.Sex = gender.undeclared;
	}
	
	/**
	 * Throws if Sex was set to null through the constructor or setSex.
	 */
	public boolean isDefined(){
		return !this.Sex.equals(gender.undeclared);
	}
	
	@Override
	public String toString(){
		String s = "";
		switch(Sex){
		case undeclared:
				s = "undeclared";
				break;
		case male:
				s = "male";
				break;
		case female:
				s = "female"; 
		}
		return s;	
	}

	
	/**
	 * Maps each value to a one-letter code, U, M or F, which setFromDBString reads back.
	 */
	public String toDBString(){
		String s = "";
		switch(Sex){
		case undeclared:
				s = "U";
				break;
		case male:
				s = "M";
				break;
		case female:
				s = "F"; 
				break;
		default:
				s = "NA";
		}
		return s;
	}
	
	/**
	 * Matching ignores case; an unrecognised string leaves the current value unchanged, and a null
	 * string throws.
	 */
	public void setFromString(String in){
		if(in.equalsIgnoreCase("male" ))this.Sex = gender.male;
		if(in.equalsIgnoreCase("female" ))this.Sex = gender.female;
		if(in.equalsIgnoreCase("undeclared" ))this.Sex = gender.undeclared;
	}
	
	public void setFromDBString(String in){
		if(in.equalsIgnoreCase("M" ))this.Sex = gender.male;
		if(in.equalsIgnoreCase("F" ))this.Sex = gender.female;
		if(in.equalsIgnoreCase("U" ))this.Sex = gender.undeclared;
		
	}

}
