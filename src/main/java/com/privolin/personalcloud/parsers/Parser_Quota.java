/*
 * Reads the first entry of the "data" array into a Model_Quota, defaulting to 0 used and 1000
 * allowed when those fields are absent. Returns null if the text is not JSON or "data" is missing
 * or empty, since the object is created only after the first entry is read.
 */
package com.privolin.personalcloud.parsers;

import com.privolin.personalcloud.models.Model_Quota;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_Quota {
	 

	public Model_Quota parseCMSJson(String jObj) {
        JSONArray jArray;
        JSONObject jObject, temp;
        Model_Quota singlecms = null;
        try {
            jObject = new JSONObject(jObj);
            
            jArray = jObject.getJSONArray("data"); 
            if (jArray != null ) {
            	temp = jArray.getJSONObject(0);
            	singlecms = new Model_Quota();
        		singlecms.actualupload = temp.optLong("actualupload", 0);
        		singlecms.admittedupload = temp.optLong("admittedupload", 1000);
        		singlecms.deadlineDate = temp.optString("deadlineDate", "");
        		singlecms.status = temp.optString("status", "");
        		singlecms.updateDate = temp.optString("updateDate", "");
            }
        } catch (JSONException e) {
        	e.printStackTrace();
        } catch (Exception e) {
        	e.printStackTrace();
        }
		return singlecms;
	}
}
