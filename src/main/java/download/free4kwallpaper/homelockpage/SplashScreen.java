/*
 * Shows the splash layout, starts the remote config setup and, unless Utils.ads_subscription is
 * set, begins loading a Facebook and an AdMob interstitial. After 5000 ms a delayed step shows the
 * Facebook ad if it has loaded, otherwise the AdMob ad if it has loaded, otherwise calls
 * sairSplash at once. Both ads' close callbacks also call sairSplash, so Home starts either from
 * the delayed step or when the shown ad is closed. Back presses are swallowed, so the splash can't
 * be left any other way.
 */
package download.free4kwallpaper.homelockpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import download.free4kwallpaper.homelockpage.util.RemoteConfigData;
import download.free4kwallpaper.homelockpage.util.Utils;

public class SplashScreen extends AppCompatActivity {

    /**
     * Stays null when the subscription flag is set, which is why the delayed step checks null
     * before isAdLoaded.
     */
    private com.facebook.ads.InterstitialAd mFbInterstitialAd;
    private com.google.android.gms.ads.InterstitialAd mAdmobInterstitialAd;
    /**
     * Runs the delayed step; onDestroy drops it, so a splash that is gone starts no Home.
     */
    private final Handler handler = new Handler();
    /**
     * Only dismissal acts; a failed load leaves isAdLoaded false, so the delayed step falls
     * through to AdMob or Home.
     */
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            // Interstitial displayed callback
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            // Interstitial dismissed callback
            Log.d("splashdebug", "onInterstitialDismissed");
            sairSplash();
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Not awaited: the splash timer starts right after, whether or not config has arrived.
        RemoteConfigData.initializeFirebaseRemoteConfig(this);

        if (!Utils.ads_subscription) {

            loadFacebookInterstitial();
            loadAdmobInterstitial();
        }

        // After the splash delay, show a loaded interstitial if any, otherwise continue
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!Utils.ads_subscription) {

                    // Facebook wins when both are loaded; the return keeps Home from starting now,
                    // since the dismiss callback starts it later.
                    if (mFbInterstitialAd != null && mFbInterstitialAd.isAdLoaded()) {
                        mFbInterstitialAd.show();
                        return;
                    } else if (mAdmobInterstitialAd != null && mAdmobInterstitialAd.isLoaded()) {
                        mAdmobInterstitialAd.show();
                        return;
                    }
                }
                // Reached with the subscription flag set, or when neither ad finished loading
                // within the 5000 ms.
                sairSplash();
            }
        }, 5000);
    }

    /**
     * finish drops the splash from the back stack, so back from Home does not return here, and its
     * onDestroy cancels any pending delayed step.
     */
    public void sairSplash() {
        startActivity(new Intent(SplashScreen.this, Home.class));
        finish();
    }


    protected void loadFacebookInterstitial() {
        mFbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_interstitial_ads_id));

        mFbInterstitialAd.loadAd(
                mFbInterstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


    protected void loadAdmobInterstitial() {

        // Any exception while building or loading is only printed; the delayed step then skips
        // AdMob because the ad is null or not loaded.
        try {
            if (mAdmobInterstitialAd != null) {
                mAdmobInterstitialAd = null;
            }
            mAdmobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
            mAdmobInterstitialAd.setAdUnitId(getString(R.string.admob_inter_id));
            mAdmobInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    sairSplash();
                }
            });

            if (mAdmobInterstitialAd != null) {
                AdRequest adRequest = new AdRequest.Builder()
                        .build();

                mAdmobInterstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending post on this handler.
        handler.removeCallbacksAndMessages(null);

        if (mAdmobInterstitialAd != null) {
            mAdmobInterstitialAd = null;
        }
        if (mFbInterstitialAd != null) {
            // The Facebook ad is destroyed through its SDK, while the AdMob one is only released.
            mFbInterstitialAd.destroy();
        }

        super.onDestroy();
    }


    /**
     * The empty body ignores back, so only the delayed step or an ad close leaves the splash.
     */
    @Override
    public void onBackPressed() {

    }

}
