/*
 * Bottom share popup whose three share targets and cancel icon all report to one click listener
 * from the caller, which tells them apart by view id. Nothing here dismisses the popup, not even
 * the cancel icon, so the listener must call dismiss. backgroundAlpha dims or restores the host
 * activity window and is also left to the caller.
 */
package com.gallevan.communityapp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gallevan.communityapp.R;

/**
 * 分享弹窗（底部）：微信好友、朋友圈、QQ好友、取消，点击交给调用者处理
 */
public class SharePopupWindow extends PopupWindow {

    private Activity activity;

    public SharePopupWindow(Fragment fragment, View.OnClickListener itemsOnClick) {
        // The fragment must be attached, because its activity supplies both the inflater and the
        // window that backgroundAlpha later changes.
        super(LayoutInflater.from(fragment.getActivity()).inflate(R.layout.popup_share, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = fragment.getActivity();
        View view = getContentView();
        view.findViewById(R.id.tv_weixin_friends).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_circle_of_friends).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.tv_qq).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.iv_cancel).setOnClickListener(itemsOnClick);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    /**
     * 设置所在窗口的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }
}
