/*
 * Feeds a ViewPager with full-bleed image slides, one page per Integer in listData, each inflated
 * from cell_slide_purchase.
 */
package download.free4kwallpaper.homelockpage;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

class PurchaseSlideAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<Integer> listData;

    public PurchaseSlideAdapter(Activity activity, ArrayList<Integer> listData) {
        this.activity = activity;
        this.listData = listData;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.cell_slide_purchase, container, false);

        ImageView catImage = view.findViewById(R.id.ccCatImage);

        // Each Integer is passed to Picasso's load(int) as a resource id. fit() and centerCrop()
        // scale the image to the measured ImageView, cropping any overflow.
        Picasso.get().load(listData.get(position)).fit().centerCrop().into(catImage);

        ViewPager vp = (ViewPager) container;
        vp.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // instantiateItem returns the page view itself as its key object, so identity comparison
        // is enough.
        return v == obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager vp = (ViewPager) container;
        View view = (View) object;
        // The page view is removed from the pager when it falls outside the retained range, and is
        // inflated again if it comes back.
        vp.removeView(view);
    }
}
