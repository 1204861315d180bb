/*
 * Serves as the app's Application object and as a static toolkit for the rest of the code.
 * onCreate stores the instance for getInstance, builds the four shared typefaces from system
 * sans-serif families and starts the app-open ad manager. Static helpers show alerts and a single
 * progress dialog, and they save, share and scale bitmaps. The XS calls build form fields or raw
 * bytes; xsPost sends them on a new thread with SyncHttpClient, and the typed handler is called
 * back on the activity's UI thread. Sign-in state lives only in the MyPref preferences under
 * CURRENT_USER.
 */
package download.free4kwallpaper.homelockpage;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import download.free4kwallpaper.homelockpage.base.AppOpenManager;
import download.free4kwallpaper.homelockpage.http.HttpResponseHandler;
import download.free4kwallpaper.homelockpage.http.RequestParams;
import download.free4kwallpaper.homelockpage.http.SyncHttpClient;

import eu.amirs.JSON;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The Application: the Volley queue for the Unsplash requests, the shared fonts and dialogs, and
 * the calls to the XServer backend (users, wallpapers, comments and uploaded files).
 */
public class XServerSDK extends Application {

    // Settings: a run or a test points these at its own server.
    public static String UNSPLASH_API = "https://api.unsplash.com";
    public static String ACCESS_KEY = "YOUR_UNSPLASH_ACCESS_KEY";
    public static String XSERVER_URL = "https://xserver.example.com/xserver/";

    public static final String TAG = "log-";
    public static final String ADMIN_EMAIL = "support@example.com";
    public static final String GRAY = "#8E8E93";
    public static final String BLACK_COLOR = "#000000";
    public static final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * The prefs key under which a sign-in keeps the current user's ID_id.
     */
    public static final String CURRENT_USER = "currentUser";

    /**
     * Table and column names, sent as plain strings in the form fields of the backend calls, such
     * as tableName and orderBy in XSQuery.
     */
    public static final String USERS_TABLE_NAME = "Users";
    public static final String USERS_USERNAME = "username";
    public static final String USERS_FULLNAME = "fullName";
    public static final String USERS_EMAIL = "email";
    public static final String USERS_PROFILEPIC = "profilePic";

    public static final String WALLPAPERS_TABLE_NAME = "Wallpapers";
    public static final String WALLPAPERS_WALLPAPER = "wallpaper";
    public static final String WALLPAPERS_LIKED_BY = "likedBy";
    public static final String WALLPAPERS_COMMENTS = "comments";
    public static final String WALLPAPERS_CREATED_AT = "createdAt";

    public static final String COMMENTS_TABLE_NAME = "Comments";
    public static final String COMMENTS_USER_POINTER = "userPointer";
    public static final String COMMENTS_WALL_POINTER = "wallPointer";
    public static final String COMMENTS_COMMENT = "comment";
    public static final String COMMENTS_REPORTED_BY = "reportedBy";
    public static final String COMMENTS_CREATED_AT = "createdAt";

    /**
     * Set in onCreate and null before the Application has been created.
     */
    public static Typeface lemonMilk, osRegular, osSemibold, osBold;

    /**
     * Set when a screen changed data that MyAccount shows, so MyAccount queries again on start.
     */
    public static boolean mustReload = false;

