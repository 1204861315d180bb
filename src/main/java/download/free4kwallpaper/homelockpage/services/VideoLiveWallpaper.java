/*
 * Provides a WallpaperService whose engine plays a video stored in the app's private files folder.
 * setToWallPaper opens the system's live-wallpaper preview pointed at this service. Each engine
 * creates a MediaPlayer when its surface is created, pauses and resumes it as visibility changes,
 * and releases it when the surface goes away. A null player means playback could not start, and
 * later callbacks then do nothing.
 */
package download.free4kwallpaper.homelockpage.services;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The live wallpaper: plays files/livewallpaper.mp4, muted and looping, on the wallpaper's
 * surface while it is visible.
 */
public class VideoLiveWallpaper extends WallpaperService {

    /**
     * Opens the system's live wallpaper preview on this service, where the user applies it.
     */
    public static void setToWallPaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Names this service's component, so the system previews this wallpaper rather than
        // showing a general chooser.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, VideoLiveWallpaper.class));
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(holder.getSurface());
            try {
                // The file must already exist at this path; if it is missing, setDataSource throws
                // IOException and the catch below drops the player.
                mediaPlayer.setDataSource(getFilesDir() + "/livewallpaper.mp4");
                mediaPlayer.setLooping(true);
                // A volume of zero on both channels keeps the video silent.
                mediaPlayer.setVolume(0f, 0f);
                // prepare blocks until the local file is ready to play, so start can follow
                // directly.
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                Log.d("VideoLiveWallpaper", "can't play: " + e.getMessage());
                // Releasing and nulling the player makes the visibility and destroy callbacks skip
                // it.
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // After a failed start there is no player, so visibility changes are ignored.
            if (mediaPlayer == null) {
                return;
            }
            if (visible) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Releases the player with its surface, since it was bound to that surface when it was
            // created.
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }
}
