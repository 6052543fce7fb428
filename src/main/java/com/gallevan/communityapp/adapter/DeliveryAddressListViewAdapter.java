/*
 * Renders delivery addresses with name, phone and address, plus edit, delete and set-default
 * icons. Each icon hands the row position to OnDeliveryAddressTextListener, and the listener does
 * the actual edit, delete or default change. A row's state value decides whether its default icon
 * offers the set-default action. Every listener is attached again on each bind, so a recycled row
 * reports the position it shows now.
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
import com.gallevan.communityapp.listener.OnDeliveryAddressTextListener;
import com.gallevan.communityapp.model.DeliveryAddress;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

public class DeliveryAddressListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<DeliveryAddress> deliveryAddressList;
    private Context context;
    /**
     * Receives every icon action for this list. It is given once in the constructor, and the click
     * handlers call it without a null check.
     */
    private OnDeliveryAddressTextListener onDeliveryAddressTextListener;

    public DeliveryAddressListViewAdapter(Context context, List<DeliveryAddress> deliveryAddressList, OnDeliveryAddressTextListener onDeliveryAddressTextListener) {
        this.context = context;
        this.deliveryAddressList = deliveryAddressList;
        inflater = LayoutInflater.from(context);
        this.onDeliveryAddressTextListener = onDeliveryAddressTextListener;
    }

    @Override
    public int getCount() {
        return deliveryAddressList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, so callers must read the address from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so row ids cannot tell addresses apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_delivery_address, parent, false);
        }
        TextView tv_delivery_name = ViewHolder.get(convertView, R.id.tv_delivery_name);
        TextView tv_delivery_phone = ViewHolder.get(convertView, R.id.tv_delivery_phone);
        TextView tv_delivery_address = ViewHolder.get(convertView, R.id.tv_delivery_address);
        ImageView iv_edit = ViewHolder.get(convertView, R.id.iv_edit);
        ImageView iv_delete = ViewHolder.get(convertView, R.id.iv_delete);
        final ImageView iv_default_address = ViewHolder.get(convertView, R.id.iv_default_address);

        final DeliveryAddress deliveryAddress = deliveryAddressList.get(position);
        tv_delivery_name.setText(deliveryAddress.getUser_name());
        tv_delivery_phone.setText(deliveryAddress.getTelephone());
        tv_delivery_address.setText(deliveryAddress.getAddress());
        // Read once per bind and captured for the branch below. It is compared as the string "1",
        // so a null state falls into the else branch.
        final String state = deliveryAddress.getState();

        // Attached on every bind so the captured position matches the row this view shows now.
        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeliveryAddressTextListener.onEditAddress(position);
            }
        });

        // Reports only the position. Removing the item and refreshing the list happen in the
        // listener.
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeliveryAddressTextListener.onDeleteAddress(position);
            }
        });

        // State "1" shows the set-default icon and makes it clickable. Any other state shows the
        // default icon and removes the listener a recycled row may carry from another row.
        if ("1".equals(state)){
            iv_default_address.setImageResource(R.drawable.ic_address_set_default);
            iv_default_address.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDeliveryAddressTextListener.onSetDefaultAddress(position);
                }
            });
        }else {
            iv_default_address.setImageResource(R.drawable.ic_address_default);
            iv_default_address.setOnClickListener(null);
        }
        // The same view comes back whether it was inflated or recycled, now filled for this
        // position.
        return convertView;
    }
}
