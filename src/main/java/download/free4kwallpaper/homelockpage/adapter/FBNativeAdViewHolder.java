/*
 * Holds the child views of one native-ad cell, each looked up by ID once in the constructor, so
 * binding an ad to a recycled cell needs no further lookups. The fields are package-private and
 * are read directly by classes in the adapter package.
 */
package download.free4kwallpaper.homelockpage.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;

import download.free4kwallpaper.homelockpage.R;

/**
 * The views of one fb_native_ad_unit cell, which CategoryAdapter fills with a Facebook native ad.
 */
public class FBNativeAdViewHolder extends RecyclerView.ViewHolder {

    NativeAdLayout nativeAdLayout;
    LinearLayout adChoicesContainer;
    MediaView ivAdIcon;
    MediaView mvAdMedia;
    TextView tvAdTitle;
    TextView tvAdBody;
    TextView tvAdSocialContext;
    TextView tvAdSponsoredLabel;
    Button btnAdCallToAction;

    /**
     * Package-private, so only the adapter package can create it. An ID missing from the inflated
     * layout leaves its field null.
     */
    FBNativeAdViewHolder(View view) {
        super(view);
        nativeAdLayout = view.findViewById(R.id.native_ad_layout);
        adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        ivAdIcon = view.findViewById(R.id.native_ad_icon);
        mvAdMedia = view.findViewById(R.id.native_ad_media);
        tvAdTitle = view.findViewById(R.id.native_ad_title);
        tvAdBody = view.findViewById(R.id.native_ad_body);
        tvAdSocialContext = view.findViewById(R.id.native_ad_social_context);
        tvAdSponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
        btnAdCallToAction = view.findViewById(R.id.native_ad_call_to_action);
    }
}
