/*
 * Two-button prompt with layout-defined text. Cancel only dismisses it; confirm dismisses it and
 * then calls onRightNow on the listener given to the constructor.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 未设置支付密码提示框：立即设置 / 取消
 */
public class PayPwdSettingNoticeDialog extends Dialog implements View.OnClickListener {

    private TextView tv_cancel;
    private TextView tv_confirm;
    private OnButtonClickListener listener;

    public PayPwdSettingNoticeDialog(Context context, OnButtonClickListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.listener = listener;
        setContentView(R.layout.dialog_pay_pwd_setting_notice);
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
                // Dismissing first means the dialog is closed before onRightNow runs; a null
                // listener would throw here.
                dismiss();
                listener.onRightNow();
                break;
        }
    }

    /**
     * Notifies only the confirm button; cancel reports nothing.
     */
    public interface OnButtonClickListener {
        void onRightNow();
    }
}
