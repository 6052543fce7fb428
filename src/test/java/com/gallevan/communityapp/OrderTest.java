/*
 * Walks the order screens on top of the supermarket helpers. orders opens the orders screen from
 * the seeded user's personal tab. list switches tabs by clicking their titles and finds each tab's
 * list through the view pager's fragment tags. open, row and pay act on list rows and on the
 * confirm screen. Waits of 700 ms on the looper clock let each list's load start and answer before
 * anything is read.
 */
package com.gallevan.communityapp;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.activity.MainActivity;
import com.gallevan.communityapp.activity.OrderActivity;
import com.gallevan.communityapp.activity.OrderAllActivity;

import org.robolectric.shadows.ShadowDialog;

/**
 * The order screens' way through the app (J52-J56), on 13800000001's orders of the stub server's seed-order.json,
 * newest first: 100901 health care to pay, 1 to pay (coupon 3, 100 points, 24.60), 2 paid, 3 cash on delivery,
 * 100902 health care paid, 4 received (69.90), 5 evaluated, 6 refunded, 7 cancelled.
 */
public abstract class OrderTest extends SupermarketTest {

    /**
     * Entry i is the title of view-pager page i, which list relies on to build the fragment tag.
     */
    private static final int[] TABS = {R.id.tv_order_for_the_payment, R.id.tv_order_to_be_confirmed,
            R.id.tv_order_to_evaluate, R.id.tv_order_refund};

    /** The orders screen, from the personal tab of 13800000001. */
    protected static OrderActivity orders() {
        MainActivity main = tab("13800000001");
        click(personal(main), R.id.tv_order);
        OrderActivity orders = next(main, OrderActivity.class);
        later(700);
        return orders;
    }

    /** The list of tab i (0 to pay, 1 to confirm, 2 to evaluate, 3 refunds), chosen by its title. */
    protected static ListView list(OrderActivity orders, int i) {
        click(orders, TABS[i]);
        later(700);
        // android:switcher:<pager id>:<position> is the tag that FragmentPagerAdapter gives its
        // pages. A page that has not been created yet gives null here.
        return orders.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + i)
                .getView().findViewById(R.id.lv_order);
    }

    protected static OrderAllActivity all(OrderActivity orders) {
        click(orders, R.id.rl_all);
        OrderAllActivity all = next(orders, OrderAllActivity.class);
        later(700);
        return all;
    }

    /** The screen that a row of the list opens. */
    protected static <T extends Activity> T open(Activity from, ListView list, int row, Class<T> screen) {
        // getChildAt counts only rows currently laid out, so the row must be visible on screen.
        list.performItemClick(list.getChildAt(row), row, row);
        settle();
        return next(from, screen);
    }

    /** A row's text of this id. */
    protected static String row(ListView list, int row, int id) {
        // getView builds a fresh row from the adapter, so any position can be read, visible or
        // not.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The confirm screen's pay button, and the card's pay password when it asks for it. */
    protected static void pay(Activity confirm, String password) {
        click(confirm, R.id.tv_create_order);
        if (password != null) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_pwd)).setText(password);
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm));
        }
    }
}
