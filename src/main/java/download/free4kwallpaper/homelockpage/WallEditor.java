/*
 * Shows one wallpaper from a list passed in the launching intent and lets the user move through
 * the list, blur the image, preview it under home or lock screen overlays, and save, share,
 * download or apply it. onCreate binds the views and the bottom sheet actions, then
 * showWallpaperDetails loads the image at wallIndex and wires the per-image controls. Swipes and
 * the arrow buttons change wallIndex and call setWallpaperFromWallsArray. Back, download and
 * set-as each store an action code in currentType and pass through showInterstitial, which may
 * show an ad first. doAfterShowInterstitial then runs that action, either at once or from the ad's
 * close callback, and isBlur decides whether save, share and set-as use the blurred overlay or the
 * plain image.
 */
package download.free4kwallpaper.homelockpage;

import android.app.DownloadManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import download.free4kwallpaper.homelockpage.model.Urls;
import download.free4kwallpaper.homelockpage.ui.OnSwipeTouchListener;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.Random;

import jp.wasabeef.blurry.Blurry;

public class WallEditor extends AppCompatActivity implements Serializable {
    private Button backButt;
    private Button btnBlur;
    private Button btnHomeScreen;
    private Button btnLockScreen;
    private Button btnSetAs;
    private Button btnSaveWallpaper;
    private ImageView btnDownloadImg;
    private ImageView btnEditWallpaper;
    private ImageView btnShareWallpaper;
    private Button likeButt;
    private TextView likesTxt;
    private Button commentsButt;
    private TextView commentsTxt;

    private ImageView wallImage;
    private ImageView blurImage;
    private SeekBar blurSeekBar;
    private ImageView homeScreenTop;
    private ImageView homeScreenBottom;
    private Button nextButton;
    private Button previousButton;

    private BottomSheetDialog bottomDialog;
    /**
     * Set only from the "wallsArray" extra; every read indexes it with wallIndex, so wallIndex
     * must stay within 0..size-1.
     */
    private ArrayList<Urls> mPhotoData = null;
    private Urls mCurrentPhoto = null;
    /**
     * URL picked for the current photo by showWallpaperDetails; the download action reads it
     * later, so it must match the image on screen.
     */
    private String mCurrentThumnailUrl = "";
    private RelativeLayout toolsLayout;
    private RelativeLayout topLayout;

    private Context ctx = this;
    /**
     * True only after the seek bar is released above 1; swipe navigation and a low release clear
     * it, and save, share and set-as read it to choose their bitmap.
     */
    private boolean isBlur = false;
    /**
     * Position in mPhotoData; every navigation handler clamps it back into 0..size-1 before
     * reloading.
     */
    private int wallIndex = 0;
    /**
     * Pending action for doAfterShowInterstitial: 0 finishes, 1 downloads, 2 opens the wallpaper
     * mode list; the initial -1 matches no case and does nothing.
     */
    private int currentType = -1;

