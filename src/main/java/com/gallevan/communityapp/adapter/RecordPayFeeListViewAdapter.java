/*
 * Binds paid-fee records to ListView rows, one row per record. Each bind writes the record's
 * address, owner name, template id, total and pay time into the row's text views. A fixed status
 * text is written as well, with nothing read from the record for it.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.RecordPayfee;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

/**
 * 缴费记录
 */
public class RecordPayFeeListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * The caller's list, read on every getCount and getView call.
     */
    private List<RecordPayfee> recordPayfeeList;

    public RecordPayFeeListViewAdapter(Context mContext, List<RecordPayfee> recordPayfeeList) {
        inflater = LayoutInflater.from(mContext);
        this.recordPayfeeList = recordPayfeeList;
    }

    @Override
    public int getCount() {
        return recordPayfeeList.size();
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
        if(convertView==null){
            convertView = inflater.inflate(R.layout.item_lv_record_pay_fee,parent,false);
        }
        TextView tvAddress = ViewHolder.get(convertView, R.id.tv_address);
        TextView tvStatus = ViewHolder.get(convertView, R.id.tv_status);
        TextView tvOwnerName = ViewHolder.get(convertView, R.id.tv_owner_name);
        TextView tvPayItem = ViewHolder.get(convertView, R.id.tv_pay_item);
        TextView tvAmountOfMoney = ViewHolder.get(convertView, R.id.tv_amount_of_money);
        TextView tvPayMoney = ViewHolder.get(convertView, R.id.tv_pay_money);
        TextView tvDate = ViewHolder.get(convertView, R.id.tv_pay_date);
        RecordPayfee recordPayfee = recordPayfeeList.get(position);
        // The address is built from the community, building, unit and residence ids, in that
        // order, with no separator.
        String strAddress = recordPayfee.getCommunity_id()+recordPayfee.getBuilding_id()+
                recordPayfee.getUnit_id()+recordPayfee.getResidence_id();
        tvAddress.setText(strAddress);

        // The status label is a constant meaning "paid" and does not depend on any field of the
        // record.
        tvStatus.setText("已缴纳");

        tvOwnerName.setText(recordPayfee.getOwner_name());

        // The pay item view shows the template id exactly as stored.
        tvPayItem.setText(recordPayfee.getTemplate_id());

        // Both the amount view and the paid-money view receive getTotal, so the two always show
        // the same value.
        tvAmountOfMoney.setText(recordPayfee.getTotal());

        tvPayMoney.setText(recordPayfee.getTotal());

        // The pay time is shown exactly as returned, with no date formatting.
        tvDate.setText(recordPayfee.getPay_time());

        return convertView;
    }
}
