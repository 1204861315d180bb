/*
 * Tests Home against the stub server. start builds the screen and waits for an exact row count in
 * the category RecyclerView; row binds rows off screen; opened checks the next started intent.
 * Home's private list fields and insertAdsToData are reached by reflection to test ad placement
 * with chosen counts. setUp grants XServerSDK.permissions before each test, and one test denies
 * them again.
 */
package download.free4kwallpaper.homelockpage;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.NativeAd;

import download.free4kwallpaper.homelockpage.adapter.SlideAdapter;
import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.model.Urls;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public final AppHost host = new AppHost();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = app.getSharedPreferences("MyPref", 0);
    private final String pkg = app.getPackageName(), store = "market://details?id=";
    private static final String[] PERMS = XServerSDK.permissions;
    private Home home;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> a;

    @Before
    public void setUp() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
    }

    /**
     * Waiting for an exact count makes a test fail on too many rows as well as too few.
     */
    private void start(int rows) {
        home = Robolectric.buildActivity(Home.class).setup().get();
        a = ((RecyclerView) home.findViewById(R.id.hCategoriesListView)).getAdapter();
        AppHost.waitFor(() -> a.getItemCount() == rows);
    }

    /**
     * Binds into a fresh holder each time, so rows that are not on screen can still be read.
     */
    private View row(int i) {
        RecyclerView.ViewHolder h = a.createViewHolder(home.findViewById(R.id.hCategoriesListView), a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    private String title(int i) {
        return ((TextView) row(i).findViewById(R.id.ccCatNameTxt)).getText().toString();
    }

    private CategoryInfo tap(int i, Class<?> opens) {
        row(i).findViewById(R.id.ccCatImage).performClick();
        return (CategoryInfo) opened(opens).getSerializableExtra("catInfo");
    }

    /**
     * Takes the next started intent from the queue and checks which class it targets.
     */
    private Intent opened(Class<?> screen) {
        Intent next = next();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Advances the main looper 1 s after the click so that work it posts with a delay runs before
     * the checks.
     */
    private void click(int id) {
        home.findViewById(id).performClick();
        idle(1000);
    }

    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void categoriesLiveEntryTopicsAndAds() {
        // Ten rows: five entries, each followed by an ad.
        start(10);
        // latest first, UTF-8 titles read back right, an ad after every entry
        String[] titles = {"Live Wallpapers", "Café", "Abstract", "Nature — calm", "Minimal"};
        for (int i = 0; i < 10; i++) {
            // Odd rows have view type 2, the ads; even rows are entries.
            assertEquals(i % 2 == 1, a.getItemViewType(i) == 2);
            if (i % 2 == 0) {
                // Entry i/2 sits at row i; for example row 4 holds titles[2], "Abstract".
                assertEquals(titles[i / 2], title(i));
            }
        }
        // With no live thumbnail stored in prefs, the live entry uses the live_thumbnail string
        // resource.
        assertEquals(app.getString(R.string.live_thumbnail), Utils.getThumbnail(tap(0, LiveWallpapers.class)));
        assertEquals("t2", tap(2, Wallpapers.class).getId());
    }

    @Test
    public void liveEntryFromPrefsAndNoAdsWhenSubscribed() {
        // An empty stored title still shows "Live Wallpapers", while the thumbnail and description
        // come from prefs.
        pref.edit().putString("live_title", "").putString("live_thumbnail", "http://x/l.png").putString("live_des", "Moving").commit();
        Utils.ads_subscription = true;
        // With the subscription flag set no ads are placed, so five entries give five rows.
        start(5); // no ads
        assertEquals("Live Wallpapers", title(0));
        CategoryInfo live = tap(0, LiveWallpapers.class);
        assertEquals("http://x/l.png", Utils.getThumbnail(live));
        assertEquals("Moving", live.getDescription());
        assertEquals(GONE, home.findViewById(R.id.removeAds).getVisibility());
    }

    @Test
    public void insertAdsSpreadsAdsEvenly() {
        start(10);
        // 31 entries and 5 ads put ads at rows 6, 13, 20, 27 and 34, one after every 6 entries,
        // each shifting later rows by one. 3 entries and 5 ads put ads only at rows 1, 3 and 5, so
        // just 3 of the 5 ads are used.
        int[][] cases = {{31, 5, 6, 13, 20, 27, 34}, {3, 5, 1, 3, 5}}; // entries, ads, rows of the ads
        for (int[] c : cases) {
            List<Object> cats = getField(home, "mListCateData"), ads = getField(home, "mFbNativeAdsList");
            cats.clear();
            ads.clear();
            for (int i = 0; i < c[0]; i++) {
                cats.add(new CategoryInfo());
            }
            for (int i = 0; i < c[1]; i++) {
                ads.add(new NativeAd(home, "x"));
            }
            callInstanceMethod(home, "insertAdsToData");
            // Expected rows are the entries plus the number of ad positions listed after the first
            // two values: 31 + 5 = 36, and 3 + 3 = 6.
            assertEquals(c[0] + c.length - 2, a.getItemCount());
            for (int k = 2; k < c.length; k++) {
                assertEquals(2, a.getItemViewType(c[k]));
            }
        }
    }

    @Test
    public void wallOfTheDayScrollsAndOpensEditor() {
        home = Robolectric.buildActivity(Home.class).setup().get();
        ViewPager slides = home.findViewById(R.id.hWallOfTheDaySlide);
        AppHost.waitFor(() -> slides.getAdapter().getCount() == 8); // p9 has no urls
        idle(5000);
        assertEquals(1, slides.getCurrentItem());
        slides.getChildAt(1).findViewById(R.id.ccCatImage).performClick();
        Intent editor = opened(WallEditor.class);
        ArrayList<Urls> walls = (ArrayList<Urls>) editor.getSerializableExtra("wallsArray");
        assertEquals(8, walls.size());
        assertTrue(walls.get(1).getFull().endsWith("/blue.png"));
        // wallIndex is the tapped slide's position, matching child 1 and the pager's current item.
        assertEquals(1, editor.getIntExtra("wallIndex", -1));
        // 35 s more carries the pager past slide 7, where cycling returns it to 0.
        idle(35000);
        assertEquals(0, slides.getCurrentItem()); // cycled past the last slide
        View page = slides.getChildAt(0);
        ((SlideAdapter) slides.getAdapter()).updateData(walls); // a refreshed list gets new pages
        assertNull(page.getParent());
    }

    @Test
    public void menuShareContactTutorialReview() {
        start(10);
        // The settings button opens the lnMenu panel, and choosing Share closes it again.
        click(R.id.hSettingsButt);
        assertEquals(VISIBLE, home.findViewById(R.id.lnMenu).getVisibility());
        click(R.id.settShareButt);
        assertEquals(GONE, home.findViewById(R.id.lnMenu).getVisibility());
        // The started intent is a chooser; the intent it wraps carries share text ending in the
        // app's store details path.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + pkg));
        click(R.id.settContactUsButt);
        ClipData clip = app.getSystemService(ClipboardManager.class).getPrimaryClip();
        // Contact copies the admin address to the clipboard and tells the user so in a dialog.
        assertEquals(XServerSDK.ADMIN_EMAIL, clip.getItemAt(0).getText().toString());
        assertTrue(alert().contains("Clipboard"));
        click(R.id.settTutorialButt);
        assertTrue(alert().startsWith("1. Tap"));
        click(R.id.settReviewAppButt);
        // Review opens the Play web address, unlike the update and rating checks below, which
        // expect the market: scheme.
        assertEquals("https://play.google.com/store/apps/details?id=" + pkg, next().getDataString());
    }

    private void writeSettings(int mode) {
        // Sets the write-settings app op for this app's uid and package.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), pkg, mode);
    }

    @Test
    public void writeSettingsThenPermissionsDenialCloses() {
        writeSettings(AppOpsManager.MODE_ERRORED);
        shadowOf(app).denyPermissions(PERMS);
        ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
        home = c.get();
        Intent settings = next();
        // With write-settings refused, Home first sends the user to that settings screen, with the
        // package as data, and requests no permissions yet.
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", settings.getAction());
        assertEquals("package:" + pkg, settings.getDataString());
        assertNull(shadowOf(home).getLastRequestedPermission());
        // back from the settings screen with access given: the permissions are asked for
        writeSettings(AppOpsManager.MODE_ALLOWED);
        c.pause().stop().restart().resume(); // restart() runs onStart
        assertArrayEquals(PERMS, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Request code 10 with both results 0 (PERMISSION_GRANTED) keeps Home open; a single -1
        // (PERMISSION_DENIED) finishes it.
        home.onRequestPermissionsResult(10, PERMS, new int[]{0, 0});
        assertFalse(home.isFinishing());
        home.onRequestPermissionsResult(10, PERMS, new int[]{-1, 0});
        assertTrue(home.isFinishing());
    }

    @Test
    public void updateDialogThenBackRatingLeaveAndFinish() {
        // A stored update_package makes Home show the update dialog, whose button opens that
        // package in the store.
        pref.edit().putString("update_package", "com.other.app").commit();
        start(10);
        Dialog update = ShadowDialog.getLatestDialog();
        update.findViewById(R.id.btnGoogle).performClick();
        assertFalse(update.isShowing());
        assertEquals(store + "com.other.app", next().getDataString());

        int[] stars = {R.id.rateOneStar, R.id.rateTwoStar, R.id.rateThreeStar, R.id.rateFourStar, R.id.rateFiveStar};
        for (int s = 0; s < 5; s++) {
            // Clearing rated before each back press makes every press show the rating dialog
            // again.
            pref.edit().putBoolean("rated", false).commit();
            home.onBackPressed();
            Dialog rating = ShadowDialog.getLatestDialog();
            assertTrue(rating.isShowing());
            View thanks = rating.findViewById(R.id.txtThankYou);
            // Hidden first, so the check below sees only what this star's click did.
            thanks.setVisibility(GONE);
            rating.findViewById(stars[s]).performClick();
            Intent market = next(); // 1-3 stars thank, 4-5 open the store and count as rated
            assertEquals(s < 3, thanks.getVisibility() == VISIBLE);
            assertEquals(s >= 3, pref.getBoolean("rated", false));
            assertEquals(s < 3, rating.isShowing());
            // s is 0-based: s = 3 is the fourth star, the first one that opens the store and
            // closes the dialog.
            assertEquals(s < 3 ? null : store + pkg, market == null ? null : market.getDataString());
            rating.dismiss();
        }
        home.onBackPressed(); // rated: the leave dialog, then finish after 2 s
        Dialog leave = ShadowDialog.getLatestDialog();
        assertTrue(leave.isShowing() && leave.findViewById(R.id.rateOneStar) == null);
        // 1.9 s falls short of the 2 s delay, and the following 200 ms passes it.
        idle(1900);
        assertFalse(home.isFinishing());
        idle(200);
        assertTrue(home.isFinishing());
    }
}
