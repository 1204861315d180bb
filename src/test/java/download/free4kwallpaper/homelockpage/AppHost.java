package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.ads.AdSettings;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.squareup.picasso.PicassoProvider;

import download.free4kwallpaper.homelockpage.util.Utils;

import java.io.IOException;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The host's part that a phone's system would do, for the start and the tests: it runs the stub
 * server, points the app's settings and Firebase options at it, and creates the content providers
 * the manifest declares. As a test rule it does so around each test.
 */
public final class AppHost extends ExternalResource {
    public static StubServer server;

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public static void start() throws IOException {
        server = StubServer.start();
        XServerSDK.UNSPLASH_API = server.unsplashUrl();
        XServerSDK.ACCESS_KEY = StubServer.ACCESS_KEY;
        XServerSDK.XSERVER_URL = server.xserverUrl();
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app, new FirebaseOptions.Builder(FirebaseOptions.fromResource(app))
                .setDatabaseUrl(server.firebaseUrl()).build());
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // as on a phone, the public folders lie inside the external storage FileProvider names
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        // FileProvider keeps the roots it read first, and each test has new folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Signs a seed user in, as a sign-in would: the SDK keeps the user's id in prefs. */
    public static void signIn(String userId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0).edit()
                .putString(XServerSDK.CURRENT_USER, userId).commit();
    }

    public static void stop() {
        server.stop();
        FirebaseApp.clearInstancesForTest();
        Utils.ads_subscription = false;
        AdSettings.failLoads = false;
        XServerSDK.mustReload = false;
    }

    /** Runs the main looper until the condition holds; answers arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }
}
