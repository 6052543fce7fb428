/*
 * Shows a phone number and, on the call button, dismisses itself and starts a phone intent for
 * that number. Cancel only dismisses. No listener is involved; the intent is built from the phone
 * string kept from the constructor.
 */
package com.gallevan.communityapp.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 拨打电话确认框：确认后拨打传入的号码
 */
public class CallConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView tv_phone;
    private TextView tv_cancel;
    private TextView tv_call;
    private String phone;

    public CallConfirmDialog(Context context, String phone) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        this.phone = phone;
        setContentView(R.layout.dialog_call_confirm);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_call = (TextView) findViewById(R.id.tv_call);
        tv_phone.setText(phone);
        tv_cancel.setOnClickListener(this);
        tv_call.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_call:
                dismiss();
                // 有拨打电话权限时直接拨出，否则打开拨号界面
                Intent intent;
                // The permission is checked at click time, because it can be granted or revoked
                // while the app is running.
                if (getContext().checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    // ACTION_CALL places the call at once and needs CALL_PHONE; ACTION_DIAL needs
                    // no permission and only opens the dialer with the number filled in.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                } else {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                }
                // For example, phone "12345" gives the URI "tel:12345".
                getContext().startActivity(intent);
                break;
        }
    }
}
