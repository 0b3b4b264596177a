/*
 * Sends a form-encoded POST to a URL and parses the whole response body as one JSON object. The
 * parameters become the request body, which is streamed with a fixed length, and the reply is read
 * line by line before parsing. Any network or parse failure returns null instead of throwing, and
 * the connection is disconnected on every path.
 */
package com.torbetia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : params) {
				// Puts "&" only between pairs, so (a, "x y") followed by (b, null) gives
				// "a=x+y&b=".
				if (form.length() > 0) {
					form.append("&");
				}
				form.append(URLEncoder.encode(param.getName(), "UTF-8"));
				form.append("=");
				form.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
			}
			byte[] data = form.toString().getBytes("UTF-8");

			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The declared length must match the bytes written, which is why the body is encoded
			// before the connection opens.
			conn.setFixedLengthStreamingMode(data.length);
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();

			// For an error status getInputStream throws IOException, and the catch below turns
			// that into null.
			InputStream is = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				body.append(line).append("\n");
			}
			reader.close();

			return new JSONObject(body.toString());
		} catch (IOException e) {
			return null;
		} catch (JSONException e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
