/*
 * Sends one form-encoded POST and hands back the reply body as a UTF-8 string. The body is built
 * from the Bundle before connecting and written in one piece, then the full answer is read into
 * memory; disconnect runs whether openUrl returns or throws.
 */
package app.privolin.david.asyncWS;

import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class connection {

	/**
	 * POSTs the bundle's entries form-encoded to url and returns the answer's body.
	 */
	public String openUrl(String url, String tag, Bundle params) throws MalformedURLException, IOException {
		StringBuilder body = new StringBuilder();
		// Keys follow the Bundle's own order; String.valueOf turns a null value into the text
		// null, and an empty Bundle sends an empty body.
		for (String key : params.keySet()) {
			if (body.length() > 0)
				body.append('&');
			body.append(URLEncoder.encode(key, "UTF-8")).append('=')
				.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
		}
		Log.d(tag, "POST " + url);

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// A status of 400 or above makes getInputStream throw an IOException, so the caller
			// gets no body.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
				answer.write(buffer, 0, n);
			in.close();
			return answer.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

}
