/*
 * Turns one server reply into a list of events, each carrying its aggregates, metadata, sharing
 * and report entries. Events are read first, and their list positions are stored in a Bundle keyed
 * by eventidentificationcode. The later sections use that Bundle to attach each item to its event,
 * and they skip items whose code matches no event. Aggregates get a display label and icon chosen
 * by their type, and metadata also extends the event's description. Events left with no aggregate
 * are dropped at the end, and results are appended to the shared list, which is never cleared.
 */
package com.privolin.personalcloud.parsers;

import android.os.Bundle;

import com.privolin.personalcloud.UILApplication;
import com.privolin.personalcloud.models.Model_Aggregate;
import com.privolin.personalcloud.models.Model_Event;
import com.privolin.personalcloud.models.Model_MetaData;
import com.privolin.personalcloud.models.Model_Reports;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_Event {
	
	private static final String tag = Parser_Event.class.getName();
	private ArrayList<Model_Event> list = new ArrayList<Model_Event>();
	/**
	 * Scratch fields for the item being built in the current loop; each is reset to null once the
	 * item is stored.
	 */
	Model_Event event;
	Model_Aggregate aggregate;
	Model_MetaData meta;
	private UILApplication app;
	private String username;
	
	/**
	 * constructor
	 * @param app context Application
	 */
	public Parser_Event(UILApplication app, String username){
		this.app = app;
		this.username = username;
	}

	public ArrayList<Model_Event> getList() {
		return list;
	}

	public void setList(ArrayList<Model_Event> newList) {
		list = newList;
	}

	/**
	 * Returns true once every section has been read. Text that is not JSON, or lacks the "events"
	 * or "aggregates" array, fails before anything is added and returns false. A bad entry inside
	 * the events or aggregates loop also returns false but keeps the items added so far.
	 */
	public boolean parseCMSJson(String jObj) {
		try {
	    	JSONArray temparray;
	    	JSONArray eventsArray;
	    	JSONArray aggregatesArray;
	    	JSONObject temp;
            JSONObject jObject = new JSONObject(jObj);
            eventsArray = jObject.getJSONArray("events");
            aggregatesArray = jObject.getJSONArray("aggregates");
            int i;
            // Maps eventidentificationcode to the event's position in the list.
            Bundle positionEvent = new Bundle();
            
            if (eventsArray != null) {
	            for (i = 0; i < eventsArray.length(); i++) {
	            	temp = eventsArray.getJSONObject(i);
	            	event = new Model_Event();
	            	event.eventcode = temp.optString("eventcode", "");
	            	event.entitycode = temp.optString("entitycode", "");
	            	event.entitytypecode = temp.optString("entitytypecode", "");
	            	event.eventdate = temp.optString("eventdate", "");
	            	event.eventidentificationcode = temp.optString("eventidentificationcode", "");
	            	event.eventtype = temp.optString("eventtype", "");
	            	event.status = temp.optString("status", "");
	            	event.updateDate = temp.optString("updateDate", "");
	            	list.add(event);
            		// A repeated eventidentificationcode overwrites the earlier position, so later
            		// sections attach to the last event with that code.
            		positionEvent.putInt(event.eventidentificationcode, list.size() - 1);
            		event = null;
	            }
            } else
            	return false;//if there is no list of events i return false;
            
            if (aggregatesArray != null) {
	            for (i = 0; i < aggregatesArray.length(); i++) {
	            	temp = aggregatesArray.getJSONObject(i);
	            	aggregate = new Model_Aggregate();
	            	aggregate.dataaggregatecode = temp.optString("dataaggregatecode", "");
	            	aggregate.dataaggregatetype = temp.optString("dataaggregatetype", "");
	            	
	            	// For "ti" the label is HTML: an optional bold name line, the query text, then
	            	// a small line of counts; e.g. name "N", text "hi", counts 3 and 5 give
	            	// "<b>N:</b><br/>hi<br/><small>Retweets: 3  Favorites: 5</small>".
	            	if (aggregate.dataaggregatetype.equals("ti")) {
	            		if(temp.optString("name", "").equals(""))
	            		aggregate.name = temp.optString("queryrtext","")+acapo+retweets+temp.optString("retweet_count", "0")+"  Favorites: "+temp.optString("favorite_count", "0")+"</small>";
	            		else
	            		aggregate.name = bold+temp.optString("name", "Twitter User")+boldchiusura + acapo + temp.optString("queryrtext","")+acapo+retweets+temp.optString("retweet_count", "0")+"  Favorites: "+temp.optString("favorite_count", "0")+"</small>";	
	            		// The "normal" part of the picture URL is swapped for "bigger"; a present
	            		// but empty picture_url falls back to the default icon below.
	            		aggregate.urlicon = temp.optString("picture_url", "https://files.example:90/images/filetypeicons/twitter.png").replace("normal", "bigger");
	            		if(aggregate.urlicon.equals(""))
	            			aggregate.urlicon = "https://files.example:90/images/filetypeicons/twitter.png";
	            	}
	            	else if (aggregate.dataaggregatetype.equals("rs")) {
	            		aggregate.completeHtmlText = temp.optString("queryrtext","");
	            		aggregate.url = temp.optString("url","");
	            		// The name is the text before the first blank line ("<br/><br/>"), or the
	            		// whole text if there is none.
	            		int blankLine = aggregate.completeHtmlText.indexOf(acapo+acapo);
	            		aggregate.name = blankLine < 0 ? aggregate.completeHtmlText : aggregate.completeHtmlText.substring(0,blankLine);
	            		// Escaped bold tags are turned back into real tags so the label shows in
	            		// bold.
	            		aggregate.name=aggregate.name.replace("&lt;b&gt;", "<b>");
	                    aggregate.name= aggregate.name.replace("&lt;/b&gt;", "</b>");
	                    aggregate.urlicon = app.getFileicons(aggregate.dataaggregatetype);
	            	}else{
		            	// For every other type the label is the cleaned name taken from content,
		            	// and any failure there yields "error".
		            	try{
		            		aggregate.name = new FileName().getCleanFileName(temp.optString("content", ""));
		            		}catch(Exception e){
		            			aggregate.name = "error";
		            		}
		            	aggregate.urlicon = app.getFileicons(aggregate.dataaggregatetype);
	            	}
	            	
	            	aggregate.content = temp.optString("content", "");
	            	aggregate.eventidentificationcode = temp.optString("eventidentificationcode", "");
	            	// An aggregate whose event code is unknown gets -1 and is dropped.
	            	int positionAggregate = positionEvent.getInt(aggregate.eventidentificationcode,-1);
	            	if ( positionAggregate >= 0 )
            		list.get(positionAggregate).addAggregate(aggregate);
	            	aggregate = null;
	            }
            }
            
            // The whole metadata loop sits in one try, so a bad entry silently ends this section
            // without changing the result.
            if(jObject.has("metadata")){
            	try{
		        	temparray = jObject.getJSONArray("metadata");
		        	for (int i1 = 0; i1 < temparray.length(); i1++) {
		            	temp = temparray.getJSONObject(i1);
		            	meta = new Model_MetaData();
		        		meta.attribute = temp.optString("attribute", "");
		        		meta.metadatacode = temp.optString("metadatacode", "");
		        		meta.valuelong = temp.optLong("valuelong", 0);
		        		meta.valuestring = temp.optString("valuestring", "");
		        		meta.EAVType = temp.optString("EAVType", "");
		        		meta.eventidentificationcode = temp.optString("eventidentificationcode", "");
		        		if(!positionEvent.containsKey(meta.eventidentificationcode))
		        			continue;
		        		list.get(positionEvent.getInt(meta.eventidentificationcode)).addMetadata(meta);
		        		// Each kept entry extends the description: a nonzero number wins over the
		        		// string, and with neither only the attribute is added, e.g. attribute
		        		// "pages" with valuelong 4 appends "pages: 4, ".
		        		if(meta.valuelong == 0 ){
		        			if(meta.valuestring.length() == 0)
		        				list.get(positionEvent.getInt(meta.eventidentificationcode)).description += meta.attribute + ", ";
		        			else
		        				list.get(positionEvent.getInt(meta.eventidentificationcode)).description += meta.attribute + ": "+ meta.valuestring + ", ";
		        		}
		        		else
		        			list.get(positionEvent.getInt(meta.eventidentificationcode)).description += meta.attribute + ": "+ meta.valuelong.toString() + ", ";
		        		meta = null;
		        	}
		        }catch(Exception e){}	   
		    }
            // Each share marks its event as not private and sets sharedby to the first initial, a
            // dot and the last name; an unknown code gives -1, so list.get throws and the inner
            // catch skips that entry.
            if(jObject.has("shares")){
            	try{
			        temparray = jObject.getJSONArray("shares");
			        for (int i1 = 0; i1 < temparray.length(); i1++) {
			        	try{
			        		temp = temparray.getJSONObject(i1);
			            	list.get(positionEvent.getInt(temp.optString("eventidentificationcode", ""), -1)).privateEvent = false;
			            	list.get(positionEvent.getInt(temp.optString("eventidentificationcode", ""), -1)).sharedby = temp.optString("Firstname", "").substring(0, 1)+". "+ temp.optString("LastName_Company", "");
			        	}catch(Exception e){}
			        }
            	}catch(Exception e){}
	        }
            
            // Each entry names its event in the "event" field; that event is flagged hasReport and
            // receives a Model_Reports built from the entry.
            if(jObject.has("eanv")){
            	try{
            		temparray = jObject.getJSONArray("eanv");
		        for (int i1 = 0; i1 < temparray.length(); i1++) {
		        	try{
		        		 temp = temparray.getJSONObject(i1);
		        		 list.get(positionEvent.getInt(temp.optString("event", ""), -1)).hasReport = true;
		        		 Model_Reports report = new Model_Reports();
		        		 report.event = temp.optString("event", "");
		        		 report.reportcode = temp.optString("reportcode", "");
		        		 report.datacreation = temp.optString("datacreation", "");
		        		
		        		 list.get(positionEvent.getInt(temp.optString("event", ""), -1)).addReport(report);
		        	}catch(Exception e){}
            	}
	        }
            	catch(Exception e){}
            }
            
            try{
	            // Steps back after each removal so the element that slid into slot i is checked
	            // too; e.g. with [A, B] where A has no aggregates, A is removed and B is checked
	            // next.
	            for(i = 0; i < list.size(); i++){
	            	//if aggregates is empty
	            	if(list.get(i).getAggregates().size() == 0){
						list.remove(i);
						i--;
					}
	            }
            }catch(Exception e){}
           return true; 
        } catch (JSONException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return false;	
	}

	/**
	 * HTML fragments for the "ti" labels; two acapo in a row also mark where an "rs" label ends.
	 */
	final String acapo = "<br/>", bold = "<b>", boldchiusura=":</b>", retweets="<small>Retweets: ";
}
