/*
 * Plain holder for one event attribute value, with up to four value strings, a float copy that
 * starts at 0.0, and an Attribute enum that names the kind of attribute.
 */
package com.privolin.personalcloud.models;

public class Model_EANV {
	
	public enum Attribute{
		balls("balls", 0), 		
		graph("graph", 1), 
		hashtags("hashtags", 2),
		mentions("mentions", 3),
		messages("messages", 4),
		frequencyword("frequencyword", 5),
		title("title", 6),
		graphdescription("graphdescription", 7);
		
		private String stringValue;
	    private int intValue;

		private Attribute(String toString, int value) {
			stringValue = toString;
			intValue = value;
		}
		
		/**
		 * Delegates to valueOf, so the argument must match a constant name exactly, such as
		 * "graph". Any other string throws IllegalArgumentException, and null throws
		 * NullPointerException.
		 */
		public static Attribute getAttribute(String Attribute){
			return Model_EANV.Attribute.valueOf(Attribute);
		}

	    public String toString() {
	        return stringValue;
	    }		
	};
	
	public String event;	
	public String eventattribute;	
	public String eventvalueA;	
	public String eventvalueB;
	public String eventvalueC;
	public Float eventvalueF_float = 0.0f;
	public String eventvalueF;
	public String Datacreation; 
	public String eventS3url;
	public Attribute attribute;
}
