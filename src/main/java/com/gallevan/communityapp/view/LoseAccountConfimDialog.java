/*
 * Fixed-text confirmation dialog. Cancel dismisses it; confirm dismisses it and then calls
 * ButtonClickListener.Confim on the listener from the constructor.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 卡挂失解绑确认框
 */
public class LoseAccountConfimDialog extends Dialog implements View.OnClickListener {

    private TextView tv_cancel;
    private TextView tv_confirm;
    private ButtonClickListener listener;

    public LoseAccountConfimDialog(Context context, ButtonClickListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.listener = listener;
        setContentView(R.layout.dialog_lose_account_confim);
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
                // The dialog closes before the callback, so anything the listener shows appears
                // without this dialog still open.
                dismiss();
                listener.Confim();
                break;
        }
    }

    /**
     * Only confirm notifies the listener; a null listener throws when confirm is tapped.
     */
    public interface ButtonClickListener {
        void Confim();
    }
}
