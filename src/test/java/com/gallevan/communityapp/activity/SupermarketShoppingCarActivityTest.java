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

    private MainActivity main;

    /** The cart as opened from the tab: 红富士苹果 ×2 at 12.80 and 土鸡蛋 ×1 at 19.90. */
    private SupermarketShoppingCarActivity cart() {
        main = tab("13800000001");
        click(shop(main), R.id.iv_shopping_car);
        return next(main, SupermarketShoppingCarActivity.class);
    }

    private static View row(SupermarketShoppingCarActivity cart, int position) {
        return ((ListView) cart.findViewById(R.id.lv_goods)).getChildAt(position);
    }

    @Test
    public void theCartChangesQuantitiesAndChecksOutTheSelectedGoods() {
        SupermarketShoppingCarActivity cart = cart();
        assertEquals("¥ 45.50", text(cart, R.id.tv_total));

        click(row(cart, 1), R.id.iv_plus);
        assertEquals("¥ 65.40", text(cart, R.id.tv_total));
        assertEquals(2, StubServer.store().find("sup_carts", "goods_id", "17").i("number"));
        assertEquals("4", badge(shop(main)).getText().toString());
        click(row(cart, 0), R.id.cb_select);
        assertEquals("¥ 39.80", text(cart, R.id.tv_total));
        click(cart, R.id.tv_create_order);

        SupermarketCreateOrderActivity order = next(cart, SupermarketCreateOrderActivity.class);
        assertEquals("39.80", order.getIntent().getStringExtra("price"));
        assertEquals(1, ((ListView) order.findViewById(R.id.lv_goods)).getAdapter().getCount());
    }

    @Test
    public void selectingAllAgainCountsEveryGoodsInTheTotalThatCheckOutTakes() {
        SupermarketShoppingCarActivity cart = cart();

        click(row(cart, 1), R.id.cb_select);
        assertEquals("¥ 25.60", text(cart, R.id.tv_total));
        click(cart, R.id.cb_all);
        assertEquals("¥ 45.50", text(cart, R.id.tv_total));
        click(cart, R.id.tv_create_order);
        assertEquals("45.50", next(cart, SupermarketCreateOrderActivity.class).getIntent().getStringExtra("price"));
    }

    @Test
    public void theSelectedGoodsAreDeletedAndNothingSelectedIsRefused() {
        SupermarketShoppingCarActivity cart = cart();

        click(cart, R.id.iv_delete);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(StubServer.store().where("sup_carts", "userid", "1").isEmpty());
        assertEquals(View.INVISIBLE, cart.findViewById(R.id.lv_goods).getVisibility());
        assertEquals("¥ 0.00", text(cart, R.id.tv_total));
        click(cart, R.id.tv_create_order);
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
    }
}
