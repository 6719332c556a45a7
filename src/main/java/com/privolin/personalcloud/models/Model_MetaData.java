/*
 * Plain holder for one metadata entry, with a string or a long value, its EAV type and its
 * creation date.
 */
package com.privolin.personalcloud.models;

public class Model_MetaData {	
	public String entitycode;
	public String metadatacode;
	public String entitytype;
	public String eventidentificationcode;
	public String attribute;
	public String EAVType;
	public String valuestring;
	public Long valuelong;
	public String metadatacomplete;
	public String Datacreation; 
	/**
	 * Starts at -1 until a position is assigned.
	 */
	public Integer position = -1;
	
}
