/*
 * Holds a request parameter together with the text shown for it.
 */
package com.privolin.personalcloud.models;

public class Model_QueryParams {

	public String RequestParameterShow;	
	public String RequestParameter;

}
