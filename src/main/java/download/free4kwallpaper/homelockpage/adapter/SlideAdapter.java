/*
 * Supplies ViewPager pages, one image per element of a list of URL sets. instantiateItem inflates
 * a fresh page, picks the first usable URL, loads it with Picasso cropped to the image view and
 * adds the page to the pager. It returns the view itself as the page key, which isViewFromObject
 * and destroyItem rely on. Taps on the image go to the listener given to setOnItemClickListener.
 */
package download.free4kwallpaper.homelockpage.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.model.Urls;

import java.util.ArrayList;

public class SlideAdapter extends PagerAdapter {

    /**
     * Read only when an image is tapped, so it must be set before the first tap.
     */
    private OnItemClickListener mListener;
    private Activity activity;
    private ArrayList<Urls> listData;

    public SlideAdapter(Activity activity, ArrayList<Urls> listData) {
        this.activity = activity;
        this.listData = listData;
    }

    public void updateData(ArrayList<Urls> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so pages of an earlier list do not stay.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // attachToRoot is false because the view is added to the pager by hand below; each page is
        // a new view, so no image from another page stays on it.
        View mainItemView = activity.getLayoutInflater().inflate(R.layout.cell_slide, container, false);

        final ImageView catImage = mainItemView.findViewById(R.id.ccCatImage);

        //Load image from url
        String catImageUrl = "";
        // The preference order here is regular, small, thumb, raw, full. Null and empty URLs
        // are both skipped.
        if (listData.get(position) != null) {
            if (listData.get(position).getRegular() != null && !listData.get(position).getRegular().equals("")) {
                catImageUrl = listData.get(position).getRegular();
            }
            else
            if (listData.get(position).getSmall() != null && !listData.get(position).getSmall().equals("")) {
                catImageUrl = listData.get(position).getSmall();
            }
            else
            if (listData.get(position).getThumb() != null && !listData.get(position).getThumb().equals("")) {
                catImageUrl = listData.get(position).getThumb();
            }
            else
            if (listData.get(position).getRaw() != null && !listData.get(position).getRaw().equals("")) {
                catImageUrl = listData.get(position).getRaw();
            }
            else
            if (listData.get(position).getFull() != null) {
                catImageUrl = listData.get(position).getFull();
            }
        }

        if(!catImageUrl.equals("")) {
            // fit and centerCrop scale the image to the view's measured size and crop the
            // overflow; spaces become %20 first.
            Picasso.get().load(catImageUrl.replace(" ", "%20")).fit().centerCrop().into(catImage);
        }

        catImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the whole list and the page's position, not a single element.
                mListener.onItemClick(v, listData, position);
            }
        });

        // The container must be a ViewPager, or this cast throws.
        ViewPager vp = (ViewPager) container;
        vp.addView(mainItemView);
        return mainItemView;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View)object);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ArrayList<Urls> wallsArray, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
