// Stand-in for the pull-to-refresh library com.chanven.lib.cptr: a PtrFrameLayout with a plain text
// header (pull / release / refreshing / done, and the last update time).
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.chanven.lib.cptr;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    private TextView tv_state;
    private TextView tv_last_update;

    public PtrClassicFrameLayout(Context context) {
        this(context, null);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The header built here is two text lines only, while the library's classic header also
        // shows a rotating arrow and a progress indicator beside the text.
        LinearLayout ll_header = new LinearLayout(context);
        ll_header.setOrientation(LinearLayout.VERTICAL);
        ll_header.setGravity(Gravity.CENTER);
        tv_state = new TextView(context);
        tv_state.setTextColor(Color.parseColor("#666666"));
        tv_state.setTextSize(14);
        tv_state.setText("下拉刷新");
        tv_last_update = new TextView(context);
        tv_last_update.setTextColor(Color.parseColor("#999999"));
        tv_last_update.setTextSize(11);
        tv_last_update.setVisibility(GONE);
        ll_header.addView(tv_state);
        ll_header.addView(tv_last_update);
        setHeaderView(ll_header);
    }

    @Override
    protected void onStateChanged(int state) {
        switch (state) {
            case STATE_PULL:
                tv_state.setText("下拉刷新");
                break;
            case STATE_RELEASE:
                tv_state.setText("松开刷新");
                break;
            case STATE_REFRESHING:
                tv_state.setText("正在刷新...");
                break;
            case STATE_COMPLETE:
                tv_state.setText("刷新完成");
                tv_last_update.setText("上次更新：" + new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date()));
                tv_last_update.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
}
