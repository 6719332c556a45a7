/*
 * Holds process-wide static state for talking to the web service: the current username, a clock
 * offset and a password protector string. createVolleyParams combines these into the common POST
 * parameters and loads the username from the "meta" SharedPreferences when it is first needed.
 * dateDifference and today use the same date pattern.
 */
package app.privolin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.model.GraphUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class globalInfo {

	public static String PASSWORD_PROTECTOR = "CHANGE_ME_PASSWORD_PROTECTOR";

	public static final String m3appID = "3";
	public static final String rss = "PR1";
	public static final String twt = "PT1";
	public static final int minAge = 16;
	public static final String nullDBvalue = "NA";
	public static final String nullWSDatevalue = "0000-00-00 00:00:00";
	public static final boolean debug = false;
	public static final String plantCode = "MetaBasic";

	public static final String serverRoot = "https://server.example:90/";

	public static GraphUser user;

	private static String username = "NA";
	public static String name = "NA";

	public static Long deltaTime = 0L;

	/**
	 * Loads the username lazily when the field is null or "NA". If the preferences lack the key,
	 * the default "NA" is stored, so later calls keep reading the preferences until a real name is
	 * saved.
	 */
	public static String getUsername(Context context) {

		boolean getusername = false;
		if (username == null)
			getusername = true;
		else if (username.equals("NA"))
			getusername = true;

		if (getusername) {
			SharedPreferences settings = context.getSharedPreferences("meta",
					Context.MODE_PRIVATE);
			setUsername(settings.getString("username", "NA"));
		}

		return username;
	}

	public static void setUsername(String username_input) {
		username = username_input;
	}

	public static String getPASSWORD_PROTECTOR() {
		return PASSWORD_PROTECTOR;
	}

	public static void setPASSWORD_PROTECTOR(String pASSWORDPROTECTOR) {
		PASSWORD_PROTECTOR = pASSWORDPROTECTOR;
	}

	/**
	 * Cuts the in-memory username to 20 characters. Unlike getUsername it never reads the
	 * preferences, so it returns "NA" until the name is loaded or set.
	 */
	public static String getDeviceId(Context context) {

		String deviceid = username;

		if (deviceid.length() > 20)
			deviceid = deviceid.substring(0, 20);

		return deviceid;
	}

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static Map<String, String> createVolleyParams(Context context) {

		Map<String, String> params = new HashMap<String, String>();

		// Seconds since the epoch, shifted by deltaTime, so any stored clock offset applies to
		// every request.
		Long time = System.currentTimeMillis() / 1000;

		time += deltaTime;

		params.put("timestamp", time.toString());
		// The key is computed from the same timestamp string that is sent as "timestamp", so both
		// must come from one value.
		params.put("key", new security().coding(time.toString()));
		params.put("output", "JSON");
		params.put("entitytypecode", "EU");
		params.put("entitytype", "EU");
		// These calls load the username if needed; the entries below read the field directly and
		// rely on them running first.
		params.put("Entitycode", getUsername(context));
		params.put("EntityCode", getUsername(context));
		params.put("entitycode", username);
		params.put("entity", username);
		params.put("entity", username);
		params.put("DeviceID", "DUMMY");

		return params;
	}

	/**
	 * Both strings must match yyyy-MM-dd HH:mm:ss. The result is date2 minus date1 in whole hours,
	 * or whole days derived from those hours, truncated toward zero: 50 hours apart gives 50, or 2
	 * in days. Any parse failure or null input returns -1.
	 */
	public static Long dateDifference(String date1, String date2,
			boolean inHours) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		Date d1 = null;
		Date d2 = null;

		Long response = -1l;
		try {

			d1 = sdf.parse(date1);
			d2 = sdf.parse(date2);

			// in milliseconds
			long diff = d2.getTime() - d1.getTime();

			long diffHours = diff / (60 * 60 * 1000);

			if (inHours)
				response = diffHours;
			else
				response = diffHours / 24l;

		} catch (Exception e) {
			return -1l;
		}
		return response;
	}

	public static String today() {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		return df.format(c.getTime());
	}

}
