/*
 * Base callback for an HTTP request. processResponse reads the status code and headers, then
 * passes the body through readFrom. It reports the body to onSuccess for 2xx codes or to onFailure
 * otherwise, and an IOException goes to onFailure(Throwable). Subclasses can override readFrom to
 * send the body elsewhere and onProgressChanged to track reads.
 */
package download.free4kwallpaper.homelockpage.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Use this class to get the output after downloading from the HTTP Client
 */
public abstract class HttpResponseHandler {
	/**
	 * Static and not final, so a change affects every handler, including subclasses that read it.
	 */
	protected static int BUFFER_SIZE = 8192;

	public void onStart(HttpURLConnection connection) {

	}

	/**
	 * Called when response is successfully read from InputStream
	 */
	public abstract void onSuccess(int statusCode, Map<String, List<String>> headers,
			byte[] response);

	/**
	 * Called when request fails
	 */
	public abstract void onFailure(int statusCode, Map<String, List<String>> headers,
			byte[] response);

	/**
	 * Called instead of onSuccess
	 */
	public abstract void onFailure(Throwable error);

	public void onFinish(HttpURLConnection connection) {

	}

	/**
	 * Called in batches when bytes are being read from InputStream
	 */
	public void onProgressChanged(long writtenLength, long totalLength) {

	}

	protected byte[] readFrom(InputStream inputStream, long length)
			throws IOException {
		// The error stream can be null when the server sends no body, so a null stream yields an
		// empty array.
		if (inputStream == null)
			return new byte[0];
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buffer = new byte[BUFFER_SIZE];

		int bytes = 0;
		long total = 0;
		while ((bytes = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
			stream.write(buffer, 0, bytes);
			total += bytes;
			// length is -1 when the content length is unknown, so totals cannot be compared
			// against it in that case.
			onProgressChanged(total, length);
		}

		stream.flush();
		stream.close();

		return stream.toByteArray();
	}

	protected void processResponse(HttpURLConnection connection) {
		try {
			int statusCode = connection.getResponseCode();
			long contentLength = connection.getContentLength();

			Map<String, List<String>> headers = connection.getHeaderFields();
			if (statusCode >= 200 && statusCode < 300) {
				onSuccess(statusCode, headers,
						readFrom(connection.getInputStream(), contentLength));
			} else {
				onFailure(statusCode, headers, readFrom(
						connection.getErrorStream(), contentLength));
			}
		} catch (IOException ioException) {
			onFailure(ioException);
		}
	}

}