    /**
     * Binds the views and sheet buttons, reads the list and start index, shows the first image,
     * loads ads unless subscribed, and registers the download receiver.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_editor);
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // requireNonNull throws if the theme supplies no action bar, so the layout needs one to
        // hide.
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        backButt = findViewById(R.id.weBackButt);
        wallImage = findViewById(R.id.weWallImage);
        blurImage = findViewById(R.id.weBlurImage);
        toolsLayout = findViewById(R.id.weToolsVLayout);
        topLayout = findViewById(R.id.weTopLayout);
        blurSeekBar = findViewById(R.id.weBlurSeekBar);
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

        // The sheet buttons live in the sheet layout, so they can only be found through the dialog
        // after setContentView.
        bottomDialog = new BottomSheetDialog(this);
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_dialog, null);
        bottomDialog.setContentView(sheetView);
        btnHomeScreen = bottomDialog.findViewById(R.id.btnHomeScreen);
        btnLockScreen = bottomDialog.findViewById(R.id.btnLockScreen);
        btnSetAs = bottomDialog.findViewById(R.id.btnSetAs);
        btnSaveWallpaper = bottomDialog.findViewById(R.id.btnSaveWallpaper);
        btnBlur = bottomDialog.findViewById(R.id.btnBlur);

        Bundle extras = getIntent().getExtras();

        // Without extras wallIndex stays 0 and mPhotoData stays null.
        if (extras != null) {
            wallIndex = extras.getInt("wallIndex");
            mPhotoData = (ArrayList<Urls>) extras.getSerializable("wallsArray");

        }
        Log.i(XServerSDK.TAG, "WALL INDEX: " + wallIndex);
        showWallpaperDetails();
        // The same flag is checked again in showInterstitial, so a subscriber gets no ads even if
        // an ad object exists.
        if (!Utils.ads_subscription) {
            loadFacebookInterstitial();
            loadAdmobInterstitial();
        }
        // Unregistered in onDestroy; no download id is checked, so any completed download
        // broadcast shows the toast.
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


        backButt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so leaving can show an ad before
                // finish.
                onBackPressed();
            }
        });

        btnHomeScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }

                // Enters preview mode by hiding all controls; a single tap on the image (onClick
                // in the swipe listener) brings them back.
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

        btnLockScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }

                // Same preview as the home screen action, with the lock screen overlay images.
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

        btnSetAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }
                // Code 2 makes doAfterShowInterstitial open the home/lock/both choice once any ad
                // is closed.
                currentType = 2;
                showInterstitial();
            }
        });

        btnSaveWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }
                // Asks before saving; on Yes it saves the blurred overlay or the plain image,
                // passing false where the share button passes true.
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx, R.style.alert);
                builder.setMessage(getString(R.string.save_wall_content))
                        .setNegativeButton("Cancel", null)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // Saves the blurred overlay when blur is on, else the plain image. The
                            // drawable must be a BitmapDrawable for the cast to hold; none gives null.
                            public void onClick(DialogInterface dialog, int id) {
                                if (isBlur) {
                                    Bitmap bitmapVal = blurImage.getDrawable() == null ? null : ((BitmapDrawable) blurImage.getDrawable()).getBitmap();
                                    XServerSDK.createCustomFolderAndSaveFile(bitmapVal, ctx, false);
                                } else {
                                    Bitmap bitmapVal = wallImage.getDrawable() == null ? null : ((BitmapDrawable) wallImage.getDrawable()).getBitmap();
                                    XServerSDK.createCustomFolderAndSaveFile(bitmapVal, ctx, false);
                                }
                            }
                        });
                builder.show();
            }
        });

        btnBlur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomDialog.isShowing()) {
                    bottomDialog.dismiss();
                }

                // Leaves preview mode first so the slider and the image are not covered.
                if (homeScreenTop.getVisibility() == View.VISIBLE || homeScreenBottom.getVisibility() == View.VISIBLE) {
                    homeScreenTop.setVisibility(View.INVISIBLE);
                    homeScreenBottom.setVisibility(View.INVISIBLE);
                    toolsLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                }

                // Resets the slider to 0 only when opening it; if it is already visible the
                // current position is kept.
                if (blurSeekBar.getVisibility() != View.VISIBLE) {
                    blurSeekBar.setProgress(0);
                    blurSeekBar.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Reloads the image at the current wallIndex; showWallpaperDetails sets mCurrentPhoto and the
     * arrows again itself.
     */
    void setWallpaperFromWallsArray() {
        mCurrentPhoto = mPhotoData.get(wallIndex);
        showWallpaperDetails();
        checkWallindex();
    }

