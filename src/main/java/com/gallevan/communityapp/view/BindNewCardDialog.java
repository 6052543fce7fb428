/*
 * Confirmation dialog with a caller-supplied title and message. Cancel only dismisses it; confirm
 * dismisses it and then calls the OnBindNewCardListener passed to the constructor.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 绑定支付卡确认框
 */
public class BindNewCardDialog extends Dialog implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_message;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private OnBindNewCardListener listener;

    public BindNewCardDialog(Context context, String title, String message, OnBindNewCardListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.listener = listener;
        // setContentView must run before the findViewById calls below, or they return null.
        setContentView(R.layout.dialog_bind_new_card);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_title.setText(title);
        tv_message.setText(message);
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
                // Dismissing before the callback means the dialog is already gone when the
                // listener starts its work; a null listener would throw here.
                dismiss();
                listener.onConfirm();
                break;
        }
    }

    /**
     * Only the confirm button uses this callback; cancel sends no notification.
     */
    public interface OnBindNewCardListener {
        void onConfirm();
    }
}
