/*
 * Parses the "data" array of metadata entries into a list and gives each entry a display label in
 * metadatacomplete. Only the first entry for each distinct label is kept, with a Bundle serving as
 * the set of labels already seen.
 */
package com.privolin.personalcloud.parsers;

import android.os.Bundle;

import com.privolin.personalcloud.models.Model_MetaData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_Metadata {
	
	private static final String tag = Parser_Metadata.class.getName();
	private List<Model_MetaData> list = new  ArrayList<Model_MetaData>();

	public List<Model_MetaData> getList() {
		return list;
	}

	public void setList(List<Model_MetaData> newList) {
		list = newList;
	}
	
	public boolean parseCMSJson(String jObj) {
        JSONArray jArray;
        int i;
        JSONObject jObject, temp;
        Model_MetaData singlecms;
        try {
            jObject = new JSONObject(jObj);
            // Keys are labels already added; the stored value is never read.
            Bundle repetition = new Bundle();
            jArray = jObject.getJSONArray("data"); 
            	if (jArray != null ){
            	for (i = 0; i < jArray.length(); i++) {
            		temp = jArray.getJSONObject(i);
            		singlecms = new Model_MetaData();
            		singlecms.attribute = temp.optString("attribute", "");
            		// Unlike the other strings, a missing metadatacode stays null.
            		singlecms.metadatacode = temp.optString("metadatacode", null);
            		singlecms.valuelong = temp.optLong("valuelong", 0);
            		singlecms.valuestring = temp.optString("valuestring", "");
            		singlecms.EAVType = temp.optString("EAVType", "");
            		singlecms.eventidentificationcode = temp.optString("eventidentificationcode", "");
            		singlecms.metadatacomplete = singlecms.attribute;
            		
            		// A valuelong of 0 or none means no number: the string value is added if present,
            		// otherwise the label stays the bare attribute.
            		if(singlecms.valuelong == 0 ){
            			if(singlecms.valuestring.length() != 0 )
            				singlecms.metadatacomplete += ": "+ singlecms.valuestring;
                	}
                	else
                		singlecms.metadatacomplete += ": "+singlecms.valuelong.toString();
            		// Duplicate labels are dropped even if their codes or events differ, e.g. two
            		// entries giving "color: red" keep only the first.
            		if( !repetition.containsKey(singlecms.metadatacomplete) ){
            			list.add(singlecms);
            			repetition.putString(singlecms.metadatacomplete, "x");
            		}
            	}
            	// A malformed element instead leads to false, but the entries added before it stay
            	// in the list.
            	return true;
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return false;
	}

}
