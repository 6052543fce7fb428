/*
 * Countdown that disables a TextView and shows the remaining whole seconds on every tick, then
 * restores its earlier text and enables it again when finished. The caller must call start() to
 * begin.
 */
package com.gallevan.communityapp.util;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码按钮倒计时
 */
public class TimeCountRegisterUtil extends CountDownTimer {

    private TextView btn;
    private CharSequence originalText;

    /**
     * @param millisInFuture    总时长（毫秒）
     * @param countDownInterval 间隔（毫秒）
     * @param btn               获取验证码按钮
     */
    public TimeCountRegisterUtil(Activity mActivity, long millisInFuture, long countDownInterval, TextView btn) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
        // Captured once here, so onFinish restores the label the view had at construction, not any
        // text set later.
        this.originalText = btn.getText();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setClickable(false);
        btn.setEnabled(false);
        // Integer division truncates, so a tick with 59400 ms left shows 59.
        btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        btn.setText(originalText);
        btn.setClickable(true);
        btn.setEnabled(true);
    }
}
