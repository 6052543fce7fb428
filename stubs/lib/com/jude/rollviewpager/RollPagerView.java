// Stand-in for the carousel library com.jude.rollviewpager: a view holding a ViewPager whose pages
// advance by themselves every setPlayDelay ms (looping with a LoopPagerAdapter); a tap on a page
// calls the OnItemClickListener with the item's real index.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.lang.reflect.Field;

public class RollPagerView extends FrameLayout {

    private final ViewPager viewPager;
    private final GestureDetector gestureDetector;
    private OnItemClickListener onItemClickListener;
    private int playDelay;
    private boolean paused;
    private boolean touching;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                int item = viewPager.getCurrentItem() + 1;
                viewPager.setCurrentItem(item < adapter.getCount() ? item : 0, true);
            }
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RollPagerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager(context);
        // Only the ViewPager is added, so this stub draws no page indicator, while RollPagerView
        // shows a dot hint view over its pages by default.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return performClick();
            }
        });
    }

    /** 自动翻页的间隔（毫秒），0 表示不自动翻页 */
    public void setPlayDelay(int playDelay) {
        this.playDelay = playDelay;
        schedule();
    }

    /** 翻一页的动画时间（毫秒） */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t + 1.0f; // 先快后慢
                }
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // 取不到就用 ViewPager 自己的时长
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        if (adapter instanceof LoopPagerAdapter) {
            viewPager.setCurrentItem(((LoopPagerAdapter) adapter).getStartPosition(), false);
        }
        paused = false;
        schedule();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** 停止自动翻页 */
    public void pause() {
        paused = true;
        removeCallbacks(next);
    }

    /** 点击当前页：回调 OnItemClickListener（真实下标） */
    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        PagerAdapter adapter = viewPager.getAdapter();
        if (onItemClickListener != null && adapter != null && adapter.getCount() > 0) {
            int position = viewPager.getCurrentItem();
            if (adapter instanceof LoopPagerAdapter) {
                position = ((LoopPagerAdapter) adapter).toRealPosition(position);
            }
            onItemClickListener.onItemClick(position);
            handled = true;
        }
        return handled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                removeCallbacks(next);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                schedule();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void schedule() {
        removeCallbacks(next);
        if (!paused && !touching && playDelay > 0 && isAttachedToWindow() && viewPager.getAdapter() != null) {
            postDelayed(next, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
