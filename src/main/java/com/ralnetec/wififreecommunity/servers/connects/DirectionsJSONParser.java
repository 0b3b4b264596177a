/*
 * Turns a directions reply into drawable routes. For each route it joins, in order, the decoded
 * polylines of every step of every leg into one list of points. Each point is stored as a string
 * map with the keys lat and lng.
 */
package com.ralnetec.wififreecommunity.servers.connects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectionsJSONParser {

	/**
	 * Returns the routes of a directions reply, each a list of points with keys "lat" and "lng"
	 */
	public List<List<HashMap<String, String>>> parse(JSONObject jObject) {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		try {
			// A JSONException at any level stops parsing. Routes finished before it are returned,
			// and the route being built is dropped, because it is added only after its loops end.
			JSONArray jRoutes = jObject.getJSONArray("routes");
			for (int i = 0; i < jRoutes.length(); i++) {
				List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
				JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
				for (int j = 0; j < jLegs.length(); j++) {
					JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
					for (int k = 0; k < jSteps.length(); k++) {
						String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
						for (double[] point : decodePoly(polyline)) {
							HashMap<String, String> hm = new HashMap<String, String>();
							hm.put("lat", Double.toString(point[0]));
							hm.put("lng", Double.toString(point[1]));
							path.add(hm);
						}
					}
				}
				routes.add(path);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return routes;
	}

	/**
	 * Decodes a Google encoded polyline into lat/lng pairs
	 */
	private List<double[]> decodePoly(String encoded) {
		List<double[]> poly = new ArrayList<double[]>();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;
		while (index < len) {
			int b, shift = 0, result = 0;
			do {
				// Each character minus 63 carries 5 data bits plus a continuation bit (0x20), and
				// the chunks are joined low bits first.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			// The low bit marks a negative number: 4 decodes to 2, and 3 decodes to ~1, which is
			// -2. Each value is a delta added to the previous point.
			lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			shift = 0;
			result = 0;
			do {
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			} while (b >= 0x20);
			lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

			// Values are kept in units of 1e-5 degrees, so 3712345 becomes 37.12345.
			poly.add(new double[] { lat / 1E5, lng / 1E5 });
		}
		return poly;
	}
}
