/*
 * Robolectric tests that drive the shopping cart through the helpers of SupermarketTest. Each test
 * starts from a user's cart and taps its rows or buttons, then reads the total in tv_total, the
 * cart rows kept by StubServer, and the price and goods list handed to the order screen. Every
 * assertion depends on the taps before it, so the steps have to stay in order.
 */
package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J30: the cart: select, change quantities, delete, check out. */
public class SupermarketShoppingCarActivityTest extends SupermarketTest {

    /**
     * getChildAt counts only the rows that are laid out, so position is among the rows on screen
     * and not an adapter index.
     */
    private static View row(SupermarketShoppingCarActivity cart, int position) {
        return ((ListView) cart.findViewById(R.id.lv_goods)).getChildAt(position);
    }

    @Test
    public void theCartChangesQuantitiesAndChecksOutTheSelectedGoods() {
        SupermarketShoppingCarActivity cart = cart("13800000001");
        // The cart opens with every goods selected, so the total covers all of them.
        assertEquals("¥ 45.50", text(cart, R.id.tv_total));
        click(row(cart, 1), R.id.iv_plus);
        // One tap on plus adds one unit of row 1: 65.40 - 45.50 = 19.90 for each unit of that
        // goods.
        assertEquals("¥ 65.40", text(cart, R.id.tv_total));
        // The new quantity is written to the server at once, in the sup_carts row with id 2.
        assertEquals("2", saved("sup_carts", "2").s("number"));
        click(row(cart, 0), R.id.cb_select);
        // Unselecting row 0 leaves the two units of row 1, 2 × 19.90 = 39.80, so row 0 alone was
        // 25.60.
        assertEquals("¥ 39.80", text(cart, R.id.tv_total));

        SupermarketCreateOrderActivity order = checkOut(cart);
        // The price extra is the total without the "¥ " prefix, and it covers only the selected
        // goods.
        assertEquals("39.80", order.getIntent().getStringExtra("price"));
        assertEquals(1, ((ListView) order.findViewById(R.id.lv_goods)).getCount());
    }

    @Test
    public void selectingAllAgainPutsEveryGoodsInTheTotalThatCheckOutTakes() {
        SupermarketShoppingCarActivity cart = cart("13800000001");
        click(row(cart, 1), R.id.cb_select);
        // Unselecting row 1 leaves row 0's 25.60, which agrees with the numbers of the first test.
        assertEquals("¥ 25.60", text(cart, R.id.tv_total));
        click(cart, R.id.cb_all);
        assertEquals("¥ 45.50", text(cart, R.id.tv_total));
        assertEquals("45.50", checkOut(cart).getIntent().getStringExtra("price"));
    }

    @Test
    public void thePersonalTabsCartDeletesTheSelectedGoodsAndAnEmptyCartChecksNothingOut() {
        MainActivity main = tab("13800000001");
        click(personal(main), R.id.ll_shopping_cart);
        SupermarketShoppingCarActivity cart = next(main, SupermarketShoppingCarActivity.class);
        // Every goods is selected on opening, so delete empties the whole cart of user 1.
        click(cart, R.id.iv_delete);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.store().where("sup_carts", "userid", "1").isEmpty());
        assertEquals("¥ 0.00", text(cart, R.id.tv_total));
        click(cart, R.id.tv_create_order);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCartThatDidNotLoadChecksNothingOut() {
        MainActivity main = tab("13800000001");
        // Stopping the server before the cart opens means its list never loads.
        StubServer.stop();
        click(shop(main), R.id.iv_shopping_car);
        SupermarketShoppingCarActivity cart = next(main, SupermarketShoppingCarActivity.class);
        click(cart, R.id.tv_create_order);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }
}
