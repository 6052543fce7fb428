/*
 * Draws a toggle switch itself and flips its state on every finger-up. onTouchEvent turns the up
 * event into performClick, which inverts the flag, repaints and notifies the listener. setChecked
 * changes the state and repaints without notifying anyone, so programmatic changes never reach
 * OnChanged. The checked flag is the only state, and onDraw reads it to pick the track colour and
 * the thumb side.
 */
package com.gallevan.communityapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关控件，点击切换开/关状态并回调
 */
public class WiperSwitch extends View {

    private boolean checked;
    private OnChangedListener listener;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public WiperSwitch(Context context) {
        super(context);
        setClickable(true);
    }

    public WiperSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public WiperSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50×30 dp, so at density 2 it asks for 100×60 px. resolveSize lets an
        // exact parent size win and lets a smaller parent limit cap the request.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Half the height as the corner radius makes both track ends fully round, and it is also
        // the thumb's centre line.
        float radius = h / 2f;
        // 底色：开为橙色，关为灰色
        paint.setColor(checked ? Color.parseColor("#FF7A00") : Color.parseColor("#DDDDDD"));
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        // 滑块
        paint.setColor(Color.WHITE);
        // The thumb centre sits one radius in from an edge, so on a 100×60 view it is at x=30 when
        // off and x=70 when on. Its radius is 2 dp short of the track's, leaving a rim of track
        // colour.
        float cx = checked ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - 2 * getResources().getDisplayMetrics().density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Consuming the down event is what makes the view receive the matching up event.
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(this, checked);
        }
        return super.performClick();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    public interface OnChangedListener {
        void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
    }
}
