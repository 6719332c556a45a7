package app.privolin.david.datawrapper;

public class City {
	private String City;
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	
	public City(){}
	public City(String c) {
		City = c;
	}
	
	/**
	 * This is an overload, not an override of Object.equals, so collections still compare by
	 * identity. It throws if this city's name is null.
	 */
	public boolean equals(City other){
		return (other != null && City.equals(other.getCity()));
	}
	
	public boolean equals(String other){
		return (other != null && City.equals(other));
	}
	
	/**
	 * check if the city exists inside {@code citieslist}
	 * @param citieslist
	 * @return true if the city is found in the citieslist, else false.
	 */
	public boolean chkConformity(String[] citieslist){
		// Exact, case-sensitive match. An empty list gives false, and a null list throws.
		for(int i=0;i<citieslist.length;i++)
			if(citieslist[i].equals(City))return true;
			return false;
	}
}
