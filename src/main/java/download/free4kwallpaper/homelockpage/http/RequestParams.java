/*
 * Collects string fields in insertion order and encodes them in toString as the form body that
 * HttpClient and XServerSDK send.
 */
package download.free4kwallpaper.homelockpage.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Form fields of a POST request, sent URL-encoded in the order they were put.
 */
public class RequestParams {
	private final Map<String, String> params = new LinkedHashMap<>();

	/**
	 * Putting a key again replaces its value but keeps the key's first position.
	 */
	public void put(String key, String value) {
		params.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder body = new StringBuilder();
		try {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Keys and values are both URL-encoded; for example, put("a b", "x&y") gives
				// a+b=x%26y.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
		return body.toString();
	}
}
