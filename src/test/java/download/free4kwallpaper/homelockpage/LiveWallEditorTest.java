/*
 * Drives the LiveWallEditor activity under Robolectric, opened the way the live grid opens it:
 * LiveWallpapersTest.tapCell taps a grid cell and returns the started intent, and open() builds
 * the editor from it. The tests cover muted, looping playback, the retry limit for a source that
 * cannot play, and three download flows: plain download, set as wallpaper, and share. Each flow
 * runs through the shadow DownloadManager. lastTitle checks the newest enqueued request, and
 * complete fakes the manager finishing by writing the file and broadcasting
 * ACTION_DOWNLOAD_COMPLETE. The editor's reaction is then read from the next started activity and
 * from the applied file.
 */
package download.free4kwallpaper.homelockpage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import download.free4kwallpaper.homelockpage.model.LiveWallInfo;
import download.free4kwallpaper.homelockpage.services.VideoLiveWallpaper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LiveWallEditorTest {
    @Rule
    public final AppHost host = new AppHost();

    /**
     * The pair the editor is expected to request, in this order; the grant in open() and both
     * permission results below reuse this same array.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Downloads are expected in the public Downloads folder under "4K Wallpapers"; lastTitle and
     * complete both build their paths from this directory.
     */
    private final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "4K Wallpapers");
    /**
     * The copy that set-as is expected to leave in internal storage; tests that never set a
     * wallpaper assert it stays absent.
     */
    private final File applied = new File(app.getFilesDir(), "livewallpaper.mp4");
    private LiveWallEditor editor;

    /** Opens the editor as the grid's tap does, on cell i (sorted: green, red, blue). */
    private void open(int i, boolean granted) {
        // Granting before the activity is built means the buttons find the permissions already
        // held, so no request dialog gets in the way.
        if (granted) {
            shadowOf(app).grantPermissions(STORAGE);
        }
        editor = Robolectric.buildActivity(LiveWallEditor.class, LiveWallpapersTest.tapCell(i)).setup().get();
    }

    private ShadowDownloadManager downloads() {
        return shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
    }

    /** The last request; checks it fetches the entry's video into Downloads/<app name>/<title>.mp4. */
    private String lastTitle(String colour) {
        // Requests are read by index, so count minus one is the newest; with no request at all
        // this index would be -1 and the lookup fails.
        DownloadManager.Request request = downloads().getRequest(downloads().getRequestCount() - 1);
        String title = shadowOf(request).getTitle().toString();
        assertEquals(AppHost.server.url() + "/videos/" + colour + ".mp4", shadowOf(request).getUri().toString());
        // Both sides are compared as absolute paths, so a destination given as a file URI still
        // matches dir/title.mp4.
        assertEquals(new File(dir, title + ".mp4").getAbsolutePath(), new File(shadowOf(request).getDestination().getPath()).getAbsolutePath());
        return title;
    }

    /** The download manager finishing: the file lands and the broadcast goes out. */
    private void complete(String title) throws Exception {
        // A null title skips the file, which stands for a failed download or a repeated broadcast
        // with nothing new on disk.
        if (title != null) {
            dir.mkdirs();
            Files.write(new File(dir, title + ".mp4").toPath(), new byte[]{1, 2, 3});
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The broadcast is delivered on the main looper, so idling runs the editor's receiver
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void playsTheEntryMutedAndLooping() {
        open(1, false);
        PlayerView view = editor.findViewById(R.id.weWallImage);
        Player player = view.getPlayer();
        // The player reaches READY only after loading from the stub server, so the state is polled
        // rather than idled once.
        AppHost.waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(Uri.parse(AppHost.server.url() + "/videos/red.mp4"), player.getCurrentMediaItem().playbackProperties.uri);
        assertEquals(0f, ((SimpleExoPlayer) player).getVolume(), 0f);
        assertTrue(player.getPlayWhenReady());
        // the looping source: the one window follows itself even with repeat off
        assertEquals(0, player.getCurrentTimeline().getNextWindowIndex(0, Player.REPEAT_MODE_OFF, false));
    }

    @Test
    public void aVideoThatCannotPlayIsTriedOnceMoreOnly() throws Exception {
        ArrayList<LiveWallInfo> walls = new ArrayList<>();
        // A single entry whose original points at a PNG, which the player cannot play as video;
        // position and thumbnail are left unset.
        walls.add(new Gson().fromJson("{original:'" + AppHost.server.url() + "/images/red.png'}", LiveWallInfo.class));
        editor = Robolectric.buildActivity(LiveWallEditor.class, new Intent().putExtra("wallsArray", walls)).setup().get();
        int[] errors = {0};
        ((PlayerView) editor.findViewById(R.id.weWallImage)).getPlayer().addListener(new Player.EventListener() {
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                errors[0]++;
            }
        });
        // the player reports errors as the clock moves on: three seconds of it, retried once
        for (int t = 0; t < 300 && errors[0] < 3; t++) {
            // The Robolectric clock advances in 10 ms steps and a real sleep runs alongside it, so
            // both the player's timers and its loader make progress; the loop ends after 300 steps
            // or at the third error.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // One error means the retry had not yet failed, two means it failed too; three would mean
        // more than one retry.
        assertTrue(errors[0] == 1 || errors[0] == 2);
    }

    @Test
    public void downloadAsksForStorageThenEnqueuesATimedName() throws Exception {
        open(0, false);
        editor.findViewById(R.id.btnDownloadImg).performClick();
        AppHost.waitFor(() -> shadowOf(editor).getLastRequestedPermission() != null);
        // The editor is expected to use 11 as the storage request code; the results below are fed
        // back with that same code.
        assertEquals(11, shadowOf(editor).getLastRequestedPermission().requestCode);
        assertArrayEquals(STORAGE, shadowOf(editor).getLastRequestedPermission().requestedPermissions);
        assertEquals(0, downloads().getRequestCount());
        // Drains the permission activity so it is not mistaken later for a share or picker intent.
        shadowOf(editor).getNextStartedActivity();   // the system's permission dialog

        // denied: nothing is queued and no action stays pending
        editor.onRequestPermissionsResult(11, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, downloads().getRequestCount());
        // -1 is the value expected when no action is pending, both after a denial and after a
        // granted download has been queued.
        assertEquals(-1, (int) ReflectionHelpers.getField(editor, "mCurrentType"));

        // After the denial the permission is still missing, so this second click asks again, and
        // the grant then lets the download go out.
        editor.findViewById(R.id.btnDownloadImg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).getNextStartedActivity();
        editor.onRequestPermissionsResult(11, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, downloads().getRequestCount());
        // Plain downloads get 4K_Wallpapers_ followed by digits, so they do not reuse the fixed
        // temp name that set-as uses.
        assertTrue(lastTitle("green").matches("4K_Wallpapers_\\d+"));
        assertEquals(-1, (int) ReflectionHelpers.getField(editor, "mCurrentType"));

        // a plain download's completion neither shares nor sets anything
        complete(lastTitle("green"));
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(applied.exists());
    }

    @Test
    public void setAsDownloadsTheTempFileCopiesItAndOpensThePicker() throws Exception {
        open(2, true);
        dir.mkdirs();
        // A stale temp file with different contents; after the click the test expects the editor
        // to have deleted it before enqueueing the new download.
        File old = new File(dir, "4K_Wallpapers_temp.mp4");
        Files.write(old.toPath(), new byte[]{9});
        editor.findViewById(R.id.btnEditWallpaper).performClick();
        // The edit button opens a dialog, and that dialog's set-as button starts the download.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSetAs).performClick();
        AppHost.waitFor(() -> downloads().getRequestCount() == 1);
        // Set-as always uses the fixed title 4K_Wallpapers_temp, unlike the numbered name of a
        // plain download.
        assertEquals("4K_Wallpapers_temp", lastTitle("blue"));
        assertFalse(old.exists());

        complete("4K_Wallpapers_temp");
        // The completed download's bytes {1, 2, 3} must end up in livewallpaper.mp4 before the
        // live wallpaper picker opens.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(applied.toPath()));
        Intent picker = shadowOf(editor).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // The picker is preselected on the app's own VideoLiveWallpaper service.
        assertEquals(new ComponentName(app, VideoLiveWallpaper.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        complete(null);   // a repeated broadcast does nothing
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void shareDownloadsThenSharesThroughTheFileProvider() throws Exception {
        open(1, true);
        editor.findViewById(R.id.btnShareWallpaper).performClick();
        // Permissions were granted in open(), so the share click enqueues straight away without a
        // request.
        assertEquals(1, downloads().getRequestCount());
        String title = lastTitle("red");
        assertTrue(title.matches("4K_Wallpapers_\\d+"));

        complete(title);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's provider authority, package name plus ".provider", and
        // the read grant lets the receiving app open it.
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(dir, title + ".mp4").toPath()));
        // Sharing must leave the applied wallpaper file untouched.
        assertFalse(applied.exists());

        complete(null);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void completionWithoutADownloadOrWithoutTheFileDoesNothing() throws Exception {
        open(0, true);
        // A completion broadcast with nothing enqueued is ignored.
        complete(null);
        assertNull(shadowOf(editor).getNextStartedActivity());

        editor.findViewById(R.id.btnEditWallpaper).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSetAs).performClick();
        AppHost.waitFor(() -> downloads().getRequestCount() == 1);
        complete(null);   // the broadcast came but no file landed (a failed download)
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertFalse(applied.exists());
    }
}
