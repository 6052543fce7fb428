/*
 * Drop-down of Sort entries, each drawn as a TextView with the entry's drawable to the left of its
 * name. Item clicks go to the caller's listener with the position as an index into sortList.
 */
package com.gallevan.communityapp.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.Sort;

import java.util.List;

/**
 * 商家排序方式选择下拉框（图标+名称）
 */
public class ShopSortPopupWindow extends PopupWindow {

    private ListView lv_popup;

    public ShopSortPopupWindow(Context context, List<Sort> sortList, AdapterView.OnItemClickListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_shop_sort, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        lv_popup = (ListView) getContentView().findViewById(R.id.lv_popup);
        lv_popup.setAdapter(new ArrayAdapter<Sort>(context, R.layout.popup_shop_sort_item, sortList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ArrayAdapter inflates or recycles the row and fills it from toString. The item
                // layout's root must be a TextView for this cast, and the text is then replaced
                // with getName.
                TextView tv_name = (TextView) super.getView(position, convertView, parent);
                Sort sort = getItem(position);
                tv_name.setText(sort.getName());
                // All four drawables are set every time, so a recycled row never keeps another
                // entry's icon; a null drawable simply leaves no icon.
                tv_name.setCompoundDrawablesWithIntrinsicBounds(sort.getDrawable(), null, null, null);
                return tv_name;
            }
        });
        lv_popup.setOnItemClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }
}
