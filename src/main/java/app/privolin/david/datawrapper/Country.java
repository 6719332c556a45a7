package app.privolin.david.datawrapper;

public class Country {
	private String Country;

	public Country(String s) {
		Country = s;
	}

	public Country() {
	}

	public String getCountry() {
		return Country;
	}

	public void setCountry(String country) {
		Country = country;
	}

	/**
	 * This is an overload of equals, not an override. It throws if this country's name is null.
	 */
	public boolean equals(String other) {
		return (other != null && Country.equals(other));
	}

	/**
	 * check if the {@code country} exist inside {@code countrylist}
	 * @param countrylist
	 * @return true if the country_string is found in the countrylist, else false. 
	 */
	public boolean chkConformity(String[] countrylist) {
		// Scans the whole list with no early exit. The match is exact and case-sensitive, and an
		// empty list gives false.
		boolean found = false;
		for (int i = 0; i < countrylist.length; i++)
			if (countrylist[i].equals(Country))
				found = true;
		return found;
	}
}
