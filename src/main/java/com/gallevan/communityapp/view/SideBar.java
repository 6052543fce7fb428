/*
 * Vertical index of 27 labels, A to Z plus "#", drawn in equal slots from top to bottom. A touch
 * is mapped to a slot by its y position. Each time the slot changes, the listener gets that label
 * and the optional TextView shows it. Lifting or cancelling the touch clears the highlight and
 * hides the TextView. choose connects the two halves: dispatchTouchEvent sets it and invalidates,
 * and onDraw highlights that index.
 */
package com.gallevan.communityapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 右侧A-Z字母索引栏，触摸时回调当前字母，并在中间的TextView中显示
 */
public class SideBar extends View {

    /**
     * Shared by every SideBar. Drawing and hit-testing both use its length, so changing the array
     * changes both.
     */
    public static String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I",
            "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
            "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
    /**
     * -1 means no letter is under the finger.
     */
    private int choose = -1;//当前选中的字母
    private Paint paint = new Paint();
    private TextView mTextDialog;//显示当前字母的TextView

    public SideBar(Context context) {
        super(context);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextView(TextView mTextDialog) {
        this.mTextDialog = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        // Integer division: a height of 540 gives 20px slots, and any remainder is left unused at
        // the bottom.
        int singleHeight = getHeight() / letters.length;
        for (int i = 0; i < letters.length; i++) {
            paint.setAntiAlias(true);
            // 12sp converted to pixels, so the label size follows the user's font scale.
            paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            // The chosen index is drawn in a different colour and in fake bold.
            paint.setColor(i == choose ? Color.parseColor("#FF7A00") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float x = width / 2f - paint.measureText(letters[i]) / 2f;
            // The baseline sits at the bottom of slot i: with 20px slots, "A" is drawn at y=20 and
            // "#" at y=540.
            float y = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], x, y, paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The fraction of the height times 27, truncated: y=100 on a 540px bar gives 5, which is
        // "F". A y slightly above the top, such as -5, truncates to 0.
        int c = (int) (event.getY() / getHeight() * letters.length);//点击的字母序号
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            choose = -1;
            invalidate();
            if (mTextDialog != null) {
                mTextDialog.setVisibility(View.INVISIBLE);
            }
        } else if (choose != c && c >= 0 && c < letters.length) {
            if (onTouchingLetterChangedListener != null) {
                onTouchingLetterChangedListener.onTouchingLetterChanged(letters[c]);
            }
            if (mTextDialog != null) {
                mTextDialog.setText(letters[c]);
                mTextDialog.setVisibility(View.VISIBLE);
            }
            choose = c;
            invalidate();
        }
        // Returns true for every event, so the whole gesture stays with the bar.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
        this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }
}
