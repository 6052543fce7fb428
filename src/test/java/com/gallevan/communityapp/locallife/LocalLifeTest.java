/*
 * Base class for the local-life tests. It keeps the current MainActivity in main and wraps taps,
 * clicks and drags so that each ends by letting the app's pending work finish, through settle() or
 * later(), before the caller asserts. localLifeTab() and shop() start a new MainActivity on every
 * call, so their callers log in first.
 */
package com.gallevan.communityapp.locallife;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;
import com.gallevan.communityapp.activity.MainActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the local-life tests share: the local-life tab opened from the start, and a few gestures. */
abstract class LocalLifeTest extends AppTest {

    /**
     * Replaced by every start(), so it always refers to the newest activity.
     */
    MainActivity main;

    void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /** The app started as a device starts it (start()), on its local-life tab, the position located. */
    View localLifeTab() {
        start();
        main.findViewById(R.id.iv_local_life).performClick();
        settle();
        // Each call takes one queued intent, so this empty loop drains them all; afterwards the
        // queue holds only what the test's own taps start.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened (the home page asks for the location permission)
        }
        return main.getSupportFragmentManager().findFragmentByTag("LocalLifeFragment").getView();
    }

    LocalLifeShopDetailActivity shop(int row) {
        return shop("13800000001", row);
    }

    /** The row-th nearby food shop's detail, opened from the tab by this user (password 123456). */
    LocalLifeShopDetailActivity shop(String phone, int row) {
        loginAs(phone, "123456");
        View tab = localLifeTab();
        tap((AdapterView<?>) ((ViewGroup) tab.findViewById(R.id.ll_content)).getChildAt(0).findViewById(R.id.lv_item_list), row);
        return next(main, LocalLifeShopDetailActivity.class);
    }

    /** Lets the app's timers of the next ms run, then its requests finish. */
    static void later(long ms) {
        // Advances the main looper's clock by ms, running the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    static void tap(AdapterView<?> list, int position) {
        // The clicked view is built fresh by the adapter (null convertView) and the position
        // doubles as the id, so a row can be tapped even when it isn't laid out on screen.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /** A finger drawn from fromY to toY over a view. */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 11; i++) {
            // Twelve events 10 ms apart: DOWN, ten MOVEs, then UP. For example, 340 to 20 gives y
            // 308 at the first MOVE and 20 from the tenth event on, UP included, because min(i,
            // 10) holds the last position.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 100, fromY + (toY - fromY) * Math.min(i, 10) / 10, 0));
        }
        // 600 ms lets whatever the gesture set off, such as a refresh or a page load, finish.
        later(600);
    }

    /** The shop names a list shows, top to bottom. */
    static List<String> shops(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Every row is built through getView, so rows that are off screen are included too.
            names.add(text(list.getAdapter().getView(i, null, list), R.id.tv_shop_name));
        }
        return names;
    }

    static String balance(String userid) {
        return StubServer.store().user(userid).str("balance");
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
