/*
 * Drop-down that lists community names from a List<Community> and dims the host activity window
 * while shown. The caller's item click listener receives list positions, and these match indexes
 * into the caller's List<Community> because names are added in order. Showing through
 * showAsDropDown(View) lowers the window alpha, and raising it again is left to the caller through
 * backgroundAlpha.
 */
package com.gallevan.communityapp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.Community;

import java.util.ArrayList;
import java.util.List;

/**
 * 小区/楼号/单元/房号选择下拉框，显示时背景变暗
 */
public class BuildingSelectPopupWindow extends PopupWindow {

    private Activity activity;
    private ListView lv_popup;

    public BuildingSelectPopupWindow(Activity activity, List<Community> list, AdapterView.OnItemClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_building_select, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        List<String> nameList = new ArrayList<>();
        // One name per Community in the same order, so position n in the ListView is list.get(n).
        for (Community community : list) {
            nameList.add(community.getName());
        }
        lv_popup = (ListView) getContentView().findViewById(R.id.lv_popup);
        lv_popup.setAdapter(new ArrayAdapter<>(activity, R.layout.popup_building_select_item, nameList));
        lv_popup.setOnItemClickListener(listener);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        // Only this one-argument overload dims the window; other show methods leave the alpha
        // unchanged.
        backgroundAlpha(0.7f);
    }

    /**
     * 设置所在窗口的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // The alpha applies to the whole activity window, while the popup is drawn in its own
        // window; 0.7f dims it and 1f restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
