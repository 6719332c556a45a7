/*
 * Two value types whose toString gives a three-letter code, "STR" or "LON".
 */
package com.privolin.personalcloud.models;

public enum EAVtypes {
	STRING {
	    public String toString() {
	        return "STR";
	    }
	}, 
	
	LONG{
	    public String toString() {
	        return "LON";
	    }		
	};
}