    /**
     * Each call picks a URL, starts the image load and installs the listeners again;
     * set...Listener replaces the previous listener, so repeated calls do not stack handlers.
     */
    void showWallpaperDetails() {
        mCurrentPhoto = mPhotoData.get(wallIndex);
        checkWallindex();

        //Loads the wallpaper into the imageView wallImage from the cache or if not available from the network.
        mCurrentThumnailUrl = "";

        // Prefers the full URL, then raw, then regular, skipping null or empty ones; for example
        // with full empty and raw set, raw is used.
        if (mCurrentPhoto.getFull() != null && !mCurrentPhoto.getFull().equals("")) {
            mCurrentThumnailUrl = mCurrentPhoto.getFull();
        } else if (mCurrentPhoto.getRaw() != null && !mCurrentPhoto.getRaw().equals("")) {
            mCurrentThumnailUrl = mCurrentPhoto.getRaw();
        } else if (mCurrentPhoto.getRegular() != null && !mCurrentPhoto.getRegular().equals("")) {
            mCurrentThumnailUrl = mCurrentPhoto.getRegular();
        }
        Log.d("devtag thumnailUrl", mCurrentThumnailUrl);
        // If no URL is usable nothing is loaded and wallImage keeps its previous image.
        if (mCurrentThumnailUrl != null && !mCurrentThumnailUrl.equals("")) {
            String url = mCurrentThumnailUrl;
            // On failure the error builder retries the same URL once with a second request.
            Glide.with(this)
                    .load(url)
                    .error(Glide.with(this).load(url))
                    .into(wallImage);
        }

        btnDownloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1 makes doAfterShowInterstitial queue a download of mCurrentThumnailUrl.
                currentType = 1;
                showInterstitial();
            }
        });



        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.i(XServerSDK.TAG, "seekBar: " + seekBar.getProgress());
                // Progress 0 or 1 removes the blur; for example a release at 10 blurs wallImage
                // with radius 10 into blurImage. The blur runs async, so isBlur is true before the
                // blurred bitmap arrives.
                if (seekBar.getProgress() > 1) {
                    isBlur = true;
                    Blurry.with(ctx)
                            .radius(seekBar.getProgress())
                            .sampling(1)
                            .async()
                            .capture(findViewById(R.id.weWallImage))
                            .into(findViewById(R.id.weBlurImage));
                } else {
                    isBlur = false;
                    blurImage.setImageBitmap(null);
                }
                Log.i(XServerSDK.TAG, "IS BLUR 2: " + isBlur);
            }

        });


        btnEditWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the sheet: opens it when hidden, closes it when shown.
                if (!bottomDialog.isShowing()) {
                    bottomDialog.show();
                } else {
                    bottomDialog.dismiss();
                }
            }
        });

        btnShareWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same bitmap choice as save and set-as, passing true to the save call.
                if (isBlur) {
                    Bitmap bitmapVal = blurImage.getDrawable() == null ? null : ((BitmapDrawable) blurImage.getDrawable()).getBitmap();
                    XServerSDK.createCustomFolderAndSaveFile(bitmapVal, ctx, true);
                } else {
                    Bitmap bitmapVal = wallImage.getDrawable() == null ? null : ((BitmapDrawable) wallImage.getDrawable()).getBitmap();
                    XServerSDK.createCustomFolderAndSaveFile(bitmapVal, ctx, true);
                }
            }
        });

        // Swipe right moves back, swipe left moves forward, swipe up opens the sheet and a single
        // tap leaves preview mode.
        wallImage.setOnTouchListener(new OnSwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                // At the first item the index clamps to 0 and blur and preview state stay as they
                // are; otherwise both are reset and the next arrow shown.
                wallIndex = wallIndex - 1;
                if (wallIndex < 0) {
                    wallIndex = 0;
                    previousButton.setVisibility(View.INVISIBLE);
                } else {
                    blurSeekBar.setVisibility(View.INVISIBLE);
                    isBlur = false;
                    blurImage.setImageBitmap(null);
                    homeScreenTop.setVisibility(View.INVISIBLE);
                    homeScreenBottom.setVisibility(View.INVISIBLE);
                    toolsLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                }
                // Runs even when clamped, reloading the same item and letting checkWallindex set
                // the arrows.
                setWallpaperFromWallsArray();
            }

            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                wallIndex = wallIndex + 1;
                // For example with 5 items at index 4, the index becomes 5, clamps back to 4, and
                // the next arrow is hidden.
                if (wallIndex > mPhotoData.size() - 1) {
                    wallIndex = mPhotoData.size() - 1;
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    blurSeekBar.setVisibility(View.INVISIBLE);
                    isBlur = false;
                    blurImage.setImageBitmap(null);
                    homeScreenTop.setVisibility(View.INVISIBLE);
                    homeScreenBottom.setVisibility(View.INVISIBLE);
                    toolsLayout.setVisibility(View.VISIBLE);
                    topLayout.setVisibility(View.VISIBLE);
                    previousButton.setVisibility(View.VISIBLE);
                }
                setWallpaperFromWallsArray();
            }

            @Override
            public void onSwipeDown() {
                super.onSwipeDown();
            }

            @Override
            public void onSwipeUp() {
                super.onSwipeUp();
                if (!bottomDialog.isShowing()) {
                    bottomDialog.show();
                }
            }

            @Override
            public void onDoubleClick() {
                super.onDoubleClick();
            }

            @Override
            public void onLongClick() {
                super.onLongClick();
            }

            @Override
            public void onClick() {
                super.onClick();
                // Restores the controls hidden by preview; checkWallindex hides whichever arrow
                // the index calls for.
                homeScreenTop.setVisibility(View.INVISIBLE);
                homeScreenBottom.setVisibility(View.INVISIBLE);
                toolsLayout.setVisibility(View.VISIBLE);
                topLayout.setVisibility(View.VISIBLE);
                checkWallindex();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the swipes, the arrow buttons leave isBlur and the blur overlay as they
                // are.
                wallIndex = wallIndex - 1;
                if (wallIndex < 0) {
                    wallIndex = 0;
                    previousButton.setVisibility(View.INVISIBLE);
                }
                nextButton.setVisibility(View.VISIBLE);
                setWallpaperFromWallsArray();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wallIndex = wallIndex + 1;
                if (wallIndex > mPhotoData.size() - 1) {
                    wallIndex = mPhotoData.size() - 1;
                    nextButton.setVisibility(View.INVISIBLE);
                }
                previousButton.setVisibility(View.VISIBLE);
                setWallpaperFromWallsArray();
            }
        });

    }

    /**
     * Shows both arrows, then hides the one that cannot move: previous at index 0, next at the
     * last index. With one item the index-0 branch runs first, so next stays visible.
     */
    void checkWallindex() {
        Log.i(XServerSDK.TAG, "WALL INDEX - ON NEXT/PREVIOUS BUTTON: " + wallIndex);
        previousButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        if ((wallIndex) == 0) {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else if ((wallIndex) == (mPhotoData.size() - 1)) {
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        }
    }


    /**
     * The item order gives which = 0 home, 1 lock, 2 both, which setAsWallpaper maps to screen
     * flags.
     */
    private void showWallpaperMode() {
        String[] mode = {getString(R.string.home_screen), getString(R.string.lock_screen), getString(R.string.home_lock_screen)};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setItems(mode, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setAsWallpaper(which);
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the same bitmap choice as save and share; mode is the list position chosen in
     * showWallpaperMode.
     */
    private void setAsWallpaper(int mode) {
        Bitmap bitmap;
        if (isBlur) {
            bitmap = blurImage.getDrawable() == null ? null : ((BitmapDrawable) blurImage.getDrawable()).getBitmap();
        } else {
            bitmap = wallImage.getDrawable() == null ? null : ((BitmapDrawable) wallImage.getDrawable()).getBitmap();
        }

        // Falls through to the failure toast when the chosen view holds no bitmap, e.g. before
        // the image has loaded.
        if (bitmap != null) {
            try {
                WallpaperManager manager = (WallpaperManager) getSystemService(Context.WALLPAPER_SERVICE);
                // On P and later both screens are cleared first when both are set; a single
                // screen keeps the other's wallpaper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && mode == 2) {
                    manager.clearWallpaper();
                }
                // These two calls always run before setBitmap, on every API level.
                manager.suggestDesiredDimensions(1, 1);
                manager.setWallpaperOffsetSteps(0, 0);

                // Below N only the single-argument setBitmap exists, so mode has no effect there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    int previewFlag;
                    switch (mode) {
                        case 0:
                            previewFlag = WallpaperManager.FLAG_SYSTEM;
                            break;
                        case 1:
                            previewFlag = WallpaperManager.FLAG_LOCK;
                            break;
                        case 2:
                            previewFlag = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
                            break;
                        // Any mode outside 0..2 sets the home screen only.
                        default:
                            previewFlag = WallpaperManager.FLAG_SYSTEM;
                            break;
                    }
                    // A null crop hint applies the whole bitmap; true allows the wallpaper to be
                    // backed up.
                    manager.setBitmap(bitmap, null, true, previewFlag);
                } else {
                    manager.setBitmap(bitmap);
                }

                Toast.makeText(this, getString(R.string.wallpaper_is_set), Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("devtag", e.getMessage());
                Toast.makeText(this, getString(R.string.wallpaper_is_set_faild), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.wallpaper_is_set_faild), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Kept as a field so the same instance can be unregistered in onDestroy.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            Toast.makeText(getApplicationContext(), "Download Completed", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onBackPressed() {
        // Code 0 finishes the activity once any ad is closed, or at once if none is shown.
        currentType = 0;
        showInterstitial();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; the AdMob object is just dropped, while the
        // other ad is destroyed.
        if (onComplete != null) {
            unregisterReceiver(onComplete);
        }
        if (mAdmobInterstitialAd != null) {
            mAdmobInterstitialAd = null;
        }

        if (mFbInterstitialAd != null) {
            mFbInterstitialAd.destroy();
        }
        super.onDestroy();
    }



    // Show interstitial
    private InterstitialAd mAdmobInterstitialAd;
    private com.facebook.ads.InterstitialAd mFbInterstitialAd;

    /**
     * nextInt(5) gives 0..4, and an ad is tried only on a 3, so roughly one call in five. Only an
     * ad that has finished loading is shown.
     */
    private void showInterstitial() {
        int random = new Random().nextInt(5);
        if (!Utils.ads_subscription && random == 3) {
            if (mFbInterstitialAd != null && mFbInterstitialAd.isAdLoaded()) {
                mFbInterstitialAd.show();
                return;
            }
        }

        // Reuses the same roll, so AdMob is shown only when the roll hit 3 and no Facebook ad was
        // loaded. Showing an ad returns early, leaving the action to that ad's close callback.
        if (!Utils.ads_subscription && random == 3) {
            if (mAdmobInterstitialAd != null && mAdmobInterstitialAd.isLoaded()) {
                mAdmobInterstitialAd.show();
                return;
            }
        }
        doAfterShowInterstitial();
    }

    /**
     * Runs the action stored in currentType; it is reached either directly from showInterstitial
     * or from an ad's close callback.
     */
    private void doAfterShowInterstitial() {
        switch (currentType) {
            case 0:
                finish();
                break;
            case 1: {
                Date now = new Date();
                // For an app name "My App" at time 1700000000000 this gives
                // "My_App_1700000000000"; the time suffix keeps repeated downloads from sharing a
                // name.
                String filename = ctx.getString(R.string.app_name).replace(" ", "_") + "_" + now.getTime();
                DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mCurrentThumnailUrl));
                request.setTitle(filename);
                // Saves under Downloads/<app name>/<filename>.jpg; the folder keeps the app name's
                // spaces while the file name has underscores.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/" + ctx.getString(R.string.app_name) + "/" + filename + ".jpg");
                // The toast and the enqueue both happen only when the download service is
                // available.
                if (downloadManager != null) {
                    Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_SHORT).show();
                    downloadManager.enqueue(request);
                }
                break;
            }
            case 2:
                showWallpaperMode();
                break;
        }

    }

    /**
     * Only dismissal acts: it loads a new ad for the next time and then runs the pending action.
     */
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            loadFacebookInterstitial();
            doAfterShowInterstitial();
        }

        @Override
        public void onError(Ad ad, AdError adError) {

        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    /**
     * Destroys the previous ad before creating and loading a new one; any exception is only
     * printed, so no ad may be ready afterwards.
     */
    private void loadFacebookInterstitial() {
        try {
            if (mFbInterstitialAd != null) {
                mFbInterstitialAd.destroy();
            }
            mFbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_interstitial_ads_id));
            com.facebook.ads.InterstitialAd.InterstitialLoadAdConfig loadAdConfig =
                    mFbInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build();
            mFbInterstitialAd.loadAd(loadAdConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds a fresh AdMob ad; its close callback loads the next ad into the same object and then
     * runs the pending action.
     */
    private void loadAdmobInterstitial() {
        try {
            if (mAdmobInterstitialAd != null) {
                mAdmobInterstitialAd = null;
            }
            mAdmobInterstitialAd = new InterstitialAd(this);
            mAdmobInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
            mAdmobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {

                    AdRequest adRequest = new AdRequest.Builder().build();
                    mAdmobInterstitialAd.loadAd(adRequest);
                    doAfterShowInterstitial();
                }
            });
            if (mAdmobInterstitialAd != null) {
                mAdmobInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




}
