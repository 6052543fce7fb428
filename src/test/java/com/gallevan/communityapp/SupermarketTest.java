package com.gallevan.communityapp;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.gallevan.communityapp.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the supermarket tests (J25-J33): the tab as a user opens it, and the app's timers. */
public abstract class SupermarketTest extends AppTest {

    /** The supermarket tab of a freshly started app, logged in as 13800000001 (or not, for null). */
    protected static MainActivity tab(String phone) {
        if (phone != null) {
            loginAs(phone, "123456");
        }
        // the home page asks for the location first; a device that has granted it asks nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.iv_supermarket);
        return main;
    }

    /** Clicks a view of the screen and lets the app's requests finish. */
    protected static void click(Activity a, int id) {
        click(a.getWindow().getDecorView(), id);
    }

    protected static void click(View root, int id) {
        tap(root.findViewById(id));
    }

    protected static void tap(View v) {
        v.performClick();
        settle();
    }

    /** The supermarket tab's own views (the hidden home tab has views of the same ids). */
    protected static View shop(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("SupermarketFragment").getView();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The count badge the app puts on a cart icon. */
    protected static TextView badge(View root) {
        return (TextView) ((ViewGroup) root.findViewById(R.id.iv_shopping_car).getParent()).getChildAt(1);
    }

    /** A finger dragged over a view from one height to another (a pull or a scroll), then the app's delayed work. */
    protected static void drag(View v, int fromY, int toY) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, toY, 0));
        later(600);
    }

    /** A list scrolled to its end, where the app loads the next page. */
    protected static void toEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        later(600);
    }

    /** A list scrolled back to its top and pulled down, which refreshes it. */
    protected static void pullDown(View ptr, AbsListView list) {
        list.setSelection(0);
        later(50);
        drag(ptr, 50, 400);
    }

    /** Lets the main looper's delayed work of the next ms run (postDelayed), then settles. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Waits for the app's java.util.Timer work (real time), then settles. */
    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        settle();
    }
}
