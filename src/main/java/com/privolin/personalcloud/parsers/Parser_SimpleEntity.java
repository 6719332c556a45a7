/*
 * Parses the "data" array into entities, keeping one per distinct email, each flagged with the
 * caller's removable value.
 */
package com.privolin.personalcloud.parsers;

import android.os.Bundle;

import com.privolin.personalcloud.models.Model_Entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_SimpleEntity {
	
	private static final String tag = "SEParser";
	private List<Model_Entity> list = new ArrayList<Model_Entity>();

	public List<Model_Entity> getList() {
		return list;
	}

	public void setList(List<Model_Entity> newList) {
		list = newList;
	}
	
	
	public boolean parseCMSJson(String jObj, boolean removable) {
        JSONArray jArray;
        int i;
        JSONObject jObject, temp;
        Model_Entity singlecms;
        try {
            jObject = new JSONObject(jObj);
            Bundle repetition = new Bundle();
            jArray = jObject.getJSONArray("data"); 
            if (jArray != null ) {
            	for (i = 0; i < jArray.length(); i++) {
            		temp = jArray.getJSONObject(i);
            		singlecms = new Model_Entity();
            		singlecms.EntityCode = temp.optString("EnduserCode", "");
            		
            		// Entries without an EnduserCode are read as potential ones, taking both code
            		// and email from the potential fields.
            		if(singlecms.EntityCode.length() == 0 ){
            			singlecms.EntityCode = temp.optString("PotentialCode", "");
            			singlecms.email = temp.optString("potentialemail", "");
            		}
            		else
            			singlecms.email = temp.optString("email", "");
            		
            		singlecms.removable = removable;
            		
            		// The first entry for each email wins, so all entries with an empty email
            		// collapse to one.
            		if(!repetition.containsKey(singlecms.email)){
            			list.add(singlecms);
            			repetition.putString(singlecms.email, "x");
            		}
            	}
            	return true;
            }
        } catch (JSONException e) {}
        catch (Exception e) {}
		// Reached when the text is not JSON or lacks "data"; entries added before a failing
		// element stay in the list.
		return false;
	}

}
