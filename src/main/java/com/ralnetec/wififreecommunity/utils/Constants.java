/*
 * Fetches a URL with a plain GET and returns its body as text.
 */
package com.ralnetec.wififreecommunity.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Constants {

	/**
	 * Returns the body at the url
	 */
	public static String downloadUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line;
			// Lines are joined without line breaks, so the result contains none.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			br.close();
			return sb.toString();
		} finally {
			// Disconnects even when reading throws, and the IOException still reaches the caller.
			conn.disconnect();
		}
	}
}
