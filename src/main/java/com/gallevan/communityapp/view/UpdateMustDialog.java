/*
 * Makes the user decide on an update. Back and outside taps cannot cancel the dialog, so its only
 * exits are the two text views. Their shared handler dismisses the dialog and then reports update
 * or cancel to the caller's listener.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 强制更新提示框：立即更新 / 退出，不可取消
 */
public class UpdateMustDialog extends Dialog implements View.OnClickListener {

    private TextView tv_cancel;
    private TextView tv_confirm;
    private OnUpdateListener listener;

    public UpdateMustDialog(Context context, String url, OnUpdateListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.listener = listener;
        setContentView(R.layout.dialog_update_must);
        // Without this, a back press would close the dialog with neither callback run, leaving the
        // caller's flow undecided.
        setCancelable(false);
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
