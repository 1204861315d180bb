/*
 * Feeds a RecyclerView from a mixed list in which each element is a Facebook native ad, an AdMob
 * unified native ad or a category record. getItemViewType picks a type from the element's runtime
 * class. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts
 * the element back to fill that holder. The list is held by reference and swapped whole by
 * updateData, and taps on a category image go to the listener given to setOnItemClickListener.
 */
package download.free4kwallpaper.homelockpage.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.XServerSDK;
import download.free4kwallpaper.homelockpage.model.CategoryInfo;
import download.free4kwallpaper.homelockpage.util.Utils;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These three codes link getItemViewType to the switch cases in onCreateViewHolder and
     * onBindViewHolder, so they must stay distinct.
     */
    private static final int MENU_ITEM_VIEW_TYPE = 0;

    private static final int UNIFIED_NATIVE_AD_VIEW_TYPE = 1;

    private static final int FB_NATIVE_AD_VIEW_TYPE = 2;

    /**
     * An element that is neither ad class is cast to CategoryInfo when bound, so any other object
     * throws ClassCastException there.
     */
    private List<Object> listData;
    private Context mContext;
    private OnItemClickListener mListener;

    public CategoryAdapter(Context context, List<Object> listData) {
        this.listData = listData;
        this.mContext = context;
    }

    /**
     * Keeps the passed list by reference and redraws every row; later edits to that list show only
     * after another notify call.
     */
    public void updateData(List<Object> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    class ItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.lnContent)
        LinearLayout lnContent;

        @BindView(R.id.ccCatNameTxt)
        TextView catNameTxt;

        @BindView(R.id.ccDescriptionTxt)
        TextView descriptionTxt;

        @BindView(R.id.ccCatImage)
        GifImageView catImage;

        public ItemHolder(View view) {
            super(view);
            // Fills the four annotated fields from the view; an id missing from cell_category
            // throws here.
            ButterKnife.bind(this, view);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("hahieuit","i:"+viewType);
        // The two ad types get their own layouts; type 0 and any unknown code leave the switch and
        // get a category cell.
        switch (viewType) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                // Inflate the Unified Native Ad Template.
                View unifiedNativeLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.admob_native_unified,
                        parent, false);
                return new UnifiedNativeAdViewHolder(unifiedNativeLayoutView);
            case FB_NATIVE_AD_VIEW_TYPE:
                View nativeAdLayoutView = LayoutInflater.from(
                        parent.getContext()).inflate(R.layout.fb_native_ad_unit,
                        parent, false);
                return new FBNativeAdViewHolder(nativeAdLayoutView);
            case MENU_ITEM_VIEW_TYPE:
            default:
                // Fall through.
        }

        View mainItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_category, parent, false);
        return new ItemHolder(mainItemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The list may have shrunk since the position was handed out
        if (listData.size() <= position) {
            return;
        }

        // The type is recomputed from the current element, and the casts below assume the holder
        // was created for the same type.
        int type = getItemViewType(position);

        switch (type) {
            case UNIFIED_NATIVE_AD_VIEW_TYPE:
                UnifiedNativeAd nativeAd = (UnifiedNativeAd) listData.get(position);
                Utils.populateNativeAdView(nativeAd, ((UnifiedNativeAdViewHolder) viewholder).getAdView());
                break;
            case FB_NATIVE_AD_VIEW_TYPE:
                com.facebook.ads.NativeAd facebookNativeAd = (com.facebook.ads.NativeAd) listData.get(position);
                // The AdChoices container is emptied first so that a recycled holder does not
                // stack one AdOptionsView per bind at index 0.
                FBNativeAdViewHolder holder = (FBNativeAdViewHolder) viewholder;

                // Facebook Native Ad Assets.
                holder.adChoicesContainer.removeAllViews();
                holder.tvAdTitle.setText(facebookNativeAd.getAdvertiserName());
                holder.tvAdBody.setText(facebookNativeAd.getAdBodyText());
                holder.tvAdSocialContext.setText(facebookNativeAd.getAdSocialContext());
                holder.tvAdSponsoredLabel.setText("Sponsored");
                holder.btnAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
                // shift for ads without a call to action.
                holder.btnAdCallToAction.setVisibility(
                        facebookNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE
                );
                // Adding the AdChoices icon and text.
                AdOptionsView adOptionsView = new AdOptionsView(mContext, facebookNativeAd, holder.nativeAdLayout);
                holder.adChoicesContainer.addView(adOptionsView, 0);

                // The Clickable View List for the Facebook SDK.
                List<View> clickableViewList = new ArrayList<>();
                // Only the icon, the media and the button respond to taps; the text views are not
                // in this list.
                clickableViewList.add(holder.ivAdIcon);
                clickableViewList.add(holder.mvAdMedia);
                clickableViewList.add(holder.btnAdCallToAction);

                // Register the ViewHolder for the Facebook SDK.
                facebookNativeAd.registerViewForInteraction(
                        holder.nativeAdLayout,
                        holder.mvAdMedia,
                        holder.ivAdIcon,
                        clickableViewList
                );
                break;
            case MENU_ITEM_VIEW_TYPE:
                // fall through
            default:
                // Reached for type 0, where the casts assume the element is a CategoryInfo and the
                // holder an ItemHolder.
                final ItemHolder itemHolder = (ItemHolder) viewholder;

                final CategoryInfo catInfo = (CategoryInfo) listData.get(position);

                String catImageUrl = Utils.getThumbnail(catInfo);
                // With an empty thumbnail no load starts, and a recycled holder is cleared of the
                // image it showed before.
                if (!catImageUrl.equals("")) {
                    // Spaces are escaped before loading, so "a b.jpg" is requested as "a%20b.jpg";
                    // other characters pass unchanged.
                    Glide.with(mContext).load(catImageUrl.replace(" ", "%20")).into(itemHolder.catImage);
                } else {
                    Glide.with(mContext).clear(itemHolder.catImage);
                }
                // Typefaces are read from static fields on XServerSDK at each bind.
                itemHolder.catNameTxt.setTypeface(XServerSDK.lemonMilk);
                itemHolder.descriptionTxt.setTypeface(XServerSDK.osRegular);
                // Title HTML is parsed in compact mode on API 24 and up, and with the older
                // one-argument call below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
                    itemHolder.catNameTxt.setText(Html.fromHtml(catInfo.getTitle(), Html.FROM_HTML_MODE_COMPACT));
                } else {
                    itemHolder.catNameTxt.setText(Html.fromHtml(catInfo.getTitle()));
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 24
                    // A null description becomes empty text, so a recycled holder does not keep
                    // the previous row's description.
                    if (catInfo.getDescription() != null) {
                        itemHolder.descriptionTxt.setText(Html.fromHtml(catInfo.getDescription(), Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        itemHolder.descriptionTxt.setText("");
                    }
                } else {
                    if (catInfo.getDescription() != null) {
                        itemHolder.descriptionTxt.setText(Html.fromHtml(catInfo.getDescription()));
                    } else {
                        itemHolder.descriptionTxt.setText("");
                    }
                }
                // The description is filled but then hidden on every bind, so only the title and
                // the image show.
                itemHolder.descriptionTxt.setVisibility(View.GONE);

                // Bottom gravity places the cell's title content at the bottom of lnContent.
                itemHolder.lnContent.setGravity(Gravity.BOTTOM);

                // The listener must be set before any cell is clicked. The click reports the
                // position at bind time, not the item's current adapter position.
                itemHolder.catImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mListener is read at click time, so a listener set after binding is
                        // still the one called.
                        mListener.onItemClick(v, catInfo, position);
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Ads and categories count alike, since all are elements of one list.
        return listData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The Facebook check runs first, and an element matching neither ad class counts as a
        // category; for example a CategoryInfo yields 0 and a UnifiedNativeAd yields 1.
        Object recyclerViewItem = listData.get(position);
        if (recyclerViewItem instanceof com.facebook.ads.NativeAd) {
            return FB_NATIVE_AD_VIEW_TYPE;
        }
        if (recyclerViewItem instanceof UnifiedNativeAd) {
            return UNIFIED_NATIVE_AD_VIEW_TYPE;
        }

        return MENU_ITEM_VIEW_TYPE;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, CategoryInfo catInfo, int position);
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    public void setOnItemClickListener(CategoryAdapter.OnItemClickListener listener) {
        this.mListener = listener;
    }
}
