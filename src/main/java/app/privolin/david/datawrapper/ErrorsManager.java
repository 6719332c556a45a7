package app.privolin.david.datawrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorsManager {
	
	String tag = "ErrorsManager";
	

	/**
	 * Returns the "error" text when it is present and non-empty. Returns "" when the JSON has
	 * none, and null when the output is not a JSON object.
	 */
	public String jsonErrorParse(String output) {
		String error = "";

		// try parse the string to a JSON object
		try {

			JSONObject jObj = new JSONObject(output);

			// store the error string
			if(!jObj.optString("error", "").equalsIgnoreCase(""))
				error = jObj.optString("error", "");
		} catch (JSONException e) {
			error = null;
		}

		// return the error parsed if any
		return error;
	}
	
	
	
}
