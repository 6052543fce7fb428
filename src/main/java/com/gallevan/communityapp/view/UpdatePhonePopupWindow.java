/*
 * Builds a full-width, focusable popup for phone-number actions. Its three buttons share one click
 * listener from the caller, who tells them apart by view id and decides when to dismiss. The
 * caller can also dim the host activity's window through backgroundAlpha while the popup is up.
 */
package com.gallevan.communityapp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gallevan.communityapp.R;

/**
 * 手机号操作弹窗（底部）：更换手机号、联系客服、取消，点击交给调用者处理
 */
public class UpdatePhonePopupWindow extends PopupWindow {

    private Activity activity;

    public UpdatePhonePopupWindow(Activity activity, View.OnClickListener itemsOnClick) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_update_phone, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        View view = getContentView();
        view.findViewById(R.id.btn_update).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_call).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
        // A background drawable, here fully transparent, combined with outside-touchable lets a
        // tap outside the popup dismiss it.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    /**
     * 设置所在窗口的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Window alpha runs from 0 (invisible) to 1 (opaque). The window keeps the value until it
        // is set again, so restoring 1f after the popup closes is left to the caller.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