    /**
     * Set in onCreate. XSLogout reads preferences through it, so it depends on the Application
     * having been created.
     */
    private static XServerSDK mInstance;
    /**
     * Holds at most one progress dialog at a time, shared by every screen.
     */
    private static AlertDialog hud;
    /**
     * Created lazily on the first request, from the application context rather than from a
     * caller's activity.
     */
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        lemonMilk = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        osRegular = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        osSemibold = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        osBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
        new AppOpenManager(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized XServerSDK getInstance() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    //region dialogs
    public static void simpleAlert(String message, Context ctx) {
        // The OK button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(ctx, R.style.alert)
                .setMessage(message)
                .setTitle(R.string.app_name)
                .setPositiveButton("OK", null)
                .setIcon(R.drawable.logo)
                .create().show();
    }

    public static void showHUD(Context ctx) {
        // Dismisses any earlier dialog first. Without this, the field would be overwritten and the
        // earlier dialog could no longer be dismissed by hideHUD.
        hideHUD();
        // Not cancelable, so the back key does not close it; only hideHUD does.
        hud = new AlertDialog.Builder(ctx).setView(new ProgressBar(ctx)).setCancelable(false).create();
        // The transparent window background leaves only the spinner visible.
        hud.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        hud.show();
    }

    public static void hideHUD() {
        if (hud != null) {
            hud.dismiss();
            hud = null;
        }
    }
    //endregion

    //region images and files
    /**
     * Saves the bitmap as a JPEG in Pictures/<app name>/ and then shares it, or tells the user it
     * was saved.
     */
    public static void createCustomFolderAndSaveFile(Bitmap bitmap, Context ctx, boolean share) {
        if (bitmap == null) {
            // the image has not loaded yet
            Toast.makeText(ctx, "Wallpaper failed to save.", Toast.LENGTH_SHORT).show();
            return;
        }
        String appName = ctx.getString(R.string.app_name);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), appName);
        // When the folder already exists, mkdirs changes nothing and the write goes ahead.
        folder.mkdirs();
        // The timestamp keeps each save distinct. For example, an app name of "My App" gives
        // My_App_ followed by the current milliseconds and .jpg.
        File file = new File(folder, appName.replace(" ", "_") + "_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A quality of 100 is the highest the JPEG compressor accepts.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        if (share) {
            // The authority is the package name plus ".provider", so a FileProvider with that
            // authority must cover the Pictures folder. Otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", file);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Lets the receiving app read the content URI without holding storage permission.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_via)));
        } else {
            Toast.makeText(ctx, "Wallpaper saved in " + appName, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap to a JPEG file in the cache folder and returns its file URI.
     */
    public static Uri getImageUri(Bitmap bitmap, Context ctx) {
        // A new file in the app's cache folder, named by the current time.
        File file = new File(ctx.getCacheDir(), "image_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }

    public static String getFilePathFromURI(Uri uri, Context ctx) {
        return uri.getPath();
    }

    /**
     * Scales the bitmap down, keeping its ratio, so that its longer side is at most maxSize.
     */
    public static Bitmap scaleBitmapToMaxSize(int maxSize, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A bitmap that already fits is returned as the same object, not copied.
        if (width <= maxSize && height <= maxSize) {
            return bitmap;
        }
        // For example, 4000x3000 with maxSize 1000 gives a ratio of 1.333, so the width branch
        // yields 1000x750. A 3000x4000 bitmap gives a ratio of 0.75 and yields 750x1000.
        float ratio = (float) width / height;
        if (width >= height) {
            return Bitmap.createScaledBitmap(bitmap, maxSize, Math.round(maxSize / ratio), true);
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(maxSize * ratio), maxSize, true);
    }
    //endregion

    //region XServer calls
    public interface XSCurrentUserHandler {
        void done(JSON currentUser);
    }

    public interface XSQueryHandler {
        void done(JSON objects, String error);
    }

    public interface XSObjectHandler {
        void done(String error, JSON object);
    }

    public interface XSPointerHandler {
        void done(JSON pointer, String error);
    }

    public interface XSFileHandler {
        void done(String fileURL, String error);
    }

    public interface LogoutHandler {
        void done(boolean success);
    }

    private interface XSResponse {
        void done(String body, String error);
    }

    /**
     * Posts to the backend on a worker thread through SyncHttpClient and answers on the activity's
     * UI thread with the response body, or with an error: the server's message for a non-2xx
     * answer, the exception's for a failed connection.
     */
    private static void xsPost(Activity activity, String path, byte[] body, String contentType, XSResponse response) {
        // A new thread per call, because SyncHttpClient blocks until the answer is read. Each of
        // the three callbacks posts through runOnUiThread, so handlers may touch views.
        new Thread(() -> new SyncHttpClient().post(XSERVER_URL + path, body, contentType, new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Map<String, List<String>> headers, byte[] bytes) {
                activity.runOnUiThread(() -> response.done(new String(bytes, StandardCharsets.UTF_8), null));
            }

            @Override
            public void onFailure(int statusCode, Map<String, List<String>> headers, byte[] bytes) {
                // For a non-2xx answer, the body decoded as UTF-8 becomes the error string and the
                // body argument is null.
                activity.runOnUiThread(() -> response.done(null, new String(bytes, StandardCharsets.UTF_8)));
            }

            @Override
            public void onFailure(Throwable error) {
                activity.runOnUiThread(() -> response.done(null, error.getMessage()));
            }
        })).start();
    }

    private static void xsPost(Activity activity, String path, RequestParams params, XSResponse response) {
        // Encodes the fields with RequestParams.toString and sends them as a form body.
        xsPost(activity, path, params.toString().getBytes(StandardCharsets.UTF_8),
                "application/x-www-form-urlencoded", response);
    }

    /**
     * The signed-in user's row, or null when nobody is signed in or the row can't be read.
     */
    public static void XSCurrentUser(Activity activity, XSCurrentUserHandler handler) {
        // With no ID saved under CURRENT_USER, the handler gets null and no request is made.
        String userId = activity.getSharedPreferences("MyPref", MODE_PRIVATE).getString(CURRENT_USER, null);
        if (userId == null) {
            handler.done(null);
            return;
        }
        // Any lookup error is dropped, so a failed request also reaches the handler as null.
        XSGetPointer(activity, userId, USERS_TABLE_NAME, (pointer, error) -> handler.done(pointer));
    }

    /**
     * All rows of a table ordered by a column; order "ascending" or, for anything else, descending.
     */
    public static void XSQuery(Activity activity, String tableName, String orderBy, String order, XSQueryHandler handler) {
        RequestParams params = new RequestParams();
        params.put("tableName", tableName);
        params.put("orderBy", orderBy);
        params.put("order", order);
        // On success the body is parsed with JSON and the error is null; on failure objects is
        // null and error carries the message.
        xsPost(activity, "query", params, (body, error) -> handler.done(body == null ? null : new JSON(body), error));
    }

    /**
     * Saves a row of params' "tableName": a new one, or the one whose "ID_id" is given.
     */
    public static void XSObject(Activity activity, RequestParams params, XSObjectHandler handler) {
        // Unlike the other handlers, XSObjectHandler takes the error first and the object second.
        xsPost(activity, "object", params, (body, error) -> handler.done(error, body == null ? null : new JSON(body)));
    }

    public static void XSGetPointer(Activity activity, String id, String tableName, XSPointerHandler handler) {
        RequestParams params = new RequestParams();
        params.put("tableName", tableName);
        // Identifies the row by its ID_id value.
        params.put("ID_id", id);
        xsPost(activity, "pointer", params, (body, error) -> handler.done(body == null ? null : new JSON(body), error));
    }

    /**
     * Uploads the file and answers with the URL the server keeps it under.
     */
    public static void XSUploadFile(String filePath, String fileName, Activity activity, XSFileHandler handler) {
        File file = new File(filePath);
        // Reads the whole file into memory; the int cast limits this to files under 2 GB.
        byte[] bytes = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(bytes);
        } catch (IOException e) {
            handler.done(null, e.getMessage());
            return;
        }
        // fileName is percent-encoded into the query string. handler::done fits XSResponse because
        // both take two strings, so the response body arrives as the file URL.
        xsPost(activity, "upload?fileName=" + Uri.encode(fileName), bytes, "application/octet-stream", handler::done);
    }

    public static void XSLogout(LogoutHandler handler) {
        // commit writes synchronously and returns whether the write succeeded, and that result is
        // what the handler receives.
        handler.done(mInstance.getSharedPreferences("MyPref", MODE_PRIVATE).edit().remove(CURRENT_USER).commit());
    }
    //endregion

    //region array helpers
    public static List<String> XSGetArrayFromJSONArray(JSONArray jsonArray) {
        List<String> list = new ArrayList<>();
        // A null array gives an empty list.
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(jsonArray.optString(i));
            }
        }
        return list;
    }

    public static String XSGetStringFromArray(List<String> list) {
        // Produces JSON array text; for example, [a, b] gives ["a","b"].
        return new JSONArray(list).toString();
    }

    public static <T> List<T> XSRemoveDuplicatesFromArray(List<T> list) {
        // LinkedHashSet keeps the first occurrence of each element in order; for example, [a, b,
        // a, c] gives [a, b, c].
        return new ArrayList<>(new LinkedHashSet<>(list));
    }
    //endregion
}
