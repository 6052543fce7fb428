/*
 * Notice dialog whose only button dismisses it. No result is reported back, so any follow-up step
 * must rely on Dialog's own dismiss or cancel listeners.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 卡挂失解绑成功提示框
 */
public class LoseAccountSuccessConfimDialog extends Dialog {

    private TextView tv_confirm;

    public LoseAccountSuccessConfimDialog(Context context) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_lose_account_success_confim);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
