/*
 * Shows a fixed layout in a dialog with no buttons or listeners, so whoever shows it must also
 * dismiss it.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;

import com.gallevan.communityapp.R;

/**
 * 加入购物车成功提示框（由调用者定时关闭）
 */
public class AddCartSuccessDialog extends Dialog {

    public AddCartSuccessDialog(Context context) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_add_cart_success);
    }
}
