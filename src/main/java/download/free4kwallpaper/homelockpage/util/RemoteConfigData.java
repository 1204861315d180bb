/*
 * Fetches Firebase Remote Config values and copies five of them into the "MyPref"
 * SharedPreferences file, where they can be read without touching Remote Config. The single static
 * method sets the shared instance, starts an asynchronous fetch, and does all its storing inside
 * the completion callback. Activation happens only after a successful fetch, but the five keys are
 * written either way. Any missing or empty value is replaced by a fallback (24 or an empty
 * string), so every key always ends up with a value.
 */
package download.free4kwallpaper.homelockpage.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class RemoteConfigData {



    /**
     * Each of these names is both the Remote Config parameter read and the SharedPreferences key
     * written.
     */
    public static final String REFRESH_TIME = "refresh_time";
    public static final String UPDATE_PACKAGE = "update_package";
    public static final String LIVE_THUMBNAIL = "live_thumbnail";
    public static final String LIVE_TITLE = "live_title";
    public static final String LIVE_DES = "live_des";

    /**
     * Static so that the completion callback, which runs later, reads the same instance that the
     * method set up.
     */
    private static FirebaseRemoteConfig mFirebaseRemoteConfig;

    public static void initializeFirebaseRemoteConfig(Activity activity) {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Built with no options, so developer mode stays off and the check below keeps the
        // 3600-second cache.
        FirebaseRemoteConfigSettings firebaseRemoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettings(firebaseRemoteConfigSettings);

        long cacheExpiration = 3600; // 1 hour in seconds.
        // A zero expiration makes each fetch go to the server instead of reusing cached values.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        // Passing the activity ties the listener to its lifecycle, so the callback runs on the
        // main thread and is dropped if the activity stops first.
        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // On failure nothing is activated, and the reads below return the
                        // previously activated values or the defaults.
                        if (task.isSuccessful()) {
                            // After config data is successfully fetched, it must be activated before newly fetched
                            // values are returned.
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        // When a parameter has no value, getString yields an empty string, so this
                        // branch handles both the unset and the blank case.
                        if (mFirebaseRemoteConfig.getString(REFRESH_TIME) != null
                                && !mFirebaseRemoteConfig.getString(REFRESH_TIME).equals("")) {
                            // A non-numeric value such as "12h" makes parseInt throw inside the
                            // callback, while "12" is stored as 12.
                            int refreshTime = Integer.parseInt(mFirebaseRemoteConfig.getString(REFRESH_TIME));
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            editor.putInt(REFRESH_TIME, refreshTime);
                            // commit writes synchronously and blocks the main thread until the
                            // write is done.
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            // The fallback of 24 is written explicitly rather than left to
                            // readers' defaults.
                            editor.putInt(REFRESH_TIME, 24);
                            editor.commit();
                        }

                        if (mFirebaseRemoteConfig.getString(UPDATE_PACKAGE) != null
                                && !mFirebaseRemoteConfig.getString(UPDATE_PACKAGE).equals("")) {
                            String updatePackage = mFirebaseRemoteConfig.getString(UPDATE_PACKAGE);
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            editor.putString(UPDATE_PACKAGE, updatePackage);
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            // Writing "" replaces any value stored by an earlier run, so a removed
                            // parameter does not linger.
                            editor.putString(UPDATE_PACKAGE, "");
                            editor.commit();
                        }

                        // The title, description and thumbnail below follow the same pattern: the
                        // fetched string if non-empty, otherwise "".
                        if (mFirebaseRemoteConfig.getString(LIVE_TITLE) != null
                                && !mFirebaseRemoteConfig.getString(LIVE_TITLE).equals("")) {
                            String liveTitle = mFirebaseRemoteConfig.getString(LIVE_TITLE);
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            editor.putString(LIVE_TITLE, liveTitle);
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            editor.putString(LIVE_TITLE, "");
                            editor.commit();
                        }

                        if (mFirebaseRemoteConfig.getString(LIVE_DES) != null
                                && !mFirebaseRemoteConfig.getString(LIVE_DES).equals("")) {
                            String livedes = mFirebaseRemoteConfig.getString(LIVE_DES);
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            editor.putString(LIVE_DES, livedes);
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            editor.putString(LIVE_DES, "");
                            editor.commit();
                        }

                        // This is the last key written, and each key uses its own editor and
                        // commit, so a crash partway leaves the earlier keys saved.
                        if (mFirebaseRemoteConfig.getString(LIVE_THUMBNAIL) != null
                                && !mFirebaseRemoteConfig.getString(LIVE_THUMBNAIL).equals("")) {
                            String liveThumbnail = mFirebaseRemoteConfig.getString(LIVE_THUMBNAIL);
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            editor.putString(LIVE_THUMBNAIL, liveThumbnail);
                            editor.commit();
                        } else {
                            SharedPreferences.Editor editor = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
                            editor.putString(LIVE_THUMBNAIL, "");
                            editor.commit();
                        }

                    }
                });
    }
}
