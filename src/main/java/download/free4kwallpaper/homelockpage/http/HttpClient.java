/*
 * Sends GET and POST requests through HttpURLConnection, blocking the calling thread. Each request
 * opens a connection, calls the handler's onStart, writes the body if there is one, and lets
 * processResponse read the answer. Whenever a connection was opened, onFinish runs and the
 * connection is disconnected afterwards, whether the request succeeded or failed.
 */
package download.free4kwallpaper.homelockpage.http;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs each request on the calling thread and hands the response to the handler's
 * processResponse. A connection that cannot be opened or written goes to onFailure(Throwable).
 */
public class HttpClient {

	public void get(String url, HttpResponseHandler handler) {
		request("GET", url, null, null, handler);
	}

	public void post(String url, RequestParams params, HttpResponseHandler handler) {
		post(url, params.toString().getBytes(StandardCharsets.UTF_8),
				"application/x-www-form-urlencoded", handler);
	}

	public void post(String url, byte[] body, String contentType, HttpResponseHandler handler) {
		request("POST", url, body, contentType, handler);
	}

	private void request(String method, String url, byte[] body, String contentType,
			HttpResponseHandler handler) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			handler.onStart(connection);
			// GET passes a null body, so nothing is written and no Content-Type is set.
			if (body != null) {
				// setDoOutput must come before getOutputStream, or the connection refuses to open
				// an output stream.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			handler.processResponse(connection);
		} catch (IOException e) {
			// IOExceptions from opening, writing or processResponse go here; other exceptions
			// propagate to the caller.
			handler.onFailure(e);
		} finally {
			// A malformed URL fails before a connection exists, so onFailure runs but onFinish
			// does not.
			if (connection != null) {
				handler.onFinish(connection);
				connection.disconnect();
			}
		}
	}
}
