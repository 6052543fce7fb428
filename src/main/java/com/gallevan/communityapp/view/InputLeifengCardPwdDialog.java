/*
 * Dialog with one password field. Confirm passes the entry to the listener and leaves the dialog
 * open; cancel dismisses it without any callback.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 输入6位支付密码的对话框，确定时把密码交给调用者（未输满6位时交空串），由调用者关闭
 */
public class InputLeifengCardPwdDialog extends Dialog implements View.OnClickListener {

    private EditText et_pwd;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private OnInputLeifengCardPwdListener listener;

    public InputLeifengCardPwdDialog(Context context, OnInputLeifengCardPwdListener listener) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.listener = listener;
        setContentView(R.layout.dialog_input_leifeng_card_pwd);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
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
                // There is no dismiss on this path, so the caller closes the dialog, for example
                // after checking the password.
                String pwd = et_pwd.getText().toString();
                // Only an entry of exactly 6 characters is passed on. "12345" or "1234567" both
                // arrive as "", so an empty string tells the listener the input was incomplete.
                listener.onConfirm(pwd.length() == 6 ? pwd : "");
                break;
        }
    }

    /**
     * Receives the 6-character password or "".
     */
    public interface OnInputLeifengCardPwdListener {
        void onConfirm(String content);
    }
}
