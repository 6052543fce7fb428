/*
 * Offers an optional update in a dialog. Both text views route to one click handler, which closes
 * the dialog and then tells the caller whether the user chose to update now or later. The dialog
 * stays cancelable, so a back press closes it without calling either listener method.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 发现新版本提示框：立即更新 / 以后再说
 */
public class UpdateConfirmCancelDialog extends Dialog implements View.OnClickListener {

    private TextView tv_cancel;
    private TextView tv_confirm;
    private OnUpdateListener listener;

    public UpdateConfirmCancelDialog(Context context, String url, OnUpdateListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.listener = listener;
        setContentView(R.layout.dialog_update_confirm_cancel);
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
                listener.onCancel();
                break;
            case R.id.tv_confirm:
                // Dismissing before the callback lets the listener open another window or leave
                // the screen without this dialog still on top.
                dismiss();
                listener.onUpdate();
                break;
        }
    }

    public interface OnUpdateListener {
        void onUpdate();

        void onCancel();
    }
}
