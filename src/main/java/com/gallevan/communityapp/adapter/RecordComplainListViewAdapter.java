/*
 * Binds complaint records to the rows of a ListView, one record per row, through the BaseAdapter
 * calls the list makes. Each getView call fills a row with the record's address, formatted date,
 * owner, type, telephone and content. It also shows up to four photos, loaded through the xUtils
 * image loader from the uploads base prefix plus each stored path. A recycled row is filled again
 * rather than rebuilt, so every view that depends on the record is set on each bind. The record
 * list is the caller's own reference, read again on every getCount and getView call.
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
import com.gallevan.communityapp.model.RecordComplain;
import com.gallevan.communityapp.util.TimeUtils;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class RecordComplainListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list, not a copy; its current size bounds the positions the ListView may
     * request.
     */
    private List<RecordComplain> recordComplainList;

    public RecordComplainListViewAdapter(Context mContext, List<RecordComplain> recordComplainList) {
        inflater = LayoutInflater.from(mContext);
        this.recordComplainList = recordComplainList;
    }

    @Override
    public int getCount() {
        return recordComplainList.size();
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
        // A recycled row is reused (its photo views are set again below); a new row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_record_complain, parent, false);
        }
        TextView tv_address = ViewHolder.get(convertView, R.id.tv_address);
        TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
        ImageView iv_pic_1 = ViewHolder.get(convertView, R.id.iv_pic_1);
        ImageView iv_pic_2 = ViewHolder.get(convertView, R.id.iv_pic_2);
        ImageView iv_pic_3 = ViewHolder.get(convertView, R.id.iv_pic_3);
        ImageView iv_pic_4 = ViewHolder.get(convertView, R.id.iv_pic_4);
        TextView tv_owner_name = ViewHolder.get(convertView, R.id.tv_owner_name);
        TextView tv_type = ViewHolder.get(convertView, R.id.tv_type);
        TextView tv_telephone = ViewHolder.get(convertView, R.id.tv_telephone);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        // The position comes from the ListView and must be below getCount; otherwise get throws
        // IndexOutOfBoundsException.
        RecordComplain recordComplain = recordComplainList.get(position);

        // The address is built from the community, building, unit and residence ids, in that
        // order, with no separator.
        String strAddress = recordComplain.getCommunity_id() + recordComplain.getBuilding_id() +
                recordComplain.getUnit_id() +recordComplain.getResidence_id();
        tv_address.setText(strAddress);

        // The stored add time goes through TimeUtils.timeStamp2Date with a month, day, hour and
        // minute pattern that carries the Chinese month and day markers.
        String date = TimeUtils.timeStamp2Date(recordComplain.getAdd_time(), "MM月dd日 HH:mm");
        tv_date.setText(date);

        String pathPic1 = recordComplain.getPic_a();
        String pathPic2 = recordComplain.getPic_b();
        String pathPic3 = recordComplain.getPic_c();
        String pathPic4 = recordComplain.getPic_d();

        //将pic1、pic2、pic3、pic4放进List里，在每个item里判断照片张数、
        //并根据照片张数显示照片
        List<String> pathPicList = new ArrayList<>();
        pathPicList.add(pathPic1);
        pathPicList.add(pathPic2);
        pathPicList.add(pathPic3);
        pathPicList.add(pathPic4);
        List<String> nullList = new ArrayList<>();
        nullList.add("");
        // Only entries equal to the empty string are dropped, so the remaining paths keep their
        // order but close up the gaps. For example, pic_a "a.jpg", pic_b "", pic_c "c.jpg" and
        // pic_d "" give ["a.jpg", "c.jpg"], size 2. Null entries are not equal to "" and stay in
        // the list.
        pathPicList.removeAll(nullList);
        ImageView[] ivPics = {iv_pic_1, iv_pic_2, iv_pic_3, iv_pic_4};
        for (int i = 0; i < ivPics.length; i++) {
            // The first size views are shown and the rest hidden: with size 2, iv_pic_1 and
            // iv_pic_2 are visible and iv_pic_3 and iv_pic_4 are gone. This runs on every bind, so
            // a recycled row that showed four photos drops the extra ones.
            ivPics[i].setVisibility(i < pathPicList.size() ? View.VISIBLE : View.GONE);
        }
        // Each case binds exactly as many views as there are remaining paths, in list order. With
        // the example above, iv_pic_1 loads a.jpg and iv_pic_2 loads c.jpg. A photo's slot is its
        // rank among the non-empty paths, not the field it came from. A size above four cannot
        // occur, since the list starts with four entries.
        switch (pathPicList.size()) {
            case 0:
                iv_pic_1.setVisibility(View.GONE);
                iv_pic_2.setVisibility(View.GONE);
                iv_pic_3.setVisibility(View.GONE);
                iv_pic_4.setVisibility(View.GONE);
                break;
            case 1:
                // xUtils bind starts loading the full URL into the view without blocking getView,
                // so the row returns before the photo arrives.
                x.image().bind(iv_pic_1, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(0));
                break;
            case 2:
                x.image().bind(iv_pic_1, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(0));
                x.image().bind(iv_pic_2, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(1));
                break;
            case 3:
                x.image().bind(iv_pic_1, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(0));
                x.image().bind(iv_pic_2, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(1));
                x.image().bind(iv_pic_3, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(2));
                break;
            case 4:
                x.image().bind(iv_pic_1, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(0));
                x.image().bind(iv_pic_2, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(1));
                x.image().bind(iv_pic_3, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(2));
                x.image().bind(iv_pic_4, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pathPicList.get(3));
                break;
        }

        tv_owner_name.setText(recordComplain.getName());
        tv_type.setText(recordComplain.getType());
        tv_telephone.setText(recordComplain.getTelephone());
        tv_content.setText(recordComplain.getContent());
        return convertView;
    }


}
