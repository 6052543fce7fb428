/*
 * Backs a RecyclerView of recommended entries, each shown as a single image loaded by URL.
 * onCreateViewHolder inflates a row and caches its image view in MyViewHolder. onBindViewHolder
 * loads the image and, when a listener has been registered, reports taps by layout position. The
 * list is held by reference, and getItemCount follows its size.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.SupermarketRecommended;

import java.util.List;

import org.xutils.x;

/**
 * Description: 超市推荐分类RecyclerView的Adapter
 */

public class SupermarketRecommendedRecyclerViewAdapter extends RecyclerView.Adapter<SupermarketRecommendedRecyclerViewAdapter.MyViewHolder> {
    private LayoutInflater inflater;
    private List<SupermarketRecommended> goodsList;

    /**
     * Register the listener before items are bound. onBindViewHolder checks it at bind time, so
     * holders bound earlier get no click handler until they are bound again.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private OnItemClickListener onItemClickListener;

    public SupermarketRecommendedRecyclerViewAdapter(Context context, List<SupermarketRecommended> goodsList) {
        this.inflater = LayoutInflater.from(context);
        this.goodsList = goodsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rv_supermarket_recommended, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The image path is built from getShort_title of the item at this position.
        x.image().bind(holder.iv_name, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + goodsList.get(position).getShort_title());
        if (onItemClickListener != null) {
            holder.iv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than captured at bind, so the
                    // reported index matches the holder's current layout position.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemClick(holder.iv_name, pos);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return goodsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_name;

        public MyViewHolder(View itemView) {
            super(itemView);
            iv_name = (ImageView) itemView.findViewById(R.id.iv_name);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int pos);
    }
}
