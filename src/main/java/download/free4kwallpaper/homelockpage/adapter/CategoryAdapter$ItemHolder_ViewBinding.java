/*
 * Looks up the four views of a category cell by id and stores them in the holder's fields, then
 * sets those fields back to null on unbind. Construction must come before unbind, and unbind can
 * run only once per binding object.
 */
package download.free4kwallpaper.homelockpage.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import download.free4kwallpaper.homelockpage.R;

import pl.droidsonroids.gif.GifImageView;

public class CategoryAdapter$ItemHolder_ViewBinding implements Unbinder {
    private CategoryAdapter.ItemHolder target;

    public CategoryAdapter$ItemHolder_ViewBinding(CategoryAdapter.ItemHolder target, View source) {
        this.target = target;

        // Each lookup throws at once, naming the field, if the id is missing from the layout or
        // the view found has another type.
        target.catNameTxt = Utils.findRequiredViewAsType(source, R.id.ccCatNameTxt, "field 'catNameTxt'", TextView.class);
        target.descriptionTxt = Utils.findRequiredViewAsType(source, R.id.ccDescriptionTxt, "field 'descriptionTxt'", TextView.class);
        target.catImage = Utils.findRequiredViewAsType(source, R.id.ccCatImage, "field 'catImage'", GifImageView.class);
        target.lnContent = Utils.findRequiredViewAsType(source, R.id.lnContent, "field 'lnContent'", LinearLayout.class);
    }

    @Override
    public void unbind() {
        CategoryAdapter.ItemHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.catNameTxt = null;
        target.descriptionTxt = null;
        target.catImage = null;
        target.lnContent = null;
    }
}
