/*
 * Reads the "events" array of a JSON response into Model_EANV objects and sorts them into seven
 * groups by their resolved attribute. It then rebuilds the list in a fixed display order.
 * Messages, hashtags, mentions and word frequencies each get a synthetic header entry from
 * createHeader, and word frequencies are ordered from highest to lowest value by FloatComparator.
 * The list is replaced at the start of each parse, so getList returns null before the first call.
 */
package com.privolin.personalcloud.parsers;

import com.privolin.personalcloud.models.Model_EANV;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_EANV 
{
	private final static String tag = Parser_EANV.class.getName();
	private ArrayList<Model_EANV> list;	
		
	public ArrayList<Model_EANV> getList() {return list;}

	public void setList(ArrayList<Model_EANV> list) {this.list = list;}

	public Parser_EANV()
	{
		super();
	}
	
	public boolean parseCMSJson(String json)
	{
		// A new list is made on each call, so results from an earlier parse never mix with this
		// one.
		list = new ArrayList<Model_EANV>();
		boolean status = false;
		try 
		{
			JSONObject ParsedJson = new JSONObject(json);
			JSONArray jarray = ParsedJson.getJSONArray("events");
			
			// Events are held in these buckets until the whole array has been read, so the output
			// list is empty until parsing finishes.
			ArrayList<Model_EANV> graphs = new ArrayList<Model_EANV>();
			ArrayList<Model_EANV> mainmsg = new ArrayList<Model_EANV>();
			ArrayList<Model_EANV> balls = new ArrayList<Model_EANV>();
			ArrayList<Model_EANV> hashtags = new ArrayList<Model_EANV>();
			ArrayList<Model_EANV> frequencyword = new ArrayList<Model_EANV>();
			ArrayList<Model_EANV> mentions = new ArrayList<Model_EANV>();
			ArrayList<Model_EANV> graphdescriptions = new ArrayList<Model_EANV>();

			// Separates the events into categories by their attribute.
			if(jarray!=null)
			{
				for(Integer i=0 ; i<jarray.length() ; i++)
				{	
					JSONObject jObj = jarray.getJSONObject(i);
					// Create Model_EANV Object
					
					Model_EANV event = new Model_EANV();
					
					event.event = jObj.optString("event","");
					event.eventattribute = jObj.optString("eventattribute","");
					event.eventvalueA = jObj.optString("eventvalueA","");
					event.eventvalueB = jObj.optString("eventvalueB","");
					event.eventvalueC = jObj.optString("eventvalueC","");
					event.eventvalueF = jObj.optString("eventvalueF","");
					event.eventS3url = jObj.optString("eventS3url","");
					event.Datacreation = jObj.optString("Datacreation","");
					
					// An event whose attribute matches none of the seven branches below is left
					// out of the output.
					event.attribute = Model_EANV.Attribute.getAttribute(event.eventattribute);
				
					if(event.attribute.equals(Model_EANV.Attribute.balls)){
						balls.add(event);
					}else if(event.attribute.equals(Model_EANV.Attribute.graph)){
						graphs.add(event);
					}else if(event.attribute.equals(Model_EANV.Attribute.messages)){
						mainmsg.add(event);
					}else if(event.attribute.equals(Model_EANV.Attribute.hashtags)){
						hashtags.add(event);
					}else if(event.attribute.equals(Model_EANV.Attribute.frequencyword)){
						// Float.valueOf throws NumberFormatException on a non-numeric value; the
						// general catch turns this into false with the list still empty.
						event.eventvalueF_float = Float.valueOf(event.eventvalueF);
						frequencyword.add(event);
					}else if(event.attribute.equals(Model_EANV.Attribute.mentions)){
						mentions.add(event);
					}else if(event.attribute.equals(Model_EANV.Attribute.graphdescription)){
						graphdescriptions.add(event);
					}
				}
				
				// The list is built in a fixed order of categories,
				// with a header before messages, hashtags, mentions and word frequencies.
				if(balls.size()>0){
					for(Integer i=0; i< balls.size();i++)
					{
						list.add(balls.get(i));
					}
				}
				
				if(graphdescriptions.size()>0){
					for(Integer i=0; i< graphdescriptions.size();i++)
					{
						list.add(graphdescriptions.get(i));
					}
				}
				
				if(graphs.size()>0){
					for(Integer i=0; i< graphs.size();i++)
					{
						list.add(graphs.get(i));
					}
				}
				
				if(mainmsg.size()>0){
					// The header is added only when the group has entries, so an empty category
					// shows no heading.
					list.add(createHeader("Messages"));
					for(Integer i=0; i< mainmsg.size(); i++){
						list.add(mainmsg.get(i));
					}
				}
				
				if(hashtags.size()>0){
					list.add(createHeader("Hashtags"));
					for(Integer i=0; i< hashtags.size(); i++){
						list.add(hashtags.get(i));
					}
				}
				
				if(mentions.size()>0){
					list.add(createHeader("Mentions"));
					for(Integer i=0; i< mentions.size(); i++){
						list.add(mentions.get(i));
					}
				}
				
				if(frequencyword.size()>0){
					list.add(createHeader("Words Frequency"));
					// The sort runs only on frequency-word events, and each of them has
					// eventvalueF_float set above, so the comparator never meets a null value.
					Collections.sort(frequencyword,new FloatComparator());
					for(Integer i=0; i< frequencyword.size(); i++){
						list.add(frequencyword.get(i));
					}
				}
				
				// Reached only after every event has been read and placed; any exception before
				// this leaves status false.
				status = true;
			}
		} 
		catch (JSONException e) 
		{			
			e.printStackTrace();
		} 
		catch(Exception e)
		{			
			e.printStackTrace();
		}
		return status;
	}
	
	/**
	 * A header is marked by eventattribute "title" and carries its text in eventvalueA, with "NA"
	 * in the other value fields.
	 */
	private Model_EANV createHeader(String string) {
		Model_EANV title = new Model_EANV();
		title.event="";
		title.eventattribute="title";
		title.eventvalueA=string;
		title.eventvalueB="NA";
		title.eventvalueC="NA";
		title.eventvalueF="NA";
		title.eventS3url="NA";
		title.Datacreation="NA";
		title.attribute = Model_EANV.Attribute.getAttribute(title.eventattribute);
		return title;
	}
	
	public class FloatComparator implements Comparator<Model_EANV> {
		// Sorts in descending order of eventvalueF_float
		public int compare(Model_EANV a, Model_EANV b) {
			// Comparing b to a reverses the natural order: values 0.2, 0.9 and 0.5 come out as
			// 0.9, 0.5, 0.2.
			return b.eventvalueF_float.compareTo(a.eventvalueF_float);
		}
	}
	
}
