package download.free4kwallpaper.homelockpage.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.adapter.UnifiedNativeAdViewHolder;
import download.free4kwallpaper.homelockpage.util.Utils;

/**
 * A view that shows one AdMob unified native ad in the admob_native_unified layout, the same
 * layout the category list uses for its ads.
 */
public class TemplateView extends FrameLayout {

    private final UnifiedNativeAdView nativeAdView;
    private NativeTemplateStyle styles;

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nativeAdView = new UnifiedNativeAdViewHolder(
                LayoutInflater.from(context).inflate(R.layout.admob_native_unified, this, true)).getAdView();
    }

    public void setStyles(NativeTemplateStyle styles) {
        this.styles = styles;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        Utils.populateNativeAdView(nativeAd, nativeAdView);
    }
}
