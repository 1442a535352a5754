/*
 * One blocking call opens the connection, reads the whole body as UTF-8, parses it and always
 * disconnects; any exception on the way, including an error status, becomes null.
 */
package us.sellelix.virtual.cigarette.virtual.smoke.free;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Fetches the offers JSON; called off the main thread by StartingActivity's OfferFetchTask.
 */
public class OfferJsonFetcher {

	/**
	 * @return the body of url as a JSON object, or null when the fetch or the parse fails.
	 */
	public JSONObject fetchJson(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				// The \A delimiter matches only at the start of input, so next() returns the whole
				// body; an empty body throws there and gives null.
				return new JSONObject(scanner.useDelimiter("\\A").next());
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
