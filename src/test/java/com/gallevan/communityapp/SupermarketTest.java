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

    /** The cart, opened from the tab. */
    protected static SupermarketShoppingCarActivity cart(String phone) {
        MainActivity main = tab(phone);
        click(shop(main), R.id.iv_shopping_car);
        return next(main, SupermarketShoppingCarActivity.class);
    }

    /** The order screen of the whole cart (for 13800000001: 红富士苹果 ×2 and 土鸡蛋 ×1, 45.50 and 5.00 delivery). */
    protected static SupermarketCreateOrderActivity checkOut(SupermarketShoppingCarActivity cart) {
        click(cart, R.id.tv_create_order);
        return next(cart, SupermarketCreateOrderActivity.class);
    }

    /** Picks the second delivery method, 服务中心自提, from its drop-down. */
    protected static void pickUp(SupermarketCreateOrderActivity order) {
        click(order, R.id.tv_delivery_method);
        ListView methods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_popup);
        methods.performItemClick(methods.getChildAt(1), 1, 1);
    }

    /** The confirm screen of an order of 13800000001's cart, fetched at the centre, paid by the given radio button: 50.50. */
    protected static SupermarketConfirmOrderActivity order(int payMethod) {
        SupermarketCreateOrderActivity order = checkOut(cart("13800000001"));
        pickUp(order);
        click(order, payMethod);
        click(order, R.id.tv_create_order);
        return next(order, SupermarketConfirmOrderActivity.class);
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
