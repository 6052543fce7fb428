/*
 * Dialog showing a progress layout with one line of text. The text can be set at construction or
 * changed later through setContent, even while the dialog is shown.
 */
package com.gallevan.communityapp.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.gallevan.communityapp.R;

/**
 * 加载提示框：转圈进度条和提示文字
 */
public class CustomProgressDialog extends Dialog {

    private TextView tv_content;

    public CustomProgressDialog(Context context) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setContentView(R.layout.dialog_custom_progress);
        tv_content = (TextView) findViewById(R.id.tv_content);
    }

    public CustomProgressDialog(Context context, String content) {
        // Delegates first so that tv_content is looked up before setContent writes to it.
        this(context);
        setContent(content);
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }
}
