/*
 * Binds special-page entries to ListView rows, each showing a single image. getView loads the
 * image named by the entry's long title from the uploads prefix through the xUtils image loader,
 * with fade-in and rounded corners.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.SpecialPage;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class SpecialPageListViewAdapter extends BaseAdapter {

    /**
     * The caller's list, read on every getCount and getView call.
     */
    private List<SpecialPage> specialPageList;
    private LayoutInflater inflater;

    public SpecialPageListViewAdapter(Context context, List<SpecialPage> specialPageList) {
        this.specialPageList = specialPageList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return specialPageList.size();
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
            convertView = inflater.inflate(R.layout.item_lv_special_page, parent, false);
        }
        ImageView iv_special = ViewHolder.get(convertView, R.id.iv_special);
        SpecialPage specialPage = specialPageList.get(position);
        // A fresh options object is built on each bind; setRadius(10) rounds the image corners and
        // setFadeIn animates the image in once loaded.
        ImageOptions options = new ImageOptions.Builder()
                .setFadeIn(true)
                .setRadius(10)
                .build();
        // The long title field is used as the stored file path under the uploads prefix, and the
        // options above apply to this load.
        x.image().bind(iv_special, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + specialPage.getLong_title(),options);
        return convertView;
    }
}
