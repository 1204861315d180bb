package download.free4kwallpaper.homelockpage.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.model.Urls;

public class Utils {

    /**
     * True once a remove-ads subscription is found; set only by PurchasesActivity.
     */
    public static boolean ads_subscription = false;

    /**
     * The category's cover image URL, trying regular, small, thumb, raw and then full, skipping
     * null and empty ones. Never null: "" means the category has no image.
     */
    public static String getThumbnail(CategoryInfo catInfo) {
        if (catInfo.getCoverPhoto() == null || catInfo.getCoverPhoto().getUrls() == null) {
            return "";
        }
        Urls urls = catInfo.getCoverPhoto().getUrls();
        for (String url : new String[]{urls.getRegular(), urls.getSmall(), urls.getThumb(), urls.getRaw(), urls.getFull()}) {
            if (url != null && !url.equals("")) {
                return url;
            }
        }
        return "";
    }

    /**
     * Fills the views registered on adView with the ad's assets, hiding those the ad lacks, and
     * hands the ad to the view.
     */
    public static void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        showText(adView.getHeadlineView(), nativeAd.getHeadline());
        showText(adView.getBodyView(), nativeAd.getBody());
        showText(adView.getCallToActionView(), nativeAd.getCallToAction());
        showText(adView.getPriceView(), nativeAd.getPrice());
        showText(adView.getStoreView(), nativeAd.getStore());
        showText(adView.getAdvertiserView(), nativeAd.getAdvertiser());

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    private static void showText(View view, String text) {
        if (text == null) {
            view.setVisibility(View.INVISIBLE);
        } else {
            ((TextView) view).setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
