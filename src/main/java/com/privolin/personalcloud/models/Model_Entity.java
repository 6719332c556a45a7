/*
 * Plain holder for an entity's code, its email and a removable flag.
 */
package com.privolin.personalcloud.models;

public class Model_Entity {
	public String EntityCode;	
	public String email;
	public boolean removable;
}
