/*
 * Checks the shop tab's carousel and its recommended strip: each click opens a topic screen,
 * either an introduction list or a goods grid, and the item counts show what that screen loaded.
 * The carousel is clicked twice with a 5.5 second wait in between, so the second click lands on
 * the next banner. Last, the add-to-cart button in a goods topic writes a cart row to the stub
 * store.
 */
package com.gallevan.communityapp.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** J29: the topics of the carousel and the recommended strip: pictures, or goods for the cart. */
public class SupermarketBannerGoodsActivityTest extends SupermarketTest {

    private static int count(android.app.Activity a, int list) {
        // AbsListView covers both the ListView and the GridView that are counted here.
        return ((AbsListView) a.findViewById(list)).getCount();
    }

    @Test
    public void theTopicsShowTheirPicturesOrTheirGoodsWhichGoIntoTheCart() {
        MainActivity main = tab("13800000001");
        View shop = shop(main);
        RecyclerView strip = shop.findViewById(R.id.rv_recommended);
        click(shop, R.id.roll_pager_view);
        assertEquals(2, count(next(main, SupermarketBannerIntroduceActivity.class), R.id.lv_special));
        later(5500); // the carousel turns to its second banner
        click(shop, R.id.roll_pager_view);
        assertEquals(4, count(next(main, SupermarketBannerGoodsActivity.class), R.id.gv_goods));
        // The strip's children 0 and 1 are its first two topics: here an introduction, then goods.
        click(strip.getChildAt(0), R.id.iv_name);
        assertEquals(2, count(next(main, SupermarketRecommendedIntroduceActivity.class), R.id.lv_special));

        click(strip.getChildAt(1), R.id.iv_name);
        SupermarketRecommendedGoodsActivity topic = next(main, SupermarketRecommendedGoodsActivity.class);
        click(((AbsListView) topic.findViewById(R.id.gv_goods)).getChildAt(1), R.id.iv_add_to_cart); // 矿泉水
        // Goods 18 is in the cart with number 1 after a single click.
        assertEquals("1", StubServer.store().find("sup_carts", "goods_id", "18").s("number"));
    }
}
