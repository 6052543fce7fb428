/*
 * Binds home-service records to ListView rows and lets the hosting screen react when a row's
 * completion icon is tapped. getView copies the record's community, time, user name, phone,
 * address and server id into text views. It then uses the record's state to choose the completion
 * icon and whether that icon is clickable. Taps are reported through onCompleteListener with the
 * row position; the adapter itself changes neither the list nor the record.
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
import com.gallevan.communityapp.model.RecordHomeService;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 * 到家服务的记录
 */
public class RecordHomeServiceListViewAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    /**
     * The caller's list, read on every getCount and getView, so its size bounds the positions that
     * can be bound.
     */
    private List<RecordHomeService> recordList;
    /**
     * Supplied by the caller and called directly from the click handlers, with no null check.
     */
    private onCompleteListener onCompleteListener;

    public RecordHomeServiceListViewAdapter(Context context,List<RecordHomeService> recordList,onCompleteListener onCompleteListener){
        this.recordList = recordList;
        this.onCompleteListener = onCompleteListener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return recordList.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        if(view==null){
            view = inflater.inflate(R.layout.item_lv_record_home_service,viewGroup,false);
        }
        TextView tvCommunity = ViewHolder.get(view, R.id.tv_community);
        TextView tvTime = ViewHolder.get(view, R.id.tv_time);
        TextView tvName = ViewHolder.get(view, R.id.tv_owner_name);
        TextView tvTelephone = ViewHolder.get(view, R.id.tv_telephone);
        TextView tvAddress = ViewHolder.get(view, R.id.tv_address);
        TextView tvAppliance = ViewHolder.get(view, R.id.tv_appliance);
        ImageView iv_complete = ViewHolder.get(view, R.id.iv_complete);

        // Every field of the row comes from this record and is passed to setText exactly as
        // returned, with no formatting.
        RecordHomeService record = recordList.get(position);
        tvCommunity.setText(record.getCommunity_id());
        tvTime.setText(record.getAdd_time());
        tvName.setText(record.getUser_name());
        tvTelephone.setText(record.getPhone());
        tvAddress.setText(record.getAddress());
        tvAppliance.setText(record.getServer_id());

        // The state must not be null, because a switch on a null String throws
        // NullPointerException. "1" and "2" show the record icon and attach the callback. "3" and
        // "4" show the ready icon and clear the listener a recycled row may still carry. Other values leave the icon unchanged.
        String status = record.getState();
        //是否已完成？
        switch (status){
            case "1":
                iv_complete.setImageResource(R.drawable.ic_complete_record);
                // The final position is captured when the row is bound. A recycled row gets a
                // fresh listener carrying its new position on its next bind, so the reported index
                // matches the record shown.
                iv_complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCompleteListener.onComplete(position);
                    }
                });
                break;
            case "2":
                iv_complete.setImageResource(R.drawable.ic_complete_record);
                iv_complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCompleteListener.onComplete(position);
                    }
                });
                break;
            case "3":
                iv_complete.setImageResource(R.drawable.ic_complete_ready);
                iv_complete.setOnClickListener(null);
                break;
            case "4":
                iv_complete.setImageResource(R.drawable.ic_complete_ready);
                iv_complete.setOnClickListener(null);
                break;
        }
        return view;
    }

    //确认完成的回调接口
    public interface onCompleteListener{
        /**
         * Receives the tapped row's position in the adapter's list, which the implementer can use
         * to index the same list it passed in.
         */
        void onComplete(int position);
    }
}
