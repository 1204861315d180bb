/*
 * Exercises the app's HttpClient and SyncHttpClient against the stub XServer endpoints and
 * short-lived local servers. Each callback is recorded in Recorder, which keeps byte bodies, or
 * FileRecorder, which lets the base handler write bodies to a file. The cases cover success, an
 * HTTP error with a body, an HTTP error with no body and a refused connection, and check which
 * callback each one reaches and what body or file it gets.
 */
package download.free4kwallpaper.homelockpage.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import download.free4kwallpaper.homelockpage.AppHost;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    @Rule
    public final AppHost host = new AppHost();

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void handsSuccessFailureAndConnectionErrorsToTheHandlerAndFilesToTheFile() throws Exception {
        RequestParams params = new RequestParams();
        params.put("tableName", "Users");
        params.put("ID_id", "u1");
        Recorder answer = new Recorder();
        new SyncHttpClient().post(AppHost.server.xserverUrl() + "pointer", params, answer);
        assertEquals("success 200", answer.result);
        assertEquals("Alice Moreau", new JSONObject(answer.body).getString("fullName"));

        // The same params and recorder are reused; an unknown ID_id turns the answer into a 404
        // whose body is the error text, delivered to onFailure with code and bytes.
        params.put("ID_id", "u9");
        new SyncHttpClient().post(AppHost.server.xserverUrl() + "pointer", params, answer);
        assertEquals("failure 404 Object not found", answer.result + " " + answer.body);

        // Binding port 0 picks a free port, and closing it at once leaves nothing listening there,
        // so the connection is refused and onFailure(Throwable) gets a ConnectException.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        new HttpClient().get("http://127.0.0.1:" + closed.getLocalPort() + "/", answer);
        assertEquals("error ConnectException", answer.result);

        FileRecorder download = new FileRecorder(tmp.newFile());
        new HttpClient().get(AppHost.server.url() + "/images/red.png", download);
        assertEquals("success 200", download.result);
        // The downloaded file must match the seed image byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/seed/images/red.png").toPath()),
                Files.readAllBytes(download.file.toPath()));
    }

    @Test
    public void errorAnswersReachOnFailureWithTheirBodyOrNone() throws Exception {
        FileRecorder download = new FileRecorder(tmp.newFile());
        // The file handler also writes an error answer's body into the file.
        new HttpClient().get(AppHost.server.xserverUrl() + "uploads/none.jpg", download);
        assertEquals("failure 404 File not found", download.result + " " + download.read());

        // an error answer without a body: the connection has no error stream
        HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        bare.createContext("/", x -> {
            // A response length of -1 tells HttpServer to send no body.
            x.sendResponseHeaders(503, -1);
            x.close();
        });
        bare.start();
        try {
            String url = "http://127.0.0.1:" + bare.getAddress().getPort() + "/";
            Recorder answer = new Recorder();
            new HttpClient().get(url, answer);
            assertEquals("failure 503 ", answer.result + " " + answer.body);
            // The file still holds the earlier 404 text, so expecting an empty read also checks
            // that the handler replaces the file's contents.
            new HttpClient().get(url, download);
            assertEquals("failure 503 ", download.result + " " + download.read());
        } finally {
            bare.stop(0);
        }
    }

    /**
     * Keeps only the last callback's outcome; onFailure(Throwable) leaves body as the previous
     * call set it.
     */
    static class Recorder extends HttpResponseHandler {
        String result, body;

        @Override
        public void onSuccess(int code, Map<String, List<String>> h, byte[] bytes) {
            result = "success " + code;
            body = new String(bytes);
        }

        @Override
        public void onFailure(int code, Map<String, List<String>> h, byte[] bytes) {
            result = "failure " + code;
            body = new String(bytes);
        }

        @Override
        public void onFailure(Throwable error) {
            result = "error " + error.getClass().getSimpleName();
        }
    }

    /**
     * Keeps a reference to the file the base handler writes to, so read() can check it; the
     * callbacks record only the outcome.
     */
    static class FileRecorder extends FileHttpResponseHandler {
        final File file;
        String result;

        FileRecorder(File file) {
            super(file);
            this.file = file;
        }

        String read() throws Exception {
            return new String(Files.readAllBytes(file.toPath()));
        }

        @Override
        public void onSuccess(int code, Map<String, List<String>> h, File file) {
            result = "success " + code;
        }

        @Override
        public void onFailure(int code, Map<String, List<String>> h, File file) {
            result = "failure " + code;
        }

        @Override
        public void onFailure(Throwable error) {
            result = "error";
        }
    }
}
