/*
 * Shows one wallpaper category, with its image, title and optional description, above a
 * three-column grid of live wallpapers read once from the Firebase "livewallpapers" node. onCreate
 * wires the views, reads the category from the launching intent, loads ads unless
 * Utils.ads_subscription is set, and then fills the header and starts the database read. The grid
 * adapter is created over the list mPhotosData while that list is still empty; the database
 * callback later appends to it, sorts it and hands it to the adapter. Pressing back may show a
 * Facebook or AdMob interstitial first, and the listeners of both ads finish the activity when the
 * ad closes.
 */
package download.free4kwallpaper.homelockpage;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import download.free4kwallpaper.homelockpage.adapter.LivePhotosAdapter;
import download.free4kwallpaper.homelockpage.base.BaseActivity;
import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.model.LiveWallInfo;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

import static download.free4kwallpaper.homelockpage.XServerSDK.*;

public class LiveWallpapers extends BaseActivity implements Serializable {

    private TextView catNameTxt, catDescriptionTxt;
    private GifImageView catImage;
    private GridView wallGridView;
    private Button backButt;

    private CategoryInfo mCatInfo;
    private SharedPreferences pref;

    /**
     * Shared by the adapter and the Firebase callback; it is appended to, so each onCreate starts
     * it empty.
     */
    private ArrayList<LiveWallInfo> mPhotosData;
    private LivePhotosAdapter mPhotosAdapter;

    private InterstitialAd mAdmobInterstitialAd;
    private com.facebook.ads.InterstitialAd mFbInterstitialAd;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpapers);

        // force portrait mode
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // hide status & action bars
        Objects.requireNonNull(getSupportActionBar()).hide();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);

        catNameTxt = findViewById(R.id.wCatNameTxt);             catNameTxt.setTypeface(lemonMilk);
        catDescriptionTxt = findViewById(R.id.wCatDescriptionTxt);    catDescriptionTxt.setTypeface(osRegular);

        wallGridView = findViewById(R.id.wWallpapersGridView);
        catImage = findViewById(R.id.wCatImage);
        backButt = findViewById(R.id.wBackButt);
        bannerAdContainer = findViewById(R.id.bannerAdContainer);

        // The launching intent must carry a CategoryInfo under "catInfo", because showCategoryData
        // dereferences mCatInfo with no null check.
        mCatInfo = (CategoryInfo)getIntent().getExtras().getSerializable("catInfo");

        // photo grid view
        mPhotosData = new ArrayList<>();
        wallGridView.invalidateViews();
        wallGridView.refreshDrawableState();
        // The adapter starts over the empty list and is refreshed through update() once
        // getPhotosData has results.
        mPhotosAdapter = new LivePhotosAdapter(this, mPhotosData, 3);
        wallGridView.setAdapter(mPhotosAdapter);
        wallGridView.setNumColumns(3);

        //region buttons click handlers
        // handle back butt
        backButt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //endregion
        if(!Utils.ads_subscription){
            // All three ad loads are skipped for subscribers, and onBackPressed checks the same
            // flag before it shows anything, so subscribers always just finish.
            loadFacebookBannerAds();
            loadFacebookInterstitial();
            loadAdmobInterstitial();
        }
        showCategoryData();
        getPhotosData();
    }

    //region show category data
    void showCategoryData(){
        //load category image
        String imageLink = Utils.getThumbnail(mCatInfo);
        // An empty thumbnail link skips the load. Spaces are encoded as %20, so a link such as "a
        // b.gif" is requested as "a%20b.gif".
        if(!imageLink.equals("")){
            Glide.with(this).load(imageLink.replace(" ", "%20")).into(catImage);
        }

        //show category name
        catNameTxt.setText(mCatInfo.getTitle());

        //show category description
        if(mCatInfo.getDescription() != null && !mCatInfo.getDescription().equals("")){
            // The description is shown only when it is non-null and non-empty; otherwise GONE
            // collapses the space it would take.
            catDescriptionTxt.setText(mCatInfo.getDescription());
            catDescriptionTxt.setVisibility(View.VISIBLE);
        }else{
            catDescriptionTxt.setVisibility(View.GONE);
        }
    }
    //endregion

    //region photos grid view
    private void getPhotosData() {
        // A single-value listener reads the node once, so later database changes do not reach this
        // screen until it is opened again.
        FirebaseDatabase.getInstance().getReference("livewallpapers").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.d("wallpaper_dev", "onDataChange");
                // Each child is converted into a LiveWallInfo and appended in snapshot order, and
                // the list is then re-ordered by LiveWallInfo's own compareTo.
                for (DataSnapshot child: snapshot.getChildren()) {
                    LiveWallInfo value = child.getValue(LiveWallInfo.class);
                    mPhotosData.add(value);
                }
                // An empty node leaves the adapter alone, so the grid simply stays blank.
                if (mPhotosData.size() > 0) {
                    Collections.sort(mPhotosData);
                    mPhotosAdapter.update(mPhotosData);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // A cancelled read is only logged, and the grid stays empty.
                Log.d("wallpaper_dev", "error:" + error.getMessage());
            }
        });
    }

    //region show splash ads
    @Override
    public void onBackPressed() {
        Random random = new Random();
        // nextInt(5) returns 0 to 4, so i == 3 gives roughly a one-in-five chance that an ad is
        // tried on back.
        int i = random.nextInt(5);
        //show fb splash ads
        if (!Utils.ads_subscription && i == 3) {
            // Facebook is tried first. If its ad is not loaded, the same draw falls through to
            // AdMob, and with neither loaded the activity just finishes.
            if (mFbInterstitialAd != null && mFbInterstitialAd.isAdLoaded()) {
                mFbInterstitialAd.show();
                return;
            }
        }
        //show admob splash ads
        if (!Utils.ads_subscription && i == 3) {
            if (mAdmobInterstitialAd != null && mAdmobInterstitialAd.isLoaded()) {
                mAdmobInterstitialAd.show();
                return;
            }
        }
        finish();
    }

    /**
     * Only the dismiss callback acts: it finishes the activity, so a back press that showed an ad
     * still leaves the screen once the ad is closed.
     */
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            finish();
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

    @Override
    protected void onDestroy() {
        // The AdMob ad only has its reference dropped, while the Facebook ad is explicitly
        // destroyed before the activity goes away.
        if (mAdmobInterstitialAd != null) {
            mAdmobInterstitialAd = null;
        }
        if (mFbInterstitialAd != null) {
            mFbInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    private void loadFacebookInterstitial() {
        try {
            // A failure here is printed and swallowed. mFbInterstitialAd then stays null or
            // unloaded, and onBackPressed falls back to AdMob or to finish.
            mFbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_interstitial_ads_id));
            mFbInterstitialAd.loadAd(mFbInterstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAdmobInterstitial() {
        try {
            if (mAdmobInterstitialAd != null) {
                mAdmobInterstitialAd = null;
            }
            // Each call replaces any earlier AdMob instance with a fresh one bound to this
            // activity.
            mAdmobInterstitialAd = new InterstitialAd(this);
            mAdmobInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
            mAdmobInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdClosed() {
                    // Closing the ad completes the back navigation that showed it.
                    finish();

                }
            });
            if (mAdmobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdmobInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
