/*
 * Base for activities that show a banner ad. loadFacebookBannerAds requests an Audience Network
 * banner, and on error its listener falls back to loadGoogleBannerAds, which requests an AdMob
 * banner. Whichever banner loads replaces everything in the shared bannerAdContainer, so a
 * subclass must set that container first. Each loader destroys its previous view before building a
 * new one, and onDestroy destroys both.
 */
package download.free4kwallpaper.homelockpage.base;

import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import download.free4kwallpaper.homelockpage.R;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Static, so one container is shared by every instance. Both load listeners write into it, so
     * it must be set before a banner finishes loading.
     */
    protected static RelativeLayout bannerAdContainer;
    protected AdView adViewFacebookBanner;
    protected com.google.android.gms.ads.AdView adViewGoogleBanner;

    /**
     * Handles the Facebook banner. A load error falls back to an AdMob banner instead of leaving
     * the container empty.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            Log.d("AdsDebug", "Error:" + adError.getErrorMessage());
            loadGoogleBannerAds();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Clearing first keeps only one banner in the container, even if an AdMob banner was
            // already shown.
            bannerAdContainer.removeAllViews();
            bannerAdContainer.addView(adViewFacebookBanner);
        }

        @Override
        public void onAdClicked(Ad ad) {

        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void loadGoogleBannerAds() {
        try {
            // Destroying the previous view before replacing it releases its resources;
            // loadFacebookBannerAds follows the same pattern.
            if (adViewGoogleBanner != null) {
                adViewGoogleBanner.destroy();
                adViewGoogleBanner = null;
            }
            adViewGoogleBanner = new com.google.android.gms.ads.AdView(this);
            adViewGoogleBanner.setAdUnitId(getString(R.string.admob_banner_id));
            adViewGoogleBanner.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adViewGoogleBanner.loadAd(adRequest);
            adViewGoogleBanner.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    bannerAdContainer.removeAllViews();
                    bannerAdContainer.addView(adViewGoogleBanner);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    // Failure here is only logged and has no further fallback, so the container
                    // keeps whatever it held.
                    Log.d("AdsDebug", "Error:" + i);
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdClosed() {

                }
            });
        } catch (Exception e) {
            // Any exception while building or loading is printed and swallowed, so the caller
            // never sees it.
            e.printStackTrace();
        }
    }

    protected void loadFacebookBannerAds() {
        try {
            if (adViewFacebookBanner != null) {
                adViewFacebookBanner.destroy();
                adViewFacebookBanner = null;
            }
            adViewFacebookBanner = new AdView(this, getString(R.string.facebook_banner_ads_id), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            adViewFacebookBanner.loadAd(adViewFacebookBanner.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover a banner type that was never loaded.
        if (adViewFacebookBanner != null) {
            adViewFacebookBanner.destroy();
        }
        if (adViewGoogleBanner != null) {
            adViewGoogleBanner.destroy();
        }
    }

}
