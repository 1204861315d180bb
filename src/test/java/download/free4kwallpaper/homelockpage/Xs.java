/*
 * Lets tests read and write rows in the stub server's XServer tables over plain HTTP, and read the
 * message of the latest AlertDialog. The three table helpers each send a form POST through post()
 * to an endpoint under AppHost.server.xserverUrl(), and the text answer is parsed as a JSON object
 * or array.
 */
package download.free4kwallpaper.homelockpage;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

/** The tests' view of the stub server's XServer tables (plain HTTP), and of the latest alert. */
final class Xs {
    static JSONObject row(String table, String id) throws Exception {
        return new JSONObject(post("pointer", "tableName", table, "ID_id", id));
    }

    static JSONArray rows(String table) throws Exception {
        return new JSONArray(post("query", "tableName", table, "orderBy", "createdAt", "order", ""));
    }

    static void save(String table, String id, String field, String value) throws Exception {
        post("object", "tableName", table, "ID_id", id, field, value);
    }

    /**
     * form holds name and value in turn, so its length must be even. Values are URL-encoded as
     * UTF-8 and names are not. Example: post("pointer", "tableName", "Users", "ID_id", "u1") sends
     * tableName=Users&ID_id=u1 to the pointer endpoint.
     */
    private static String post(String path, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.xserverUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Answers of 300 or more are read from the error stream, so a failed request returns its
        // body instead of throwing.
        InputStream in = c.getResponseCode() < 300 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) {
            out.write(b);
        }
        return out.toString("UTF-8");
    }

    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Gives null when no alert has been shown or the latest one has no message.
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }
}
