/*
 * Walks the supermarket screens. tab logs in when given a phone, grants location, starts
 * MainActivity and selects the supermarket tab. cart, checkOut and order chain from there through
 * the cart to the confirm screen, each following the screen the previous click started. click and
 * tap settle after every click, later advances the looper clock for posted delays, and sleep waits
 * real time for timer threads. saved reads rows straight from the stub server's store.
 */
package com.gallevan.communityapp;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.activity.MainActivity;
import com.gallevan.communityapp.activity.SupermarketConfirmOrderActivity;
import com.gallevan.communityapp.activity.SupermarketCreateOrderActivity;
import com.gallevan.communityapp.activity.SupermarketShoppingCarActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.Row;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** The supermarket tests' way through the app (J25-J33). */
public abstract class SupermarketTest extends AppTest {

    /** The supermarket tab of the started app, logged in with this phone (null: not logged in). */
    protected static MainActivity tab(String phone) {
        if (phone != null) {
            // Logging in before the activity is built means it starts with the saved user.
            loginAs(phone, "123456");
        }
        // the home tab asks for the location first; this device has granted it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.iv_supermarket);
        return main;
    }

    /** The tab's views (the hidden home tab has some of the same ids). */
    protected static View shop(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("SupermarketFragment").getView();
    }

    /** The personal tab's views. */
    protected static View personal(MainActivity main) {
        // Clicking the tab first makes sure the personal fragment has been shown before it is
        // looked up by tag.
        click(main, R.id.iv_personal);
        return main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView();
    }

    protected static SupermarketShoppingCarActivity cart(String phone) {
        MainActivity main = tab(phone);
        click(shop(main), R.id.iv_shopping_car);
        return next(main, SupermarketShoppingCarActivity.class);
    }

    /** The order screen of the cart (13800000001's: 红富士苹果 2 × 12.80, 土鸡蛋 1 × 19.90; delivery 5.00). */
    protected static SupermarketCreateOrderActivity checkOut(SupermarketShoppingCarActivity cart) {
        click(cart, R.id.tv_create_order);
        return next(cart, SupermarketCreateOrderActivity.class);
    }

    /** 13800000001's cart ordered for pick-up (服务中心自提), to pay by this radio button: 50.50. */
    protected static SupermarketConfirmOrderActivity order(int payMethod) {
        SupermarketCreateOrderActivity order = checkOut(cart("13800000001"));
        click(order, R.id.tv_delivery_method);
        ListView methods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup);
        // Row 1 of the delivery popup is the pick-up choice. getChildAt needs that row laid out.
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        click(order, payMethod);
        click(order, R.id.tv_create_order);
        return next(order, SupermarketConfirmOrderActivity.class);
    }

    protected static Row saved(String table, String id) {
        return StubServer.store().byId(table, id);
    }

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

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String badge(View root) {
        // The badge is taken to be the second child of the cart icon's parent, and null means it
        // is not visible.
        View badge = ((ViewGroup) root.findViewById(R.id.iv_shopping_car).getParent()).getChildAt(1);
        return badge.getVisibility() == View.VISIBLE ? ((TextView) badge).getText().toString() : null;
    }

    /** A list scrolled to its end, where the next page loads. */
    protected static void toEnd(AbsListView list) {
        // Selecting the last row triggers the list's end-of-list loading. The 600 ms on the looper
        // clock lets that request start and settle.
        list.setSelection(list.getCount() - 1);
        later(600);
    }

    /** A list scrolled to its top and pulled down by a finger, which refreshes it. */
    protected static void pullDown(View ptr, AbsListView list) {
        list.setSelection(0);
        // The short wait lets the list lay out at its top before the gesture starts.
        later(50);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        // Sends ten moves, 40 px apart from y=90 to 450, after a down at y=50, then an up at 500
        // ms. That is a 400 px pull.
        for (int y = 90; y <= 450; y += 40) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 450, 0));
        later(600);
    }

    protected static void later(long ms) {
        // idleFor moves the looper's fake clock forward and runs delayed messages that fall due.
        // settle then waits for any requests they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** Waits for the app's java.util.Timer work (real time). */
    protected static void sleep(long ms) {
        try {
            // java.util.Timer runs on its own thread in real time, which the looper clock does not
            // move, so a real sleep is needed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        settle();
    }
}
