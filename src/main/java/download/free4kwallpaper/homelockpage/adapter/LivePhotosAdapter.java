/*
 * Supplies grid cells for a list of live wallpapers, each cell showing a thumbnail and sized to a
 * fraction of the screen. getView reuses a passed-in cell or inflates one, sizes it and loads the
 * thumbnail with Glide. It then sets a tap handler that opens LiveWallEditor with the whole list
 * and the tapped index.
 */
package download.free4kwallpaper.homelockpage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import download.free4kwallpaper.homelockpage.LiveWallEditor;
import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.model.LiveWallInfo;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class LivePhotosAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<LiveWallInfo> listData;
    private int numberOfColumns;

    /**
     * The context must be an Activity, since getView casts it to read the display size, and
     * numberOfColumns must be nonzero because both screen sides are divided by it.
     */
    public LivePhotosAdapter(Context context, ArrayList<LiveWallInfo> listData, int numberOfColumns) {
        this.context = context;
        this.listData = listData;
        this.numberOfColumns = numberOfColumns;
    }

    public void update(ArrayList<LiveWallInfo> data) {
        this.listData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning when update swaps the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.cell_wallpaper,null);
        }

        RelativeLayout cellBack = convertView.findViewById(R.id.cwCellLayout);
        GifImageView wallImage = convertView.findViewById(R.id.cwWallImage);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // Both sides are divided by the column count: on a 1080 by 1920 screen with 3 columns a
        // cell is 360 by 640 pixels.
        cellBack.getLayoutParams().width = w/numberOfColumns;
        cellBack.getLayoutParams().height = h/numberOfColumns;

        // Each bind starts a Glide load into the reused image view, which replaces any earlier
        // request on that view.
        Glide.with(context).load(listData.get(position).getThumbnail()).into(wallImage);

        wallImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent a = new Intent(context, LiveWallEditor.class);
                Bundle b = new Bundle();
                // The whole list goes into the extras along with the tapped index, under the keys
                // wallsArray and wallIndex.
                b.putSerializable("wallsArray",listData);
                b.putInt("wallIndex",position);
                a.putExtras(b);
                context.startActivity(a);
            }
        });

        return convertView;
    }
}
