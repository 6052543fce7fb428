/*
 * Shows appliance cleaning service records as ListView rows: community, time, owner name, phone,
 * address and service, plus a completion icon. Records in state "1" or "2" get a clickable icon.
 * Tapping it reports the row position to the onCompleteListener from the constructor, and the
 * caller then acts on its own list entry. Records in state "3" or "4" show a different icon with
 * no click handler. Rows are recycled through convertView.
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
import com.gallevan.communityapp.model.RecordApplianceCleaning;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 * 家电保养 -- 清洗 记录 列表适配器
 */
public class RecordApplianceCleaningListViewAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * This callback is supplied by the caller and invoked from the click handlers set in getView.
     * If it is null, a tap on an active icon throws NullPointerException.
     */
    private onCompleteListener onCompleteListener;
    //家电保养 -- 清洗 记录 列表
    private List<RecordApplianceCleaning> recordList;

    //-------------------------------------------------------------------------

    /**
     * 构造方法
     *
     * @param context            上下文
     * @param recordList         家电保养 -- 清洗 记录 列表
     * @param onCompleteListener 独立完成接口回调
     */
    public RecordApplianceCleaningListViewAdapter(Context context, List<RecordApplianceCleaning> recordList, onCompleteListener onCompleteListener) {
        this.context = context;
        this.recordList = recordList;
        // The record list is stored by reference, so the positions reported to the callback index
        // into the caller's own list.
        this.onCompleteListener = onCompleteListener;
        inflater = LayoutInflater.from(context);
    }

    //-------------------------------------------------------------------------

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

    //设置item的View条目
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has no recycled view to reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_record_appliance_cleaning, parent, false);
        }
        TextView tvCommunity = ViewHolder.get(convertView, R.id.tv_community);
        TextView tvTime = ViewHolder.get(convertView, R.id.tv_time);
        TextView tvName = ViewHolder.get(convertView, R.id.tv_owner_name);
        TextView tvTelephone = ViewHolder.get(convertView, R.id.tv_telephone);
        TextView tvAddress = ViewHolder.get(convertView, R.id.tv_address);
        TextView tvAppliance = ViewHolder.get(convertView, R.id.tv_appliance);
        // The reference is final so that the click handlers set below can use it.
        final ImageView iv_complete = ViewHolder.get(convertView, R.id.iv_complete);// 完成状态

        //--------------------------------------------------

        //获取记录项
        RecordApplianceCleaning record = recordList.get(position);

        // The community and service fields show the raw community_id and server_id values as text,
        // without mapping them to names.
        tvCommunity.setText(record.getCommunity_id());
        tvTime.setText(record.getAdd_time());
        tvName.setText(record.getUser_name());
        tvTelephone.setText(record.getPhone());
        tvAddress.setText(record.getAddress());
        tvAppliance.setText(record.getServer_id());

        //状态
        String state = record.getState();

        // The switch needs a non-null state, because switching on a null String throws
        // NullPointerException.
        switch (state) {
            case "1":
            case "2":
                // States "1" and "2" share this branch: they show the record icon and make the
                // icon tappable. position is final so that the anonymous listener can capture it;
                // a tap on row 3 calls onComplete(3).
                iv_complete.setImageResource(R.drawable.ic_complete_record);
                //设置点击事件来作为独立完成的控制
                iv_complete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //回调接口
                        onCompleteListener.onComplete(position);
                    }
                });
                // Each bind installs a new listener, which replaces the one a recycled row
                // carried, so a tap always reports this row's position.
                break;
            case "3":
            case "4":
                // States "3" and "4" show the ready icon instead.
                iv_complete.setImageResource(R.drawable.ic_complete_ready);
                // 复用的条目可能还带着之前的点击事件
                iv_complete.setOnClickListener(null);
                break;
        }
        // The row now shows the record at position, with its icon and click behaviour chosen by
        // state.
        return convertView;
    }

    //-------------------------------------------------------------------------

    /**
     * 独立完成接口回调
     */
    public interface onCompleteListener {
        /**
         * 点击独立完成控制
         *
         * @param position 点击独立完成的位置
         */
        public void onComplete(int position);
    }
}
