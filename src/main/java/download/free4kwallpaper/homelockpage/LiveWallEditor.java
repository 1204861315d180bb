/*
 * Shows one video live wallpaper from a list passed in through the intent, plays it muted and
 * looping, and lets the user preview it under home or lock screen overlays, download it, share it
 * or set it as the live wallpaper. onResume builds the player when needed and calls
 * showWallpaperDetails, which prepares the looping source and binds the action buttons; onPause
 * releases the player unless an interstitial is on screen. Each action records what it wants in
 * mCurrentType and mDownloadType, then reaches doAfterShowInterstitial either directly or from an
 * ad's dismiss or close callback. Downloads go through DownloadManager, and the completion
 * receiver registered in onCreate reads mDownloadType and mDownloadUrl to share the finished file
 * or copy it into app storage and set it as the wallpaper.
 */
package download.free4kwallpaper.homelockpage;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import download.free4kwallpaper.homelockpage.model.LiveWallInfo;
import download.free4kwallpaper.homelockpage.services.VideoLiveWallpaper;
import download.free4kwallpaper.homelockpage.ui.OnSwipeTouchListener;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Random;

public class LiveWallEditor extends AppCompatActivity implements Serializable {

    private Button backButt;
    private SimpleExoPlayerView wallImage;
    private RelativeLayout toolsLayout, topLayout;
    private ImageView btnDownloadImg, btnEditWallpaper, btnShareWallpaper;
    private Button likeButt;
    private TextView likesTxt;
    private Button commentsButt;
    private TextView commentsTxt;
    private ImageView homeScreenTop, homeScreenBottom;
    private Button nextButton, previousButton;

    private Button btnHomeScreen, btnLockScreen, btnSetAs, btnSaveWallpaper, btnBlur;
    private BottomSheetDialog bottomDialog;

    private String mCurrentThumnailUrl = "";
    private ArrayList<LiveWallInfo> mPhotoData;
    /**
     * Position in mPhotoData of the shown wallpaper; it is read from the "wallIndex" extra in
     * onCreate and not changed anywhere else in this class.
     */
    private int wallIndex = 0;
    private LiveWallInfo mCurrentPhoto;
    /**
     * Pending action for doAfterShowInterstitial: 0 finishes the activity, 1 starts a download,
     * and -1 does nothing. It goes back to -1 once a download is queued or a permission result
     * arrives.
     */
    private int mCurrentType = -1;
    /**
     * Tells the completion receiver what to do with the finished file: -1 keeps it as a plain
     * download, 0 shares it, 1 sets it as the live wallpaper. Values above 0 also switch the
     * download to the fixed "_temp" file name.
     */
    private int mDownloadType = -1;
    /**
     * Absolute path the last queued download is written to. The receiver returns early while it is
     * empty, and both share and the set-as branch clear it after use.
     */
    private String mDownloadUrl = "";
    private InterstitialAd mAdmobInterstitialAd;
    private com.facebook.ads.InterstitialAd mFbInterstitialAd;
    /**
     * Set just before an interstitial is shown, so that onPause, which can run while the ad covers
     * the screen, keeps the player alive; onResume clears it again.
     */
    private boolean isAdsShow = false;
    /**
     * True once a playback error has prepared the source again, until the player reaches
     * STATE_READY or the screen resumes, so a source that keeps failing is retried only once.
     */
    private boolean isRetried = false;

