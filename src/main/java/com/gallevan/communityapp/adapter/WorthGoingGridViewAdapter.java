/*
 * Fills a grid of WorthGoing entries from the list passed to the constructor. Each cell shows a
 * picture loaded through xUtils, the name, the group text and the distance, and has no click
 * handling of its own. Cells are reused through convertView, and the list reference is kept, so
 * changes to it show after notifyDataSetChanged.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.WorthGoing;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class WorthGoingGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<WorthGoing> worthGoingList;


    public WorthGoingGridViewAdapter(Context context, List<WorthGoing> worthGoingList) {
        inflater = LayoutInflater.from(context);
        this.worthGoingList = worthGoingList;
    }

    @Override
    public int getCount() {
        // Size is read live from the shared list on every layout pass.
        return worthGoingList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // A cell is inflated only when no recycled one is offered. The GridView does the
            // attaching, hence false.
            convertView = inflater.inflate(R.layout.item_gv_worth_going, parent, false);
        }

        ImageView iv_picture = ViewHolder.get(convertView, R.id.iv_picture);
        TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
        TextView tv_info = ViewHolder.get(convertView, R.id.tv_info);
        TextView tv_distance = ViewHolder.get(convertView, R.id.tv_distance);


        WorthGoing worthGoing = worthGoingList.get(position);

        // Only the scale type is set here, so no loading or failure drawable is used, unlike the
        // goods grid.
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .build();

        x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + worthGoing.getPic_a(), options);
        tv_name.setText(worthGoing.getName());
        tv_distance.setText(worthGoing.getDistance());
        // tv_info shows the group field.
        tv_info.setText(worthGoing.getGroup());

        return convertView;
    }
}
