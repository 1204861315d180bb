/*
 * Drives the category grid (Wallpapers) and the wallpaper editor (WallEditor) under Robolectric,
 * with images served from AppHost.server. Category and wallpaper JSON go through json(), which
 * swaps "@colour" tokens for server image URLs before Gson parses them. open() builds an editor
 * over such a list and keeps it in ed, and the other editor helpers act on that field, so open()
 * must run first in each editor test. Most editor actions start from the bottom sheet behind the
 * edit button. Their effects are read back from Robolectric's shadows of toasts, dialogs,
 * DownloadManager and WallpaperManager.
 */
package download.free4kwallpaper.homelockpage;

import static android.view.View.INVISIBLE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.Gson;

import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.model.Urls;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WallpapersTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * Three wallpapers that each have only a full URL, enough to reach both ends and the middle of
     * the arrows.
     */
    private static final String[] THREE = {"full:'@green'", "full:'@blue'", "full:'@teal'"};
    /**
     * Editor under test; null until open() runs, and replaced by each later open().
     */
    private WallEditor ed;

    /** Lenient JSON; "@colour" stands for that stub image's URL. */
    private static <T> T json(String json, Class<T> type) {
        // Example: "{full:'@teal'}" becomes "{full:'<server url>/images/teal.png'}" before
        // parsing.
        return new Gson().fromJson(json.replaceAll("@(\\w+)", AppHost.server.url() + "/images/$1.png"), type);
    }

    private static Wallpapers grid(String cat) {
        // The category travels as the "catInfo" extra; setup() takes the activity through create,
        // start and resume, so its header and grid begin loading.
        return Robolectric.buildActivity(Wallpapers.class, new Intent().putExtra("catInfo", json(cat, CategoryInfo.class))).setup().get();
    }

    private static String text(Activity w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    /**
     * Each wall string is wrapped in braces and parsed to Urls; the list and start index go in the
     * same "wallsArray" and "wallIndex" extras that Wallpapers sends when a thumbnail is tapped.
     */
    private void open(int index, String... walls) {
        ArrayList<Urls> list = new ArrayList<>();
        for (String w : walls) {
            list.add(json("{" + w + "}", Urls.class));
        }
        Intent i = new Intent().putExtra("wallsArray", list).putExtra("wallIndex", index);
        ed = Robolectric.buildActivity(WallEditor.class, i).setup().get();
    }

    private void click(int id) {
        ed.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted, so assertions after click() see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each argument is a View visibility constant; at the first wallpaper, for example, they are
     * INVISIBLE and VISIBLE.
     */
    private void arrows(int previous, int next) {
        assertEquals(previous, ed.findViewById(R.id.wePreviousButton).getVisibility());
        assertEquals(next, ed.findViewById(R.id.weNextButton).getVisibility());
    }

    private void touch(float dx, float dy) {
        // For dx = -200 the pointer goes from x 160 to 60 to -40, with 10 ms between events;
        // idling 500 ms then runs the work the gesture posted.
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < 3; k++) { // down, move, up
            ed.findViewById(R.id.weWallImage).dispatchTouchEvent(
                    MotionEvent.obtain(t, t + 10 * k, new int[]{0, 2, 1}[k], 160 + dx * k / 2, 235 + dy * k / 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Opens the bottom sheet with the edit button, taps one of its buttons and checks that the tap
     * also dismissed the sheet.
     */
    private void sheet(int button) {
        click(R.id.btnEditWallpaper);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(button).performClick();
        assertFalse(sheet.isShowing());
    }

    private Bitmap bitmap(int id) {
        Drawable d = ((ImageView) ed.findViewById(id)).getDrawable();
        // Null when the view holds no drawable or a non-bitmap one, as before an image has loaded.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /**
     * setProgress does not call onStopTrackingTouch, so the listener is called directly. The wait
     * then expects a blurred bitmap above progress 1 and none at 0 or 1: blur(10) returns the
     * blurred bitmap, and blur(1) returns null.
     */
    private Bitmap blur(int progress) {
        SeekBar bar = ed.findViewById(R.id.weBlurSeekBar);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        AppHost.waitFor(() -> (bitmap(R.id.weBlurImage) != null) == progress > 1);
        return bitmap(R.id.weBlurImage);
    }

    /**
     * Chooses item which in the set-as list, checks the success toast and returns what
     * WallpaperManager now holds for flag; the tests pair item 0 with home, 1 with lock and 2 with
     * both.
     */
    private Bitmap setAs(int which, int flag) {
        sheet(R.id.btnSetAs);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        assertEquals("Wallpaper is set", ShadowToast.getTextOfLatestToast());
        return shadowOf(WallpaperManager.getInstance(ed)).getBitmap(flag);
    }

    @Test
    public void headerGridAndTapOpensEditor() {
        // The server answers category t3 with three wallpapers whose images are purple, pink and
        // yellow, as the loop below checks.
        Wallpapers w = grid("{id:'t3',title:'Abstract',description:'Shapes <b>and</b> colours.',cover_photo:{urls:{thumb:'@purple'}}}");
        assertEquals("Abstract", text(w, R.id.wCatNameTxt));
        // The HTML description is shown as plain text, with the <b> tags dropped.
        assertEquals("Shapes and colours.", text(w, R.id.wCatDescriptionTxt));
        GridView grid = w.findViewById(R.id.wWallpapersGridView);
        // Waits for both the adapter's data and the laid-out rows, since getChildAt(2) needs the
        // third row to exist.
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 3 && grid.getChildCount() == 3);
        // Tapping the third thumbnail must pass the whole list, not just one wall, together with
        // index 2.
        grid.getChildAt(2).findViewById(R.id.cwWallImage).performClick();
        Intent editor = shadowOf(w).getNextStartedActivity();
        assertEquals(WallEditor.class.getName(), editor.getComponent().getClassName());
        ArrayList<Urls> walls = (ArrayList<Urls>) editor.getSerializableExtra("wallsArray");
        for (int i = 0; i < 3; i++) {
            assertTrue(walls.get(i).getFull().endsWith(new String[]{"/purple.png", "/pink.png", "/yellow.png"}[i]));
        }
        assertEquals(2, editor.getIntExtra("wallIndex", -1));

        w = grid("{id:'t4',title:'Minimal',cover_photo:null}"); // no cover, no description
        assertEquals("", text(w, R.id.wCatDescriptionTxt));
    }

    @Test
    public void thumbnailOrderAndNone() {
        // Each case pairs a cover_photo JSON with the expected thumbnail. Reading down: regular
        // comes first, an empty regular falls back to small, then thumb, raw and full. An empty
        // urls object, empty URLs or a null cover_photo give the empty string.
        String[][] cases = {{"{urls:{raw:'r',full:'f',regular:'g',small:'s',thumb:'t'}}", "g"},
                {"{urls:{raw:'r',full:'f',regular:'',small:'s',thumb:'t'}}", "s"}, {"{urls:{raw:'r',full:'f',thumb:'t'}}", "t"},
                {"{urls:{raw:'r',full:'f'}}", "r"}, {"{urls:{raw:'',full:'f'}}", "f"}, {"{urls:{raw:''}}", ""}, {"{}", ""}, {"null", ""}};
        for (String[] c : cases) {
            assertEquals(c[1], Utils.getThumbnail(json("{cover_photo:" + c[0] + "}", CategoryInfo.class)));
        }
    }

    @Test
    public void editorArrowsAndSwipesStopAtTheEnds() {
        // Trace: start at 0 with no previous arrow, Next to 1, Next to 2 with no next arrow,
        // Previous to 1, swipe left to 2. A second left swipe at 2 and a right swipe at 0 change
        // nothing, as the arrows after them show.
        open(0, THREE);
        arrows(INVISIBLE, VISIBLE);
        click(R.id.weNextButton);
        arrows(VISIBLE, VISIBLE);
        click(R.id.weNextButton);
        arrows(VISIBLE, INVISIBLE);
        click(R.id.wePreviousButton);
        touch(-200, 0); // swipe left: the next one
        arrows(VISIBLE, INVISIBLE);
        touch(-200, 0);
        touch(200, 0);
        arrows(VISIBLE, VISIBLE);
        touch(200, 0);
        touch(200, 0);
        arrows(INVISIBLE, VISIBLE);
        touch(0, -200); // swipe up: the bottom sheet
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ed.onBackPressed();
        assertTrue(ed.isFinishing());
    }

    @Test
    public void editorDownloadTakesFullElseRawElseRegular() {
        // Wall 0 has all three URLs, wall 1 an empty full, and wall 2 no full and an empty raw.
        // The expected green, blue and teal show the editor takes full, then raw, then regular,
        // and skips an empty string.
        open(0, "full:'@green',raw:'@blue',regular:'@teal'", "full:'',raw:'@blue',regular:'@teal'", "raw:'',regular:'@teal'");
        DownloadManager dm = ed.getSystemService(DownloadManager.class);
        String[] expected = {"green", "blue", "teal"};
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                click(R.id.weNextButton);
            }
            click(R.id.btnDownloadImg);
            // Each download adds one request, so request i is the one just made.
            assertEquals(i + 1, shadowOf(dm).getRequestCount());
            ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(i));
            assertTrue(r.getUri().toString().endsWith("/" + expected[i] + ".png"));
            // The file is a numbered JPEG under "4K Wallpapers" in the public Download folder;
            // "/+" also accepts a doubled slash.
            assertTrue(r.getDestination().getPath().matches(".*/Download/+4K Wallpapers/4K_Wallpapers_\\d+\\.jpg"));
        }
        // The completion broadcast is sent directly, and once the looper has run the editor's
        // receiver it must show the toast.
        ed.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorPreviewsBlurAndSetAsHomeLockBoth() {
        // Index 1 opens the blue image of THREE.
        open(1, THREE);
        // assertSame below compares against this exact Bitmap instance, so it is captured only
        // after loading finishes.
        AppHost.waitFor(() -> bitmap(R.id.weWallImage) != null);
        Bitmap wall = bitmap(R.id.weWallImage);
        View tools = ed.findViewById(R.id.weToolsVLayout);
        ImageView frame = ed.findViewById(R.id.weHomeScreenTop);
        // Each pair is a bottom-sheet button and the frame drawable that its preview must show
        // over the wallpaper.
        int[][] previews = {{R.id.btnHomeScreen, R.drawable.home_screen_top}, {R.id.btnLockScreen, R.drawable.lock_screen_top}};
        for (int[] p : previews) {
            sheet(p[0]);
            assertEquals(INVISIBLE, tools.getVisibility());
            assertEquals(VISIBLE, frame.getVisibility());
            assertEquals(p[1], shadowOf(frame.getDrawable()).getCreatedFromResId());
        }
        sheet(R.id.btnBlur); // the blur bar leaves the preview
        assertEquals(VISIBLE, tools.getVisibility());
        assertEquals(INVISIBLE, frame.getVisibility());
        assertEquals(VISIBLE, ed.findViewById(R.id.weBlurSeekBar).getVisibility());

        // Blurred at 10, item 2 must put that same bitmap on both home and lock. After blur(1)
        // clears the blur view, items 0 and 1 put the original bitmap on home and lock.
        Bitmap blurred = blur(10);
        assertSame(blurred, setAs(2, WallpaperManager.FLAG_SYSTEM));
        assertSame(blurred, shadowOf(WallpaperManager.getInstance(ed)).getBitmap(WallpaperManager.FLAG_LOCK));
        blur(1);
        assertSame(wall, setAs(0, WallpaperManager.FLAG_SYSTEM));
        assertSame(wall, setAs(1, WallpaperManager.FLAG_LOCK));
    }

    @Test
    public void setAsAndShareBeforeTheImageHasLoadedSayTheyFailed() {
        open(0, "full:'@none'"); // no such image: the view stays empty
        sheet(R.id.btnSetAs);
        // With no bitmap loaded, set-as reports failure, and share reports a save failure because
        // sharing goes through saving.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Failed to set wallpaper", ShadowToast.getTextOfLatestToast());
        click(R.id.btnShareWallpaper);
        assertEquals("Wallpaper failed to save.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editorSavesIntoPicturesAndShares() {
        // The editor's saves land in this directory's "4K Wallpapers" subfolder.
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        open(2, THREE);
        AppHost.waitFor(() -> bitmap(R.id.weWallImage) != null);
        // Save asks for confirmation; the positive button of that AppCompat dialog starts the
        // write, and idling lets the write and its toast finish.
        sheet(R.id.btnSaveWallpaper);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(pictures, "4K Wallpapers");
        // Only one file exists at this point, so list()[0] is that file.
        assertTrue(folder.list()[0].matches("4K_Wallpapers_\\d+\\.jpg"));
        assertEquals("Wallpaper saved in 4K Wallpapers", ShadowToast.getTextOfLatestToast());

        blur(10);
        // Sharing also writes a JPEG into the same folder, which is why the folder holds 2 files
        // at the end.
        click(R.id.btnShareWallpaper);
        // The started activity is a chooser, and the actual share intent is carried in its
        // EXTRA_INTENT.
        Intent share = shadowOf(ed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals(ed.getPackageName() + ".provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        assertEquals(2, folder.list().length);
    }
}