    /**
     * Created by initializePlayer and released and nulled in onPause and onDestroy.
     * showWallpaperDetails calls prepare on it, so it must be non-null whenever that method runs.
     */
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.live_wall_editor);

        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // requireNonNull throws here if the theme supplies no support action bar.
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        backButt = findViewById(R.id.weBackButt);

        wallImage = findViewById(R.id.weWallImage);

        toolsLayout = findViewById(R.id.weToolsVLayout);
        topLayout = findViewById(R.id.weTopLayout);
        btnDownloadImg = findViewById(R.id.btnDownloadImg);
        btnEditWallpaper = findViewById(R.id.btnEditWallpaper);
        btnShareWallpaper = findViewById(R.id.btnShareWallpaper);

        likeButt = findViewById(R.id.weLikeButt);
        likesTxt = findViewById(R.id.weLikesTxt);
        likesTxt.setTypeface(XServerSDK.osRegular);

        commentsButt = findViewById(R.id.weCommentsButt);
        commentsTxt = findViewById(R.id.weCommentsTxt);
        commentsTxt.setTypeface(XServerSDK.osRegular);

        homeScreenTop = findViewById(R.id.weHomeScreenTop);
        homeScreenBottom = findViewById(R.id.weHomeScreenBottom);

        nextButton = findViewById(R.id.weNextButton);
        previousButton = findViewById(R.id.wePreviousButton);

        wallImage = findViewById(R.id.weWallImage);

        //Dialog
        bottomDialog = new BottomSheetDialog(LiveWallEditor.this);
        bottomDialog.setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null));

        btnHomeScreen = bottomDialog.findViewById(R.id.btnHomeScreen);
        btnLockScreen = bottomDialog.findViewById(R.id.btnLockScreen);
        btnSetAs = bottomDialog.findViewById(R.id.btnSetAs);
        btnSaveWallpaper = bottomDialog.findViewById(R.id.btnSaveWallpaper);
        btnBlur = bottomDialog.findViewById(R.id.btnBlur);

        // The shared sheet layout also holds save and blur buttons, which this video screen hides,
        // leaving only home, lock and set-as.
        btnSaveWallpaper.setVisibility(View.GONE);
        btnBlur.setVisibility(View.GONE);

        previousButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);

        // The caller must supply both extras. showWallpaperDetails, first called from onResume,
        // indexes mPhotoData with wallIndex and has no fallback for a missing list.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            wallIndex = extras.getInt("wallIndex");
            mPhotoData = (ArrayList<LiveWallInfo>) extras.getSerializable("wallsArray");
        }

        Log.i(XServerSDK.TAG, "WALL INDEX: " + wallIndex);

        // Both ad networks are loaded only for non-subscribers; showInterstitial checks the same
        // flag again before showing anything.
        if (!Utils.ads_subscription) {
            loadFacebookInterstitial();
            loadAdmobInterstitial();
        }

        // Registered once here and unregistered only in onDestroy, so downloads that finish while
        // the screen is paused still reach the receiver.
        registerReceiver(onComplete,
                new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Back goes through onBackPressed so that leaving the screen can also be gated by an
        // interstitial.
        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Hides the toolbars and navigation buttons and lays home screen overlay images over the
        // playing video; a single tap on the video, handled in showWallpaperDetails, undoes this.
        btnHomeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomDialog.isShowing())
                    bottomDialog.dismiss();

                toolsLayout.setVisibility(View.INVISIBLE);
                topLayout.setVisibility(View.INVISIBLE);

                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);

                homeScreenTop.setVisibility(View.VISIBLE);
                homeScreenBottom.setVisibility(View.VISIBLE);

                homeScreenTop.setImageResource(R.drawable.home_screen_top);
                homeScreenBottom.setImageResource(R.drawable.home_screen_bottom);
            }
        });
        // Same preview as the home screen button, using the lock screen overlay images instead.
        btnLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomDialog.isShowing())
                    bottomDialog.dismiss();

                toolsLayout.setVisibility(View.INVISIBLE);
                topLayout.setVisibility(View.INVISIBLE);

                previousButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);

                homeScreenTop.setVisibility(View.VISIBLE);
                homeScreenBottom.setVisibility(View.VISIBLE);

                homeScreenTop.setImageResource(R.drawable.lock_screen_top);
                homeScreenBottom.setImageResource(R.drawable.lock_screen_bottom);
            }
        });
        // mDownloadType 1 makes the download use the "_temp" name and makes the receiver install
        // the file as the live wallpaper once it completes.
        btnSetAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomDialog.isShowing())
                    bottomDialog.dismiss();

                mCurrentType = 1;
                mDownloadType = mCurrentType;
                showInterstitial();
            }
        });
    }

    /**
     * Selects the entry at wallIndex and shows it; showWallpaperDetails reads the same entry from
     * mPhotoData again on its own.
     */
    void setWallpaperFromWallsArray() {
        mCurrentPhoto = mPhotoData.get(wallIndex);
        showWallpaperDetails();

        checkWallindex();
    }

    void checkWallindex() {
    }

    /**
     * Copies src to dst through file channels in a single transferTo call. Returns false when an
     * IOException stopped the copy.
     */
    private boolean copyFile(File src, File dst) {
        Log.d("hahieuit", dst.getAbsolutePath());

        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inStream = new FileInputStream(src);
            outStream = new FileOutputStream(dst);
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            // Copies from position 0 for the full source size into the destination, which
            // FileOutputStream has created or truncated beforehand.
            inChannel.transferTo(0, inChannel.size(), outChannel);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (inChannel != null) {
                    inChannel.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
                if (outChannel != null) {
                    outChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Builds a fresh muted player bound to the view; playWhenReady makes playback begin as soon as
     * showWallpaperDetails prepares a source. The listener shows the view on STATE_READY and
     * handles errors with a single retry.
     */
    private void initializePlayer() {
        player = new SimpleExoPlayer.Builder(this).build();

        wallImage.setPlayer(player);
        player.setVolume(0f);
        player.setPlayWhenReady(true);
        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Reaching READY also re-arms the error retry, so a later failure after successful
                // playback is retried once more.
                if (playbackState == Player.STATE_READY) {
                    isRetried = false;
                    // wait player ready show image
                    wallImage.setVisibility(View.VISIBLE);
                }
            }

            // On a first playback error the same source is prepared again; a second one before
            // playback is ready stops there, until onResume prepares it anew. The null check
            // covers a player that onPause has already released.
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.d("hahieuit", error.getMessage());

                if (isRetried) {
                    return;
                }
                isRetried = true;
                if (player == null) {
                    initializePlayer();
                }
                showWallpaperDetails();
            }
        });
    }

    /**
     * Keeps the player while an ad is showing so the video does not have to be rebuilt behind it;
     * otherwise the player is released here and rebuilt in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();

        Log.d("hahieuit", "isAdsShow:" + isAdsShow);

        if (player != null && !isAdsShow) {
            Log.d("hahieuit", "player release");
            player.release();
            player = null;
        }
    }

    /**
     * A resume means any ad has closed and a retry is allowed again, so both flags reset first.
     * onCreate never prepares playback, so this is the first place the video starts, and it runs
     * again after every pause.
     */
    @Override
    protected void onResume() {
        super.onResume();

        isAdsShow = false;
        isRetried = false;

        if (player == null) {
            initializePlayer();
        }

        showWallpaperDetails();
    }

    /**
     * Prepares a looping progressive source for the current entry's original URL and rebinds the
     * download, edit, share and touch listeners on each call. The view stays GONE until the
     * listener sees STATE_READY, so nothing is shown while buffering. Needs both player and
     * mPhotoData to be set.
     */
    void showWallpaperDetails() {
        mCurrentPhoto = mPhotoData.get(wallIndex);

        wallImage.setVisibility(View.GONE);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getString(R.string.app_name)));
        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The same getOriginal URL is what DownloadManager fetches later in
        // doAfterShowInterstitial.
        Uri uri = Uri.parse(mCurrentPhoto.getOriginal());

        Log.d("hahieuit", mCurrentPhoto.getOriginal());

        MediaSource mediaSource = new ExtractorMediaSource(uri, dataSourceFactory, extractorsFactory, null, null);
        // Wrapping the source makes the clip restart at its end indefinitely, as a live wallpaper
        // preview does.
        LoopingMediaSource loopingSource = new LoopingMediaSource(mediaSource);
        player.prepare(loopingSource);

        btnDownloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain download: the receiver neither shares nor sets it.
                mDownloadType = -1;
                mCurrentType = 1;

                showInterstitial();
            }
        });
        btnEditWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!bottomDialog.isShowing())
                    bottomDialog.show();
                else
                    bottomDialog.dismiss();
            }
        });
        // Share skips the interstitial and goes straight to the download. mDownloadType 0 keeps
        // the timestamped file name, because only values above 0 pick "_temp".
        btnShareWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDownloadType = 0; //share
                mCurrentType = 1;

                doAfterShowInterstitial();
            }
        });

        // Swiping up opens the action sheet, and a single tap removes the preview overlays and
        // brings back the toolbars; the other gestures only call the base listener.
        wallImage.setOnTouchListener(new OnSwipeTouchListener(LiveWallEditor.this) {
            public void onSwipeRight() {
                super.onSwipeRight();
            }

            public void onSwipeLeft() {
                super.onSwipeLeft();
            }

            public void onSwipeUp() {
                super.onSwipeUp();

                if (!bottomDialog.isShowing())
                    bottomDialog.show();

            }

            public void onSwipeDown() {
                super.onSwipeDown();
            }

            public void onClick() {
                super.onClick();

                homeScreenTop.setVisibility(View.INVISIBLE);
                homeScreenBottom.setVisibility(View.INVISIBLE);

                toolsLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
            }

            public void onDoubleClick() {
                super.onDoubleClick();
            }

            public void onLongClick() {
                super.onLongClick();
            }
        });
    }

    /**
     * Sets the exit action and lets showInterstitial decide: with no ad the activity finishes at
     * once, otherwise it finishes when the ad is dismissed or closed.
     */
    @Override
    public void onBackPressed() {
        mCurrentType = 0;

        showInterstitial();
    }

    /**
     * Releases what onCreate and onResume acquired: the player, the completion receiver and both
     * interstitials.
     */
    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }

        if (onComplete != null)
            unregisterReceiver(onComplete);

        if (mAdmobInterstitialAd != null) {
            mAdmobInterstitialAd = null;
        }

        if (mFbInterstitialAd != null)
            mFbInterstitialAd.destroy();

        super.onDestroy();
    }

    /**
     * Draws a value from 0 to 4 and shows an ad only on 3, so roughly one call in five gets an
     * interstitial, and only for non-subscribers. Facebook is tried first and AdMob second; for
     * example, with 3 drawn, Facebook not loaded and AdMob loaded, AdMob shows. If no ad shows,
     * the action runs immediately, otherwise the ad's close callback runs it.
     */
    private void showInterstitial() {
        Random rand = new Random();
        int adsType = rand.nextInt(5);

        if (!Utils.ads_subscription
                && adsType == 3
                && mFbInterstitialAd != null
                && mFbInterstitialAd.isAdLoaded()) {

            isAdsShow = true;
            mFbInterstitialAd.show();
        } else if (!Utils.ads_subscription
                && adsType == 3
                && mAdmobInterstitialAd != null
                && mAdmobInterstitialAd.isLoaded()) {

            isAdsShow = true;
            mAdmobInterstitialAd.show();
        } else {
            doAfterShowInterstitial();
        }
    }

    /**
     * Runs the action held in mCurrentType; any other value, such as -1 after a download has been
     * queued, does nothing.
     */
    private void doAfterShowInterstitial() {
        switch (mCurrentType) {
            case 0: // Normal Exit
                this.finish();
                break;

            case 1: // Download
                // Both read and write storage must be granted. Otherwise request code 11 is
                // raised, mCurrentType stays 1, and onRequestPermissionsResult repeats these same
                // steps.
                if (ContextCompat.checkSelfPermission(LiveWallEditor.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(LiveWallEditor.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    Date date = new Date();

                    // For an app name of "My App" this gives "My_App_" followed by the current
                    // millisecond count. Set-as uses "My_App_temp" instead, so repeated set-as
                    // downloads reuse a single file.
                    String fileName = getString(R.string.app_name).replace(" ", "_") + "_" + date.getTime();

                    if (mDownloadType > 0) {
                        fileName = getString(R.string.app_name).replace(" ", "_") + "_" + "temp";
                    }

                    // Built from the same directory and name that
                    // setDestinationInExternalPublicDir receives below, so the receiver later
                    // looks for the file exactly where DownloadManager writes it.
                    mDownloadUrl = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name)).getAbsolutePath() + "/" + fileName + ".mp4";

                    File tmpFile = new File(mDownloadUrl);
                    // Removes any earlier file at this path, typically a previous "_temp" copy,
                    // before the new download is queued.
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }

                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mCurrentPhoto.getOriginal()));
                    request.setTitle(fileName);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + getString(R.string.app_name) + "/" + fileName + ".mp4");
                    // The toast and the enqueue happen only when the service is available, but
                    // mCurrentType is reset to -1 either way.
                    if (manager != null) {
                        Toast.makeText(getApplicationContext(), "Downloading...Please wait.", Toast.LENGTH_SHORT).show();
                        manager.enqueue(request);
                    }

                    mCurrentType = -1; // Normal
                } else {
                    ActivityCompat.requestPermissions(LiveWallEditor.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 11);
                }
                break;
        }
    }

    /**
     * For request code 11 this repeats the download steps of doAfterShowInterstitial, checking
     * only the first result, which is read storage. mCurrentType returns to -1 whether or not
     * permission was granted, so a denial drops the pending action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 11: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Date date = new Date();

                    String fileName = getString(R.string.app_name).replace(" ", "_") + "_" + date.getTime();

                    if (mDownloadType > 0) {
                        fileName = getString(R.string.app_name).replace(" ", "_") + "_" + "temp";
                    }

                    mDownloadUrl = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), getString(R.string.app_name)).getAbsolutePath() + "/" + fileName + ".mp4";

                    File tmpFile = new File(mDownloadUrl);
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }

                    DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mCurrentPhoto.getOriginal()));
                    request.setTitle(fileName);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + getString(R.string.app_name) + "/" + fileName + ".mp4");
                    if (manager != null) {
                        Toast.makeText(getApplicationContext(), "Downloading...Please wait.", Toast.LENGTH_SHORT).show();
                        manager.enqueue(request);
                    }
                }
                mCurrentType = -1; // Normal
            }
            break;
        }
    }

    /**
     * Reacts to every download-complete broadcast delivered while registered, without comparing
     * download ids, by acting on the shared mDownloadUrl and mDownloadType fields.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(getApplicationContext(), "Download Completed", Toast.LENGTH_SHORT).show();

            Log.d("hahieuit", "Download Url:" + mDownloadUrl);

            if (mDownloadUrl == null || mDownloadUrl.equals(""))
                return;

            switch (mDownloadType) {
                case 0: // Share
                    share(mDownloadUrl);
                    mDownloadType = -1;
                    break;

                // Copies the finished "_temp" file to livewallpaper.mp4 in the app's private files
                // directory, then calls VideoLiveWallpaper.setToWallPaper. A failed copy shows the
                // failure toast; if the file is missing, nothing happens and the path is still
                // cleared.
                case 1: { // Set as
                    File tmpFile = new File(mDownloadUrl);
                    if (tmpFile.exists()) {
                        if (copyFile(tmpFile, new File(getFilesDir() + "/livewallpaper.mp4"))) {
                            VideoLiveWallpaper.setToWallPaper(LiveWallEditor.this);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.wallpaper_is_set_faild), Toast.LENGTH_SHORT).show();
                        }
                    }

                    mDownloadUrl = "";
                }
                mDownloadType = -1;
                break;

                // A plain download needs only the completion toast; mDownloadUrl is left as it
                // was.
                default:
                    mDownloadType = -1;
                    break;
            }
        }
    };

    /**
     * Wraps the file in a content URI from the FileProvider with authority package name plus
     * ".provider", grants read access, and offers a chooser. A missing target activity only shows
     * a toast, and the path is cleared in either case.
     */
    private void share(String fileUrl) {
        File tmp = new File(fileUrl);
        Uri uri = FileProvider.getUriForFile(LiveWallEditor.this, getApplicationContext().getPackageName() + ".provider", tmp);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/mp4");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_via) + " " + getResources().getString(R.string.app_name)));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getApplicationContext(), "Wallpaper failed to share.", Toast.LENGTH_SHORT).show();
        }

        mDownloadUrl = "";
    }

    /**
     * Only dismissal carries logic: it loads a fresh Facebook ad for the next action and then runs
     * the action that was waiting behind this one.
     */
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial ad displayed callback
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            loadFacebookInterstitial();
            doAfterShowInterstitial();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Ad error callback
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Interstitial ad is loaded and ready to be displayed
        }

        @Override
        public void onAdClicked(Ad ad) {
            // Ad clicked callback
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            // Ad impression logged callback
        }
    };

    /**
     * Destroys any earlier Facebook instance before creating a new one with the shared listener;
     * any exception is only logged, which leaves the ad not loaded so showInterstitial falls back
     * to AdMob or runs the action directly.
     */
    private void loadFacebookInterstitial() {
        try {
            if (mFbInterstitialAd != null) {
                mFbInterstitialAd.destroy();
            }

            mFbInterstitialAd = new com.facebook.ads.InterstitialAd(LiveWallEditor.this, getString(R.string.facebook_interstitial_ads_id));

            mFbInterstitialAd.loadAd(
                    mFbInterstitialAd.buildLoadAdConfig()
                            .withAdListener(interstitialAdListener)
                            .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new AdMob interstitial whose close callback requests the next ad and then runs the
     * pending action; the first request is made at the end, and any exception is only logged.
     */
    private void loadAdmobInterstitial() {
        try {
            if (mAdmobInterstitialAd != null) {
                mAdmobInterstitialAd = null;
            }

            mAdmobInterstitialAd = new InterstitialAd(LiveWallEditor.this);
            mAdmobInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
            mAdmobInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdFailedToLoad(int iError) {

                }

                @Override
                public void onAdClosed() {
                    // Load the next interstitial.
                    mAdmobInterstitialAd.loadAd(new AdRequest.Builder().build());

                    doAfterShowInterstitial();
                }
            });
            if (mAdmobInterstitialAd != null)
                mAdmobInterstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
