/*
 * Supplies grid cells for a list of wallpaper URL sets, each cell sized to a fraction of the
 * screen. getView reuses or inflates a cell, loads the first usable image URL of its element with
 * Glide, and sets a tap handler. That handler opens WallEditor with the whole list and the tapped
 * index.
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import download.free4kwallpaper.homelockpage.R;
import download.free4kwallpaper.homelockpage.WallEditor;
import download.free4kwallpaper.homelockpage.model.Urls;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PhotosAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Urls> listData;
    private int numberOfColumns;

    /**
     * The context must be an Activity, as getView casts it, and numberOfColumns must be nonzero
     * since both screen sides are divided by it.
     */
    public PhotosAdapter(Context context, ArrayList<Urls> listData, int numberOfColumns) {
        this.context = context;
        this.listData = listData;
        this.numberOfColumns = numberOfColumns;
    }

    /**
     * Swaps the list reference and redraws; ids from getItemId are positions, so they follow the
     * new list.
     */
    public void update(ArrayList<Urls> data) {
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.cell_wallpaper, null);
        }

        RelativeLayout cellBack = convertView.findViewById(R.id.cwCellLayout);
        Button likeButt = convertView.findViewById(R.id.cwLikeButt);
        TextView likesTxt = convertView.findViewById(R.id.cwLikesTxt);
        GifImageView wallImage = convertView.findViewById(R.id.cwWallImage);

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int w = metrics.widthPixels;
        int h = metrics.heightPixels;

        // With 1080 by 1920 pixels and 2 columns each cell is 540 by 960; integer division drops
        // any remainder, so 1080 over 7 gives 154.
        cellBack.getLayoutParams().width = w/numberOfColumns;
        cellBack.getLayoutParams().height = h/numberOfColumns;

        // URLs are tried in the order thumb, small, regular, raw, full, and the first one that is
        // neither null nor empty is loaded; for example, with thumb empty and small set, small is
        // used even when regular is also set.
        if (listData.get(position).getThumb() != null && !listData.get(position).getThumb().equals("")) {
            Glide.with(context).load(listData.get(position).getThumb()).into(wallImage);
        }
        else
        if (listData.get(position).getSmall() != null && !listData.get(position).getSmall().equals("")) {
            Glide.with(context).load(listData.get(position).getSmall()).into(wallImage);
        }
        else
        if (listData.get(position).getRegular() != null && !listData.get(position).getRegular().equals("")) {
            Glide.with(context).load(listData.get(position).getRegular()).into(wallImage);
        }
        else
        if (listData.get(position).getRaw() != null && !listData.get(position).getRaw().equals("")) {
            Glide.with(context).load(listData.get(position).getRaw()).into(wallImage);
        }
        else
        if (listData.get(position).getFull() != null && !listData.get(position).getFull().equals("")) {
            Glide.with(context).load(listData.get(position).getFull()).into(wallImage);
        }
        else {
            // If every URL is null or empty no load starts, and a reused convertView is cleared.
            Glide.with(context).clear(wallImage);
        }

        // A new listener is set on every bind and replaces the one from the cell's earlier
        // position, so a reused cell opens the index it now shows.
        wallImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent a = new Intent(context, WallEditor.class);
                Bundle b = new Bundle();
                // The full list and the index go under wallsArray and wallIndex, so the opened
                // screen receives every item and not only the tapped one.
                b.putSerializable("wallsArray",listData);
                b.putInt("wallIndex",position);
                a.putExtras(b);
                context.startActivity(a);
            }
        });

        return convertView;
    }
}
