package app.privolin.david.asyncWS;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import app.privolin.utils.globalInfo;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs off the UI thread. params[0] must be a Context and params[1] a Long holding the local time
 * in milliseconds. The result is always null.
 */
public class getTime extends AsyncTask<Object, Integer, Boolean> {

	private String tag = "getTime";

	@Override
	protected Boolean doInBackground(Object... params) {
		final Context context = (Context) params[0];
		final Long localTime = (Long) params[1];
		
		connection link = new connection();
		Bundle bu = new Bundle();
		String url = "https://timeserver.example:90/ws/getTime.php";
		String output = "";

		try {

			output = link.openUrl(url, tag, bu);

		} catch (MalformedURLException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

		
		// getting shared preferences
		SharedPreferences prefs = context.getSharedPreferences("meta",Context.MODE_PRIVATE);
		Long serverTime = 0L;
		
		// A missing reply, bad JSON or a missing "time" key makes jsonParse return null, and
		// Long.valueOf(null) throws NumberFormatException, so every failure lands in the fallback
		// below.
		try {
			serverTime = Long.valueOf(jsonParse(output));
		} catch (NumberFormatException e) {
			
			//if the reply was not valid derive the server time from the cached last delta
			serverTime = localTime - prefs.getLong("deltatime", 0);
		}
		
		//save delta time
		prefs.edit().putLong("deltatime", localTime - serverTime).commit();
		// The stored value is always the local time minus the server time. On fallback it equals
		// the cached delta, for example local time 10000 and cached 500 give server 9500, and 500 is
		// saved again.
		globalInfo.deltaTime = localTime - serverTime;
		
		return null;
	}

	private String jsonParse(String output) {

		// try parse the string to a JSON object
		String sec = null;
		try {
			JSONObject jObj = new JSONObject(output);
			sec = jObj.getString("time");
		} catch (JSONException e) {
		}
		return sec;
	}

	/**
	 * Adds the given delta to the current millis and returns the sum as a decimal string.
	 */
	public String getSyncTime(Long deltaTime) {
		Long curTime = System.currentTimeMillis();
		deltaTime = curTime + deltaTime;
		return deltaTime.toString();
	}
}
