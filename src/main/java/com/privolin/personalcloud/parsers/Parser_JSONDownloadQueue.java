/*
 * Keeps a download queue as one JSON string of the form {"data":[...]} under the "jsonqueue" key
 * of the given SharedPreferences. addJob appends an entry, getAJob reads the head entry and
 * removeJob deletes one entry. Each of them rereads the whole string and, on change, writes it
 * back with a synchronous commit. parseJSONDownload turns such a string into Model_LocalFile
 * objects whose positionQueue is their index, the value removeJob checks first.
 */
package com.privolin.personalcloud.parsers;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;

import com.privolin.personalcloud.models.Model_LocalFile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser_JSONDownloadQueue {
	
	private static final String tag = "jdParser";
	/**
	 * Filled only by parseJSONDownload, which appends to it.
	 */
	private ArrayList<Model_LocalFile> list = new ArrayList<Model_LocalFile>();
	
	public Parser_JSONDownloadQueue(){
		
	}

	public List<Model_LocalFile> getList() {
		return list;
	}

	public void setList(ArrayList<Model_LocalFile> newList) {
		list = newList;
	}
	
	
	/**
	 * Returns the first queued entry, or null when the stored string is missing or not JSON, lacks
	 * "data", or holds an empty array (getJSONObject(0) then throws and is caught). Here
	 * positionQueue comes from the stored "position" field, not from the entry's index.
	 */
	public Model_LocalFile getAJob(SharedPreferences myPrefs){
		JSONArray jArray;
        JSONObject jObject = null, temp;
        try {
			jObject = new JSONObject(myPrefs.getString("jsonqueue", ""));
		} catch (Exception e) {}
        if(jObject != null){
	        try {
		        jArray = jObject.getJSONArray("data");
		        if (jArray != null && jArray.length() >= 0){
		        	temp = jArray.getJSONObject(0);	    			
		        	Model_LocalFile singlecms = new Model_LocalFile();
	        		singlecms.eventcode = temp.optString("eventcode", "");
	        		singlecms.path = temp.optString("path", "");
	        		singlecms.urlicon = temp.optString("urlicon", "");
	        		singlecms.name = temp.optString("name", "");
	        		singlecms.uriString = temp.optString("uriString", "");
	        		singlecms.aggregate_type = temp.optString("aggregate_type", "");
	        		singlecms.aggregate_name = temp.optString("aggregate_name", "");
	        		singlecms.aggregate_size = temp.optLong("aggregate_size", 1);
	        		singlecms.positionQueue = temp.optInt("position", 0);
	        		return singlecms;
		        }
	        }catch(JSONException e){
	        }catch(Exception e){
	        }
        }
    	return null;
	}
	
	/**
	 * A missing or unreadable queue starts a new array, so the first call creates the stored
	 * string. The entry is appended without checking for duplicates, and false comes back only if
	 * building or storing it throws.
	 */
	public boolean addJob(Model_LocalFile process, SharedPreferences myPrefs){
		JSONArray jArray;
        JSONObject jObject = null, temp;
        try {
			jObject = new JSONObject(myPrefs.getString("jsonqueue", ""));
		} catch (Exception e) {}
        try {
	        if (jObject != null && !jObject.isNull("data"))
	        	jArray = jObject.getJSONArray("data");
	        else
	        	jArray = new JSONArray();
	        
	        temp = new JSONObject();
	        temp.put("eventcode", process.eventcode);
    		temp.put("aggregate_type",process.aggregate_type);
    		temp.put("aggregate_name",process.aggregate_name );
    		temp.put("path",process.path );
    		temp.put("urlicon",process.urlicon );
    		temp.put("name",process.name );
    		temp.put("uriString", process.uriString);
    		temp.put("position", process.positionQueue);
    		temp.put("aggregate_size", process.aggregate_size);
    		
    		jArray.put(temp);
    		SharedPreferences.Editor editor = myPrefs.edit();
        	editor.putString("jsonqueue", "{\"data\":"+jArray.toString()+"}");
        	editor.commit();
        	return true;
	        }catch(Exception e){}
        return false;
	}
	
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public Boolean removeJob(Model_LocalFile process, SharedPreferences myPrefs){
        JSONObject jObject = null;
        JSONArray jArray;
		try {
			jObject = new JSONObject(myPrefs.getString("jsonqueue", ""));
		} catch (Exception e) {
			jObject = null;
			e.printStackTrace();
		}
        try {
	        // If the stored string could not be parsed, jObject is null and this line throws,
	        // which the generic catch turns into false.
	        jArray = jObject.getJSONArray("data");
	        if (jArray != null) {
	        	// Fast path: the entry at positionQueue is removed only when its name also
	        	// matches, since earlier removals shift indices; otherwise the loop below removes
	        	// the first entry with that name.
	        	if(process.positionQueue < jArray.length() && jArray.getJSONObject(process.positionQueue).optString("name", "").equals(process.name)){
	        		// JSONArray.remove exists only from KitKat on; older releases rebuild the
	        		// array without the entry.
	        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
	        			jArray.remove(process.positionQueue);
	        		else
	        			jArray = RemoveFromJSONArray(jArray,process.positionQueue);
	        		
	        		SharedPreferences.Editor editor = myPrefs.edit();
		    		editor.putString("jsonqueue", "{\"data\":"+jArray.toString()+"}");
		    		editor.commit();
		    		return true;
	        	}
	        	for (int i = 0; i < jArray.length(); i++){
	        		if (jArray.getJSONObject(i).optString("name", "").equals(process.name)){
	        			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        				jArray.remove(i);
        			else
        				jArray = RemoveFromJSONArray(jArray,i);
	        			
	        			SharedPreferences.Editor editor = myPrefs.edit();
		    			editor.putString("jsonqueue", "{\"data\":"+jArray.toString()+"}");
		    			editor.commit();
		    			return true;
	        		}
	        	}
	        }
        }catch(JSONException e){
        	e.printStackTrace();
        }catch(Exception e){}
        return false;
	}
	
	/**
	 * Copies every element except index pos into a new array, e.g. [a, b, c] with pos 1 gives [a,
	 * c]; an out-of-range pos yields an unchanged copy.
	 */
	private JSONArray RemoveFromJSONArray(JSONArray jarray, int pos){
		JSONArray Njarray=new JSONArray();
	    try{
	        for(int i=0;i<jarray.length();i++){
	            if(i!=pos)
	            	Njarray.put(jarray.get(i));
	        }
	    }catch (Exception e){
	        e.printStackTrace();
	    }
	    return Njarray;
	}
	
	/**
	 * jObj must not be null, since its length is read outside the try. An empty string returns
	 * null without parsing; otherwise the entries are appended to the shared list and that same
	 * list is returned, or null if the JSON is malformed.
	 */
	public ArrayList<Model_LocalFile> parseJSONDownload(String jObj) {
        JSONArray jArray;
        int i;
        JSONObject jObject, temp;
        Model_LocalFile singlecms;
        int length = jObj.length();
        try {
	        if(length > 0){
		        jObject = new JSONObject(jObj);
		        jArray = jObject.getJSONArray("data");
		        if (jArray != null) {
		        	for (i = 0; i < jArray.length(); i++) {
		    			temp = jArray.getJSONObject(i);	    			
		        		singlecms = new Model_LocalFile();
		        		singlecms.eventcode = temp.optString("eventcode", "");
		        		singlecms.path = temp.optString("path", "");
		        		singlecms.urlicon = temp.optString("urlicon", "");
		        		singlecms.name = temp.optString("name", "");
		        		singlecms.uriString = temp.optString("uriString", "");
		        		singlecms.aggregate_type = temp.optString("aggregate_type", "");
		        		singlecms.aggregate_name = temp.optString("aggregate_name", "");
		        		singlecms.aggregate_size = temp.optLong("aggregate_size", 1);
		        		// The index within the stored array, matching what removeJob tries first.
		        		singlecms.positionQueue = i;
		        		list.add(singlecms);
		        	}		
		        }
		        return list;
	        }
	    }catch (JSONException e) {
	    	e.printStackTrace();
	    }catch (Exception e) {}
		return null;
	}

}
