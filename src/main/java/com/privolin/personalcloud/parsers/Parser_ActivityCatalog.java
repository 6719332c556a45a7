/*
 * Reads the "catalogs" array of a JSON response into Model_activitycatalog objects, which callers
 * then read through getList. parseCMSJson copies each entry's fields using optString defaults, so
 * a missing key becomes an empty string, or "NA" for endpointURL. The list is not cleared between
 * calls, so each call appends to what earlier calls added. The method returns true once the whole
 * array has been read.
 */
package com.privolin.personalcloud.parsers;

import com.privolin.personalcloud.models.Model_activitycatalog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_ActivityCatalog 
{
	private final static String tag = Parser_ActivityCatalog.class.getName();
	private List<Model_activitycatalog> list= new ArrayList<Model_activitycatalog>();	
	
	public List<Model_activitycatalog> getList() {return list;}

	public void setList(List<Model_activitycatalog> list) {this.list = list;}

	public Parser_ActivityCatalog()
	{
		super();
	}
	
	/**
	 * Returns false on malformed JSON or a missing "catalogs" key; any entries added before a
	 * failure stay in the list.
	 */
	public boolean parseCMSJson(String json)
	{
		boolean status = false;
		try 
		{
			JSONObject ParsedJson = new JSONObject(json);
			// getJSONArray throws JSONException when the key is absent or is not an array, and the
			// catch blocks below then leave status false.
			JSONArray jarray = ParsedJson.getJSONArray("catalogs");
			
			if(jarray!=null)
			{
				for(Integer i=0 ; i<jarray.length() ; i++)
				{	
					JSONObject jObj = jarray.getJSONObject(i);
					
					// Create Model_activitycatalog Object
					
					Model_activitycatalog singlecatalog = new Model_activitycatalog();
					
					singlecatalog.iconUrl = jObj.optString("ServiceCatLogo","");
					singlecatalog.ACActivityCatalogCode = jObj.optString("ActivityCatalogCode", "");
					singlecatalog.ACServiceCatalogCode= jObj.optString("ServiceCatalogCode", "");
					
					singlecatalog.ACActivityCatalogType = jObj.optString("acttype", "");
					
					singlecatalog.queryTypeFU = jObj.optString("queryTypeFU", "");
					singlecatalog.queryTypePA = jObj.optString("queryTypePA", "");
					
						// Only entries of type "PersonalCloud_RSS_FEED" are marked removable.
						if (singlecatalog.ACActivityCatalogType.equals("PersonalCloud_RSS_FEED"))
							{
								singlecatalog.canRemove=true;
							}
						else 
							{
								singlecatalog.canRemove=false;
							}
					
					
					singlecatalog.ACActivityCatalogName = jObj.optString("ActivityCatalogName", "").replace("_", " ");
					singlecatalog.ACActivityCatalogDescription = jObj.optString("ActivityCatalogDescription", "").replace("_", " ");
					// The comparison runs after underscores are replaced, so "My_Feed" and "My
					// Feed" both become "My Feed" and the name is blanked.
					if (singlecatalog.ACActivityCatalogName.equals(singlecatalog.ACActivityCatalogDescription))
					{
						singlecatalog.ACActivityCatalogName="";
					}
					singlecatalog.EndpointCode = jObj.optString("EndpointCode", "");
					singlecatalog.ProcessingTypeCode = jObj.optString("ProcessingTypeCode", "");
					singlecatalog.ServiceStatus = jObj.optString("ActiveCatalogFlag","");
					singlecatalog.endpointURL = jObj.optString("endpointURL","NA");
					// put in list
					list.add(singlecatalog);
				}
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

}
