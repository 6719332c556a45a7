/*
 * Holds one data aggregate of an event as public fields, plus a list of its reports that grows
 * through addReport.
 */
package com.privolin.personalcloud.models;

import java.util.ArrayList;

public class Model_Aggregate {	
	public String dataaggregatecode;
	public String dataaggregatetype;
	public String eventidentificationcode;
	public String name;
	public String content;
	public String url;
	public String urlicon;
	public String completeHtmlText;
	public boolean hasReport=false;
	
	/**
	 * getReports returns this live list. addReport does not change hasReport.
	 */
	private ArrayList<Model_Reports> reports = new ArrayList<>();
	
	
	public ArrayList<Model_Reports> getReports() {
		return reports;
	}

	public void addReport(Model_Reports temp){
		reports.add(temp);
	}

}
