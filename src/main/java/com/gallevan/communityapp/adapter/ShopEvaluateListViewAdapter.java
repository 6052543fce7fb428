/*
 * Binds shop reviews to ListView rows, each showing the reviewer's head image, a good or bad
 * verdict, the review text and a grid of the review's pictures. getView gathers the non-empty
 * picture paths into a list, builds a new inner grid adapter over it and sets that adapter on the
 * row's grid. Tapping a cell opens ImageShowerActivity with the full picture URL. The inner
 * adapter uses the outer inflater and the same uploads prefix, so each cell loads the same path
 * that the click handler passes on.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.ImageShowerActivity;
import com.gallevan.communityapp.model.ShopEvaluate;
import com.gallevan.communityapp.util.ViewHolder;
import com.gallevan.communityapp.view.CircleImageView;
import com.gallevan.communityapp.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

/**
 * 商店评价
 */
public class ShopEvaluateListViewAdapter extends BaseAdapter {

    /**
     * Kept so the grid click handler can build the Intent and start the image viewer.
     */
    private Context context;
    private LayoutInflater inflater;
    private List<ShopEvaluate> shopEvaluateList;

    public ShopEvaluateListViewAdapter(Context context, List<ShopEvaluate> shopEvaluateList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.shopEvaluateList = shopEvaluateList;
    }

    @Override
    public int getCount() {
        return shopEvaluateList.size();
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
            convertView = inflater.inflate(R.layout.item_lv_shop_evaluate, parent, false);
        }
        CircleImageView iv_head = ViewHolder.get(convertView, R.id.iv_head);
        TextView tv_title = ViewHolder.get(convertView, R.id.tv_title);
        TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
        MyGridView gv_picture = ViewHolder.get(convertView, R.id.gv_picture);
        ShopEvaluate shopEvaluate = shopEvaluateList.get(position);

        String pic_a = shopEvaluate.getPic_a();
        String pic_b = shopEvaluate.getPic_b();
        String pic_c = shopEvaluate.getPic_c();
        String pic_d = shopEvaluate.getPic_d();
        // Paths are added in a, b, c, d order, and null or empty ones are skipped. A review with
        // only pic_a and pic_c yields two cells, the second showing pic_c. The list is final so
        // the click handler can index it.
        final List<String> pictureList = new ArrayList<>();
        if(!TextUtils.isEmpty(pic_a)){
            pictureList.add(pic_a);
        }
        if(!TextUtils.isEmpty(pic_b)){
            pictureList.add(pic_b);
        }
        if(!TextUtils.isEmpty(pic_c)){
            pictureList.add(pic_c);
        }
        if(!TextUtils.isEmpty(pic_d)){
            pictureList.add(pic_d);
        }

        // The head path is appended to the uploads prefix and loaded into the circular head view.
        x.image().bind(iv_head, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + shopEvaluate.getHead());
        String state = shopEvaluate.getState();
        // Only state "1" counts as a good review ("好评!"); any other value, null included, shows
        // the bad-review text.
        if("1".equals(state)){
            tv_title.setText("好评!");
        }else{
            tv_title.setText("差评!");
        }
        tv_content.setText(shopEvaluate.getContent());

        // The list was just created, so it is not null here. A review without pictures clears the
        // grid, which a recycled row may still fill with another review's pictures.
        if(pictureList!=null && pictureList.size()>0){
            // A new grid adapter is made on each bind and tied to this review's own list, so cells
            // and click paths match the row shown.
            MyGridViewAdapter gridViewAdapter = new MyGridViewAdapter(pictureList);
            gv_picture.setAdapter(gridViewAdapter);
            gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    Intent intent = new Intent(context, ImageShowerActivity.class);
                    Bundle bundle = new Bundle();
                    // The viewer receives the full URL, prefix included, under the key "img_path".
                    bundle.putString("img_path","http://203.0.113.10/chang_zhi/all/Public/uploads/" + pictureList.get(position));
                    intent.putExtras(bundle);
                    context.startActivity(intent);
                }
            });
        } else {
            gv_picture.setAdapter(null);
        }

        return convertView;
    }

    /**
     * A non-static inner class, so it can reach the outer inflater; each instance serves the
     * pictures of a single review.
     */
    class MyGridViewAdapter extends BaseAdapter{

        private List<String> pictureList;
        public MyGridViewAdapter(List<String> pictureList) {
            this.pictureList = pictureList;
        }

        @Override
        public int getCount() {
            return pictureList.size();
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
            if(convertView == null){
                // Cells are inflated with the outer adapter's inflater and reused when the grid
                // passes one back.
                convertView = inflater.inflate(R.layout.item_gv_evaluate_picture,parent,false);
            }
            ImageView iv_pic = ViewHolder.get(convertView, R.id.iv_pic);
            // Each cell loads the path at its own index, the same index the click handler uses.
            x.image().bind(iv_pic, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + pictureList.get(position));
            return convertView;
        }
    }
}
