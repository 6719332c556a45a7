/*
 * Reads the "data" array of a JSON response into Model_Customer entries, which callers read
 * through getList. A "Select one" placeholder can be put in front of them. The list keeps growing
 * across calls, because nothing clears it.
 */
package com.privolin.personalcloud.parsers;

import com.privolin.personalcloud.models.Model_Customer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_Customer 
{
	private final static String tag = "CParser";
	private List<Model_Customer> list= new ArrayList<Model_Customer>();	
	
	public List<Model_Customer> getList() {return list;}
	public void setList(List<Model_Customer> list) {this.list = list;}
	
	public boolean parseCMSJson(String json, boolean addSelect)
	{
		// A response that fails to parse gives false, even with the placeholder added.
		boolean status = false;
		// The placeholder is added before parsing, so it comes ahead of the parsed customers, with
		// "NA" as a code that no parsed customer is given here.
		if(addSelect){
			Model_Customer singlecms = new Model_Customer();
			singlecms.Firstname = "Select one";
			singlecms.CustomerCode = "NA";
			list.add(singlecms);
		}
		try 
		{
			JSONObject ParsedJson = new JSONObject(json);
			JSONArray jarray = ParsedJson.getJSONArray("data");
			
			if(jarray!=null)
			{
				for(int i=0 ; i<jarray.length() ; i++)
				{	
					JSONObject jObj = jarray.getJSONObject(i);

					Model_Customer singlecms = new Model_Customer();

					// This key is read in lowercase, unlike most of the other keys.
					singlecms.Country = jObj.optString("country","");
					singlecms.Address = jObj.optString("Address", "");
					singlecms.LastName_Company = jObj.optString("LastName_Company", "");
					singlecms.Firstname = jObj.optString("Firstname", "");
					singlecms.City = jObj.optString("City", "");
					singlecms.email = jObj.optString("email","");
					singlecms.CustomerCode = jObj.optString("CustomerCode", "");
					
					list.add(singlecms);
				}
				status = true;
			}
		} 
		catch (JSONException e) 
		{	
		} 
		catch (Exception e) 
		{
		}
		// Exceptions are swallowed with no output, so a failure shows only as false, and customers
		// added before it stay in the list.
		return status;
	}
}
