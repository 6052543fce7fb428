/*
 * Exercises the medicine cart against the stub server's med_cart table. The tests open it from the
 * storefront after login, change a quantity, toggle the select-all and row checkboxes, delete the
 * checked rows and check out. Totals are read as text from tv_total and must match each screen's
 * formatting: the cart shows two decimals, while the order screen and a zero total show one. After
 * the UI steps the server rows are checked directly. Stopping the server before the cart comes up
 * covers a cart that never loaded.
 */
package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** J38: the medicine cart — select, quantities, delete, check out. */
public class HealthCareShoppingCarActivityTest extends AppTest {

    static HealthCareShoppingCarActivity openCart() {
        loginAs("13800000001", "123456");
        HealthCareActivity store = HealthCareActivityTest.open(R.id.iv_home_page, R.id.tv_health_care);
        store.findViewById(R.id.iv_shopping_car).performClick();
        return next(store, HealthCareShoppingCarActivity.class);
    }

    static String total(android.app.Activity a) {
        return ((TextView) a.findViewById(R.id.tv_total)).getText().toString();
    }

    /**
     * getChildAt indexes rows that are currently laid out, not adapter positions, so this helper
     * only reaches rows that are on screen.
     */
    static View row(ListView lv, int i, int id) {
        return lv.getChildAt(i).findViewById(id);
    }

    @Test
    public void theCartChangesQuantitiesDeletesAndChecksOutTheChosenGoods() {
        HealthCareShoppingCarActivity cart = openCart();
        ListView lv = cart.findViewById(R.id.lv_goods);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("¥ 33.50", total(cart));

        // Adding one to row 1 raises the total by 8.50 (33.50 to 42.00) and writes number 2 for
        // goods_id 9 on the server.
        row(lv, 1, R.id.iv_plus).performClick();
        settle();
        assertEquals("¥ 42.00", total(cart));
        assertEquals("2", StubServer.store().find("med_cart", "goods_id", "9").s("number"));
        cart.findViewById(R.id.cb_all).performClick();
        // With nothing selected the total is zero, shown as "¥ 0.0" rather than in the two-decimal
        // form used when goods are chosen.
        assertEquals("¥ 0.0", total(cart));
        cart.findViewById(R.id.cb_all).performClick();
        settle();
        assertEquals("¥ 42.00", total(cart));

        // Unchecking row 0 leaves only row 1: 42.00 − 17.00 = 25.00, so row 0 is worth 25.00 and
        // row 1 is two units of 8.50.
        row(lv, 0, R.id.cb_select).performClick();
        settle();
        assertEquals("¥ 17.00", total(cart));
        // Delete removes only the checked row, so user 1 keeps one server row and the total
        // afterwards counts the remaining 25.00 row.
        cart.findViewById(R.id.iv_delete).performClick();
        settle();
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, StubServer.store().where("med_cart", "userid", "1").size());
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("¥ 25.00", total(cart));

        cart.findViewById(R.id.tv_create_order).performClick();
        HealthCareCreateOrderActivity create = next(cart, HealthCareCreateOrderActivity.class);
        // Checkout carries only the remaining row; the order screen shows its total with one
        // decimal.
        assertEquals("¥ 25.0", total(create));
        assertEquals(1, ((ListView) create.findViewById(R.id.lv_goods)).getAdapter().getCount());
    }

    @Test
    public void deletingEveryRowEmptiesTheCart() {
        HealthCareShoppingCarActivity cart = openCart();
        // Every row starts checked (the opening total 33.50 counts both), so a delete with no
        // prior clicks empties the whole cart.
        cart.findViewById(R.id.iv_delete).performClick();
        settle();
        assertEquals(0, StubServer.store().where("med_cart", "userid", "1").size());
        assertEquals(0, ((ListView) cart.findViewById(R.id.lv_goods)).getAdapter().getCount());
        cart.findViewById(R.id.tv_create_order).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkingOutACartThatDidNotLoadChoosesNothing() {
        loginAs("13800000001", "123456");
        HealthCareActivity store = HealthCareActivityTest.open(R.id.iv_home_page, R.id.tv_health_care);
        store.findViewById(R.id.iv_shopping_car).performClick();
        // The server is stopped after the tap but before next() brings the cart up, so its load
        // fails and checkout finds nothing to choose.
        StubServer.stop();
        HealthCareShoppingCarActivity cart = next(store, HealthCareShoppingCarActivity.class);
        cart.findViewById(R.id.tv_create_order).performClick();
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }
}
