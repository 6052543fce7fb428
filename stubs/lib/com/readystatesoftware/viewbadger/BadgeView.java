// Stand-in for the badge library com.readystatesoftware.viewbadger: a small rounded TextView shown at
// the top-right corner of a target view. The target is wrapped in a FrameLayout that takes its place
// (and its layout params) in the parent; the target keeps its id. Hidden until show().
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        int padH = (int) (5 * density);
        int padV = (int) (1 * density);
        setPadding(padH, padV, padH, padV);
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextSize(12);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (16 * density));
        setBadgeBackgroundColor(Color.parseColor("#CCFF0000"));
        setVisibility(GONE);
        attach(target);
    }

    private void attach(View target) {
        if (!(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        parent.removeViewAt(index);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, lp);
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /** 角标的底色（圆角） */
    public void setBadgeBackgroundColor(int color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackground(bg);
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}
