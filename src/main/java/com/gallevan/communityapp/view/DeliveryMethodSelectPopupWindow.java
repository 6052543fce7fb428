/*
 * Popup sized to its content that lists the given delivery method strings and passes item clicks
 * to the caller's listener. The click position is an index into methodList. It is created
 * focusable and outside-touchable, and it has no code that closes it after a choice, so that is up
 * to the listener.
 */
package com.gallevan.communityapp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallevan.communityapp.R;

import java.util.List;

/**
 * 配送方式选择下拉框
 */
public class DeliveryMethodSelectPopupWindow extends PopupWindow {

    private ListView lv_popup;

    public DeliveryMethodSelectPopupWindow(Context context, List<String> methodList, AdapterView.OnItemClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_delivery_method_select, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lv_popup = (ListView) getContentView().findViewById(R.id.lv_popup);
        lv_popup.setAdapter(new ArrayAdapter<>(context, R.layout.popup_delivery_method_select_item, methodList));
        lv_popup.setOnItemClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }
}
