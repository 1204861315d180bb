/*
 * Ties the process and activity lifecycles to one cached AdMob app-open ad. Activity callbacks
 * keep currentActivity set to the most recently started or resumed activity and clear it when that
 * activity is destroyed. On each process ON_START, it either adds the cached ad as a full-screen
 * view over that activity or, if nothing can be shown, starts loading one. Closing the ad clears
 * the cache and loads the next one. isShowingAd and Utils.ads_subscription keep ads from stacking
 * or showing to subscribers.
 */
package download.free4kwallpaper.homelockpage.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.appopen.AppOpenAdPresentationCallback;
import com.google.android.gms.ads.appopen.AppOpenAdView;

import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.util.Utils;

/**
 * Shows an AdMob app-open ad over the current activity each time the process comes to the
 * foreground, when one is loaded and the user has no subscription; otherwise it loads one for the
 * next time. The Application creates it.
 */
public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private final Application application;
    private AppOpenAd appOpenAd;
    private Activity currentActivity;
    private boolean isShowingAd = false;

    /**
     * Registers for both callback kinds: per-activity events track the current activity, and
     * process events trigger the ad.
     */
    public AppOpenManager(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // All four conditions must hold. If any one fails, for example on the first start when
        // nothing has loaded yet, the else branch loads an ad instead.
        if (!isShowingAd && appOpenAd != null && currentActivity != null && !Utils.ads_subscription) {
            AppOpenAdView adView = new AppOpenAdView(currentActivity);
            adView.setAppOpenAdPresentationCallback(new AppOpenAdPresentationCallback() {
                @Override
                public void onAppOpenAdClosed() {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                    // Clearing the cache first is needed because fetchAd returns early while an ad
                    // is still held.
                    appOpenAd = null;
                    isShowingAd = false;
                    fetchAd();
                }
            });
            adView.setAppOpenAd(appOpenAd);
            // addContentView places the ad above the activity's existing content, filling the
            // window.
            currentActivity.addContentView(adView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            isShowingAd = true;
        } else {
            fetchAd();
        }
    }

    private void fetchAd() {
        // Loads nothing while an ad is cached or once the user has subscribed.
        if (appOpenAd != null || Utils.ads_subscription) {
            return;
        }
        AppOpenAd.load(application, application.getString(R.string.admob_app_open_id), new AdRequest.Builder().build(),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        // Only success is handled; a failed load leaves appOpenAd null, so the
                        // next ON_START tries again.
                        appOpenAd = ad;
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the field only when the destroyed activity is the one being held, so a newer
        // current activity is kept.
        if (currentActivity == activity) {
            currentActivity = null;
        }
    }
}
