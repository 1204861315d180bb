/*
 * Drives SplashScreen and the Home it opens, with the stub server's Remote Config values edited
 * through reflection in config(). Each test starts from TestKit.startProcess. splashToHome waits
 * for the splash to copy the config into MyPref, advances its 5 s timer, builds the started Home,
 * and waits for its categories and slides. openLiveEntry binds row 0 by hand and taps it to get
 * the CategoryInfo that LiveWallpapers would receive. The tests cover the timer, copied and
 * fallback config values, the cache lifetime taken from refresh_time, and which interstitial
 * shows.
 */
package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;
import com.facebook.ads.AdSettings;
import com.google.gson.JsonObject;

import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {
    @Rule
    public final AppHost host = new AppHost();

    @Before
    public void setUp() throws Exception {
        TestKit.startProcess();
    }

    /** Sets (null: removes) a value the Remote Config server answers. */
    private static void config(String key, String value) throws Exception {
        // remoteConfig is a private field of StubServer, so it is reached by reflection; an edit
        // applies to the next config fetch.
        Field f = StubServer.class.getDeclaredField("remoteConfig");
        f.setAccessible(true);
        JsonObject values = (JsonObject) f.get(AppHost.server);
        // Removing a key is not the same as setting it to "": the tests remove refresh_time, but
        // blank out live_title and live_thumbnail.
        if (value == null) {
            values.remove(key);
        } else {
            values.addProperty(key, value);
        }
    }

    /** SplashScreen's 5 s, then the Home it starts, with categories and slides loaded. */
    private static Home splashToHome() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // live_thumbnail appearing in MyPref marks the config as copied.
        AppHost.waitFor(() -> splash.getSharedPreferences("MyPref", 0).contains("live_thumbnail"));
        // Advancing the clock 5000 ms fires the splash's delayed start of Home.
        TestKit.idle(5000);
        Home home = Robolectric.buildActivity(Home.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        RecyclerView list = home.findViewById(R.id.hCategoriesListView);
        ViewPager slides = home.findViewById(R.id.hWallOfTheDaySlide);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() > 1 && slides.getAdapter().getCount() > 0);
        // Clears whatever Home started while loading, so the tap's intent is the next one.
        shadowOf(home).clearNextStartedActivities();
        return home;
    }

    /** Binds the live entry (row 0), checks its title, taps it: what LiveWallpapers gets. */
    private static CategoryInfo openLiveEntry(Home home, String title) {
        RecyclerView list = home.findViewById(R.id.hCategoriesListView);
        RecyclerView.Adapter a = list.getAdapter();
        // Row 0 is created and bound directly instead of waiting for layout, so its views exist
        // whether or not they are on screen.
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(0));
        a.bindViewHolder(h, 0);
        assertEquals(title, ((TextView) h.itemView.findViewById(R.id.ccCatNameTxt)).getText().toString());
        h.itemView.findViewById(R.id.ccCatImage).performClick();
        Intent live = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveWallpapers.class.getName(), live.getComponent().getClassName());
        return (CategoryInfo) live.getSerializableExtra("catInfo");
    }

    @Test
    public void splashOpensHomeAfterFiveSeconds() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // At 4.9 s nothing has started yet; 0.2 s more crosses the 5 s mark.
        TestKit.idle(4900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        TestKit.idle(200);
        assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void startCopiesRemoteConfigAndHomeUsesIt() {
        Home home = splashToHome();
        SharedPreferences pref = home.getSharedPreferences("MyPref", 0);
        // 12 is the stub's served value, and an empty update_package is expected to show no
        // dialog.
        assertEquals(12, pref.getInt("refresh_time", 0));
        assertEquals("", pref.getString("update_package", null));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        CategoryInfo live = openLiveEntry(home, "Live Wallpapers");
        assertEquals("Moving backgrounds for your home and lock screen.", live.getDescription());
        assertEquals(AppHost.server.url() + "/images/navy.png", Utils.getThumbnail(live));
    }

    @Test
    public void missingOrEmptyValuesFallBackAndUpdatePackagePrompts() throws Exception {
        config("refresh_time", null);
        config("live_title", "");
        config("live_thumbnail", "");
        config("update_package", "com.example.other");
        Home home = splashToHome();
        SharedPreferences pref = home.getSharedPreferences("MyPref", 0);
        // With refresh_time missing, the stored value falls back to 24.
        assertEquals(24, pref.getInt("refresh_time", 0));
        // An empty live_title is stored as "", but Home shows the string resource instead; the
        // thumbnail falls back the same way.
        assertEquals("", pref.getString("live_title", null));
        CategoryInfo live = openLiveEntry(home, home.getString(R.string.live_title));
        assertEquals(home.getString(R.string.live_thumbnail), Utils.getThumbnail(live));
        Dialog update = ShadowDialog.getLatestDialog();
        assertTrue(update.isShowing());
        update.findViewById(R.id.btnGoogle).performClick();
        // The update button opens the store page for the package named in update_package.
        assertEquals("market://details?id=com.example.other", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void refreshTimeHoursAreTheCacheLifetime() throws Exception {
        config("refresh_time", "1000");
        Home home = splashToHome();
        DiskBasedCache cache = new DiskBasedCache(new File(home.getCacheDir(), "volley"));
        cache.initialize();
        // Volley caches under the full request URL, client_id included.
        String key = "?client_id=" + StubServer.ACCESS_KEY;
        for (String url : new String[]{"/topics/" + key + "&per_page=30&order_by=latest", "/photos" + key}) {
            Cache.Entry entry = cache.get(XServerSDK.UNSPLASH_API + url);
            // ttl is an absolute time in ms. 1000 hours is 3,600,000,000 ms, so the remaining time
            // divided by 3,600,000 gives 999 or 1000, depending on the time already elapsed.
            long hours = (entry.ttl - System.currentTimeMillis()) / 3600000;
            assertTrue(url + " lives " + hours + " h", hours >= 999 && hours <= 1000);
            // softTtl equal to ttl means the cached entry is not served stale while being
            // refreshed.
            assertEquals(entry.ttl, entry.softTtl);
        }
    }

    @Test
    public void interstitialsFacebookFirstThenNoneAndNoneWhenSubscribed() throws Exception {
        for (int round = 0; round < 3; round++) { // Facebook fills; Facebook fails; subscribed
            // Facebook loads fail only in round 1; round 2 also buys the subscription first.
            AdSettings.failLoads = round == 1;
            if (round == 2) {
                TestKit.buy();
            }
            TestKit.startProcess();
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            TestKit.idle(5100);
            // Facebook's ad shows and its close opens Home; without a fill Home opens directly.
            assertEquals(Home.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertNull("Home opened once", shadowOf(splash).getNextStartedActivity());
            // One AdMob request is expected in each unsubscribed round and none once subscribed.
            assertEquals("AdMob interstitial requests", round == 2 ? 0 : 1, TestKit.admobRequests());
        }
    }
}
