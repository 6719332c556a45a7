/*
 * Holds one event's fields and three lists: aggregates, reports and metadata. Each list is created
 * empty and grows only through its add method. The getters return the live lists, so callers see
 * the event's own contents and can change them. description and sharedby start empty, and
 * privateEvent starts true.
 */
package com.privolin.personalcloud.models;

import java.util.ArrayList;

public class Model_Event {
	
	public String eventcode;
	public String status;
	public String updateDate;
	public String eventdate;
	public String entitycode;
	public String eventidentificationcode;
	public String entitytypecode;
	public String description = "";//New Event
	public boolean privateEvent = true;//By default, private for everyone
	public String sharedby = "";//New Event
	public String eventtype;
	
	private ArrayList<Model_Aggregate> aggregates = new ArrayList<>();
	/**
	 * A separate flag that addReport does not set.
	 */
	public boolean hasReport=false;
	private ArrayList<Model_Reports> reports = new ArrayList<>();

	private ArrayList<Model_MetaData> metadatas = new ArrayList<>();

	public ArrayList<Model_Aggregate> getAggregates() {
		return aggregates;
	}

	public void addAggregate(Model_Aggregate temp){
		aggregates.add(temp);
	}
	
	
	public ArrayList<Model_Reports> getReports() {
		return reports;
	}

	public void addReport(Model_Reports temp) {
		reports.add(temp);
	}

	public ArrayList<Model_MetaData> getMetadatas() {
		return metadatas;
	}

	public void addMetadata(Model_MetaData temp){
		metadatas.add(temp);
	}
}
