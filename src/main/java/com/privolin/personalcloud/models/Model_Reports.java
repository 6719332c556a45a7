/*
 * Holds a report's code, an event reference and a creation date.
 */
package com.privolin.personalcloud.models;

public class Model_Reports {
	public String reportcode;
	public String event;
	public String datacreation;
}
