/*
 * Shows a short toast with a custom layout centred on the screen. Each call inflates a new view
 * and creates a new Toast, so nothing is shared between calls.
 */
package com.gallevan.communityapp.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevan.communityapp.R;

/**
 * 支付结果提示（屏幕中间显示）
 */
public class PayResultToast {

    public static void showToast(Context context, String content) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_pay_result, null);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(content);
        Toast toast = new Toast(context);
        toast.setView(view);
        // Offsets of 0 keep the toast exactly centred; the content string is shown as given.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }
}
