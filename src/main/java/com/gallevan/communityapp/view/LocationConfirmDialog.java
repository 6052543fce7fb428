/*
 * Two-button prompt whose text comes from its layout. Cancel dismisses it; confirm only calls the
 * OnCommonConfirmListener and leaves the dialog showing.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;

/**
 * 定位提示框：提示先选择所在小区，确定后由调用者跳转选择并关闭本框
 */
public class LocationConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView tv_cancel;
    private TextView tv_confirm;
    private OnCommonConfirmListener listener;

    public LocationConfirmDialog(Context context, OnCommonConfirmListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.listener = listener;
        setContentView(R.layout.dialog_location_confirm);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                // Unlike the other confirm dialogs, nothing is dismissed here. The listener must
                // close this dialog itself, or it stays open.
                listener.onConfirm();
                break;
        }
    }
}
