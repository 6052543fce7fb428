/*
 * Fills a list of community notices, one row per notice with its title, its publish time formatted
 * by TimeUtils, and an optional picture. The picture is loaded by URL through xUtils' image loader
 * from a fixed upload folder plus the notice's stored path. Rows without a picture path hide the
 * image view.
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
import com.gallevan.communityapp.model.CommunityNotice;
import com.gallevan.communityapp.util.TimeUtils;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

/**
 *  小区公告列表适配器
 */
public class CommunityNoticeListViewAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<CommunityNotice> communityNoticeList;

    /**
     * The given list is kept and read on every getCount and getView call.
     */
    public CommunityNoticeListViewAdapter(Context context, List<CommunityNotice> communityNoticeList) {
        this.context = context;
        this.communityNoticeList = communityNoticeList;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return communityNoticeList.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses a recycled row when one is given, so every field below is rewritten for the
        // current notice.
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_community_notice, viewGroup, false);
        }
        TextView tv_title = ViewHolder.get(view, R.id.tv_title);//公告标题
        ImageView iv_picture = ViewHolder.get(view, R.id.iv_picture);//公告配图
        TextView tv_time = ViewHolder.get(view, R.id.tv_time);//时间

        CommunityNotice communityNotice = communityNoticeList.get(position);
        tv_title.setText(communityNotice.getTitle());
        //格式化发布时间
        String time = TimeUtils.timeStamp2Date(communityNotice.getAdd_time(), "yyyy-MM-dd HH:mm");
        tv_time.setText(time);

        //显示标题配图
        String picPath = communityNotice.getPicture();
        // A notice without a picture (empty or absent path) shows none.
        if (picPath != null && picPath.length() > 0) {
            // Visibility is set in both branches because a recycled row may have been hidden for
            // an earlier notice without a picture.
            iv_picture.setVisibility(View.VISIBLE);
            // The image URL is a fixed upload folder followed by the stored relative path, and the
            // loader binds it to this row's view.
            x.image().bind(iv_picture, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + picPath);
        } else {
            iv_picture.setVisibility(View.GONE);
        }

        return view;
    }
}
