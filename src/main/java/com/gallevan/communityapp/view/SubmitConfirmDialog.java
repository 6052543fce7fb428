/*
 * Shows a dialog that the user can leave only through its confirm text. That tap calls the
 * caller's listener, and the dialog never dismisses itself, so the listener must close it.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;

/**
 * 预约提交成功提示框，确定后由调用者关闭本框并退出页面
 */
public class SubmitConfirmDialog extends Dialog {

    private TextView tv_confirm;

    public SubmitConfirmDialog(Context context, final OnCommonConfirmListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_submit_confirm);
        // The back key and outside taps do nothing, so confirm is the only way out.
        setCancelable(false);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
    }
}
