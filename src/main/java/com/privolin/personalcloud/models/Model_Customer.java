/*
 * Plain holder of one customer's code, name, address and contact fields.
 */
package com.privolin.personalcloud.models;

public class Model_Customer {
	public String CustomerCode;
	public String Country;
	public String Firstname;
	public String LastName_Company;
	public String Address;
	public String email;
	public String City;
}
