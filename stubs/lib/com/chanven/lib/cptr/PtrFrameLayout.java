// Stand-in for the pull-to-refresh library com.chanven.lib.cptr: a FrameLayout around one content view.
// Pulling down while the content is at its top (and the PtrHandler agrees) past the header's height
// starts a refresh (PtrHandler.onRefreshBegin) until refreshComplete(); reaching the end of the content
// by scrolling, or pulling up at its end, calls OnLoadMoreListener.loadMore() while load-more is
// enabled and there is more (until loadMoreComplete).
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.chanven.lib.cptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;

public class PtrFrameLayout extends FrameLayout {

    /** 头部状态，交给 onStateChanged */
    protected static final int STATE_PULL = 1;
    protected static final int STATE_RELEASE = 2;
    protected static final int STATE_REFRESHING = 3;
    protected static final int STATE_COMPLETE = 4;

    private static final float RESISTANCE = 0.5f;
    private static final int ANIM_MS = 200;

    private View content;
    private View header;
    private final int headerHeight;
    private final int touchSlop;

    private PtrHandler ptrHandler;
    private boolean refreshing;
    private int offset;
    private ValueAnimator animator;

    private OnLoadMoreListener onLoadMoreListener;
    private boolean loadMoreEnable;
    private boolean hasMore = true;
    private boolean loadingMore;
    /** 列表上次的位置：只有往前滚到底才加载更多（内容不满一屏时靠上拉手势） */
    private int lastFirst;
    private int lastTop;

    private float downY;
    private float lastY;
    private boolean pulling;
    private boolean pullUpHandled;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The header height is fixed at 60dp whatever view is set, while the library takes it from
        // the header view's measured height.
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 子类放入头部 View（高度为 60dp，平时藏在上方） */
    protected void setHeaderView(View view) {
        if (header != null) {
            removeView(header);
        }
        header = view;
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight, Gravity.TOP));
        applyOffset();
    }

    /** 头部状态变化（STATE_*），子类据此更新头部文字 */
    protected void onStateChanged(int state) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != header) {
                content = getChildAt(i);
            }
        }
        if (content instanceof AbsListView) {
            ((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int first, int visible, int total) {
                    int top = view.getChildCount() > 0 ? view.getChildAt(0).getTop() : 0;
                    boolean forward = first > lastFirst || (first == lastFirst && top < lastTop);
                    lastFirst = first;
                    lastTop = top;
                    if (forward && total > 0 && first + visible >= total && !PtrDefaultHandler.canChildScrollDown(view)) {
                        tryLoadMore();
                    }
                }
            });
        } else if (content != null) {
            content.setOnScrollChangeListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY > oldScrollY && !v.canScrollVertically(1)) {
                        tryLoadMore();
                    }
                }
            });
        }
        applyOffset();
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        this.ptrHandler = ptrHandler;
    }

    /** 自动刷新：显示刷新中的头部并调用 onRefreshBegin */
    public void autoRefresh() {
        autoRefresh(false);
    }

    /** atOnce 为 true 时头部直接到位，不做动画 */
    public void autoRefresh(boolean atOnce) {
        if (!refreshing) {
            startRefresh(!atOnce);
        }
    }

    /** 刷新结束，收起头部 */
    public void refreshComplete() {
        if (refreshing) {
            refreshing = false;
            onStateChanged(STATE_COMPLETE);
        }
        moveTo(0, true);
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        // Enabling load-more here only sets a flag and adds no footer view, while the library puts
        // a footer under the list that shows its loading and no-more states.
        this.loadMoreEnable = loadMoreEnable;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** 一次加载更多结束；hasMore 为 false 时不再加载 */
    public void loadMoreComplete(boolean hasMore) {
        this.loadingMore = false;
        this.hasMore = hasMore;
    }

    private void tryLoadMore() {
        if (loadMoreEnable && hasMore && !loadingMore && !refreshing && onLoadMoreListener != null) {
            loadingMore = true;
            onLoadMoreListener.loadMore();
        }
    }

    private void startRefresh(boolean animate) {
        refreshing = true;
        onStateChanged(STATE_REFRESHING);
        moveTo(headerHeight, animate);
        if (ptrHandler != null) {
            ptrHandler.onRefreshBegin(this);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isEnabled() || content == null) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = false;
                pullUpHandled = false;
                super.dispatchTouchEvent(ev);
                return true; // 之后的 MOVE/UP 都要经过这里
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                float dy = y - lastY;
                lastY = y;
                if (!pulling) {
                    float total = y - downY;
                    if (total > touchSlop && !refreshing && ptrHandler != null
                            && ptrHandler.checkCanDoRefresh(this, content, header)) {
                        pulling = true;
                        cancelAnimation();
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    } else if (-total > touchSlop && !pullUpHandled) {
                        pullUpHandled = true;
                        if (!PtrDefaultHandler.canChildScrollDown(content)) {
                            tryLoadMore();
                        }
                    }
                }
                if (pulling) {
                    offset = Math.max(0, (int) (offset + dy * RESISTANCE));
                    applyOffset();
                    onStateChanged(offset >= headerHeight ? STATE_RELEASE : STATE_PULL);
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (offset >= headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefresh(true);
                    } else {
                        moveTo(0, true);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void moveTo(int target, boolean animate) {
        cancelAnimation();
        if (!animate || !isLaidOut() || offset == target) {
            offset = target;
            applyOffset();
            return;
        }
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIM_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Integer) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private void applyOffset() {
        if (content != null) {
            content.setTranslationY(offset);
        }
        if (header != null) {
            header.setTranslationY(offset - headerHeight);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnimation();
        super.onDetachedFromWindow();
    }
}
