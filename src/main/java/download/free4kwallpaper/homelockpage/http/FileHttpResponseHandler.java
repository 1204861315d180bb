package download.free4kwallpaper.homelockpage.http;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Use this class to get the output after file download
 */
public abstract class FileHttpResponseHandler extends HttpResponseHandler {
	private File file;

	public FileHttpResponseHandler(File file) {
		this.file = file;
	}

	@Override
	public abstract void onFailure(Throwable error);

	@Override
	public void onSuccess(int statusCode, Map<String, List<String>> headers,
			byte[] response) {
		onSuccess(statusCode, headers, file);
	}

	@Override
	public void onFailure(int statusCode, Map<String, List<String>> headers,
			byte[] response) {
		onFailure(statusCode, headers, file);
	}

	@Override
	protected byte[] readFrom(InputStream inputStream, long length)
			throws IOException {
		// The error body is also written here, so after a failure the file holds the server's
		// error response (empty when there is none: getErrorStream then gives null).
		if (inputStream == null)
			inputStream = new ByteArrayInputStream(new byte[0]);
		FileOutputStream fileOut = new FileOutputStream(file);

		byte[] buffer = new byte[BUFFER_SIZE];
		int bytes = 0;
		long total = 0;
		try {
			while ((bytes = inputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
				fileOut.write(buffer, 0, bytes);
				total += bytes;
				onProgressChanged(total, length);
			}

			fileOut.flush();
		} finally {
			fileOut.close();
		}

		// Null is fine: both callbacks above ignore the array and pass the file on.
		return null;
	}

	public abstract void onSuccess(int statusCode, Map<String, List<String>> headers,
			File file);

	public abstract void onFailure(int statusCode, Map<String, List<String>> headers,
			File file);
}
