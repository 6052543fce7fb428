/*
 * EditText that shows a clear icon in the right compound drawable slot only while it is focused
 * and not empty. Lifting a tap inside that icon clears the text. mClearDrawable holds the icon
 * while the right slot switches between it and null. hasFocus mirrors the last focus callback, so
 * text changes made while unfocused leave the icon alone.
 */
package com.gallevan.communityapp.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容且获得焦点时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {

    private Drawable mClearDrawable;//右侧清除图标
    private boolean hasFocus;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 布局中设置了drawableRight则用它，否则用系统的清除图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
            // 20dp converted to pixels, for example 40x40 at density 2.0. Bounds are needed
            // because setCompoundDrawables does not size drawables itself.
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            mClearDrawable.setBounds(0, 0, size, size);
        } else {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // Starts hidden; focus and non-empty text bring the icon back.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Edits made while unfocused, such as setText from code, do not show the icon.
                if (hasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocus = focused;
        // Skips the update while mClearDrawable is still unset.
        if (mClearDrawable != null) {
            setClearIconVisible(focused && getText().length() > 0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A non-null right slot means the icon is currently shown, so a tap there never clears
        // while the icon is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // 点在清除图标上则清空内容
            int right = getWidth() - getPaddingRight();
            // The hit area is the icon's width, measured left from the right padding. With width
            // 300, padding 10 and a 40px icon, x between 250 and 290 clears the text.
            boolean touchable = event.getX() > right - mClearDrawable.getBounds().width() && event.getX() < right;
            if (touchable) {
                // Clearing fires onTextChanged with empty text, which hides the icon again while
                // focused.
                setText("");
            }
        }
        // Every touch still reaches the EditText, so focus and cursor handling work as usual.
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }
}
