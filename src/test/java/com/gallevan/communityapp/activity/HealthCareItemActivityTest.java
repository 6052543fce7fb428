/*
 * Drives the medicine storefront under Robolectric. The test logs in, opens the category grid from
 * the health-care screen and checks that it has twenty categories. It then opens the first
 * category and works its goods grid with simulated drags. waitFor and swipe are static helpers
 * that the search-result test also imports, so a change to their timing affects both tests. The
 * counts assume pages of four goods: a drag upward past the end loads the next page (4 to 8), and
 * a drag downward from the top refreshes back to the first page.
 */
package com.gallevan.communityapp.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;

import org.junit.Test;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J35: the 20 medicine categories and a category's goods, page by page. */
public class HealthCareItemActivityTest extends AppTest {

    /** Lets the screen's delayed refresh / load-more run, then its requests. */
    static void waitFor() {
        // Three rounds of 600 ms on the main looper, each followed by settle(), give a delayed
        // step and then any request it posts a chance to run and be answered.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            settle();
        }
    }

    /** A finger drawn over the view from y0 to y1. */
    static void swipe(View v, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Ten evenly spaced moves 10 ms apart. With y0=900 and y1=100 the points are 820, 740, …
        // 100, so the layout sees a steady drag rather than one jump.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 10, 0));
        }
        // UP comes at 120 ms, after the last move at 100 ms, and ends the gesture; waitFor then
        // lets whatever the release started complete.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y1, 0));
        waitFor();
    }

    @Test
    public void moreListsTheCategoriesAndACategoryPagesItsGoods() {
        loginAs("13800000001", "123456");
        HealthCareActivity store = HealthCareActivityTest.open(R.id.iv_home_page, R.id.tv_health_care);
        store.findViewById(R.id.iv_medicine_more).performClick();
        HealthCareMedicineTypeActivity types = next(store, HealthCareMedicineTypeActivity.class);
        GridView gv_type = types.findViewById(R.id.gv_type);
        assertEquals(20, gv_type.getAdapter().getCount());
        gv_type.performItemClick(null, 0, 0);
        HealthCareItemActivity item = next(types, HealthCareItemActivity.class);
        waitFor();

        GridView gv_goods = item.findViewById(R.id.gv_goods);
        View ptr = item.findViewById(R.id.ptr_frame_layout);
        assertEquals(4, gv_goods.getCount());
        // Dragging from 90% to 10% of the height pulls up past the end of the grid, which adds the
        // second page.
        swipe(ptr, ptr.getHeight() * 0.9f, ptr.getHeight() * 0.1f);
        assertEquals(8, gv_goods.getCount());
        // Scrolling back to row 0 puts the grid at its top, so the following downward drag from
        // y=10 acts as a pull-down rather than a scroll.
        gv_goods.setSelection(0);
        settle();
        swipe(ptr, 10, ptr.getHeight() * 0.9f);
        // The refresh replaces the list with page one only, so the count drops from 8 back to 4;
        // paging must then work again from there.
        assertEquals(4, gv_goods.getCount());
        swipe(ptr, ptr.getHeight() * 0.9f, ptr.getHeight() * 0.1f);
        assertEquals(8, gv_goods.getCount());
    }
}
