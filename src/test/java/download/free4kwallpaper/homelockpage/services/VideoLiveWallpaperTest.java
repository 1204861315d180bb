/*
 * Runs VideoLiveWallpaper under Robolectric to check three things. First, the manifest exposes it
 * as the sole wallpaper service in the package. Second, an engine whose surface appears plays the
 * file at path muted and looping, and follows visibility changes and surface teardown. Third, when
 * the file fails to open, its player is released and later engine calls leave it alone. The shared
 * helper records each MediaPlayer Robolectric creates, so tests reach the engine's player without
 * any accessor on the service.
 */
package download.free4kwallpaper.homelockpage.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoLiveWallpaperTest {
    /**
     * Filled by the create listener set in engineOnSurface in creation order, so index 0 is the
     * first player made during setup.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The tests register media info or an exception for this exact data source, so their
     * assertions hold only if the service opens this path.
     */
    private final String path = RuntimeEnvironment.getApplication().getFilesDir() + "/livewallpaper.mp4";

    private WallpaperService.Engine engineOnSurface() {
        // Registered before the service and engine exist, so a player made during setup or surface
        // creation lands in players.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        WallpaperService.Engine engine = Robolectric.setupService(VideoLiveWallpaper.class).onCreateEngine();
        SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();
        // The assertions that follow expect a started or already released player right after this
        // call, so surface creation is where the engine opens the video.
        engine.onSurfaceCreated(holder);
        return engine;
    }

    @Test
    public void isDeclaredAsALiveWallpaper() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Robolectric fills the package manager from the app's manifest; GET_META_DATA loads the
        // meta-data that WallpaperInfo parses below.
        List<ResolveInfo> found = pm.queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName()), PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(VideoLiveWallpaper.class.getName(), found.get(0).serviceInfo.name);
        assertEquals("android.permission.BIND_WALLPAPER", found.get(0).serviceInfo.permission);
        // WallpaperInfo throws when the service's wallpaper meta-data is absent or unreadable, so
        // reaching the next assert also proves that XML is valid.
        WallpaperInfo info = new WallpaperInfo(RuntimeEnvironment.getApplication(), found.get(0));
        assertEquals(VideoLiveWallpaper.class.getName(), info.getServiceName());
    }

    @Test
    public void playsTheAppliedVideoLoopingAndMutedWhileVisible() {
        // A 3000 ms duration with a zero preparation delay lets the shadow player accept and
        // prepare this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        WallpaperService.Engine engine = engineOnSurface();
        MediaPlayer mp = players.get(0);
        ShadowMediaPlayer player = shadowOf(mp);
        assertEquals(DataSource.toDataSource(path), player.getDataSource());
        assertEquals(State.STARTED, player.getState());
        assertTrue(mp.isLooping());
        assertEquals(0f, player.getLeftVolume(), 0f);
        assertEquals(0f, player.getRightVolume(), 0f);

        // Hiding pauses and showing resumes the same player; destroying the surface releases it,
        // which the shadow reports as END.
        engine.onVisibilityChanged(false);
        assertEquals(State.PAUSED, player.getState());
        engine.onVisibilityChanged(true);
        assertEquals(State.STARTED, player.getState());
        engine.onSurfaceDestroyed(null);
        assertEquals(State.END, player.getState());
    }

    @Test
    public void aMissingVideoIsReleasedAndLaterCallsAreIgnored() {
        // setDataSource on this path will throw FileNotFoundException, as for a missing file.
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new FileNotFoundException(path));
        WallpaperService.Engine engine = engineOnSurface();
        assertEquals(State.END, shadowOf(players.get(0)).getState());
        // The test passes only if none of these three calls throws and the released player stays
        // in END afterwards.
        engine.onVisibilityChanged(true);
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(null);
        assertEquals(State.END, shadowOf(players.get(0)).getState());
    }
}
