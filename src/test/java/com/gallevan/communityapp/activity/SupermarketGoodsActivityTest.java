/*
 * Opens the first hot-selling goods from the shop tab and checks its detail, its two reviews, and
 * adding it to the cart with a quantity set by the plus button. After the add, the cart row for
 * goods 1 is read from the stub store. The second test changes the goods' status in the store
 * after the screen has loaded, to check that the add is then refused.
 */
package com.gallevan.communityapp.activity;

import android.widget.GridView;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;
import com.gallevan.communityapp.view.AddCartSuccessDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J28: a goods' detail with its reviews; into the cart with a quantity. */
public class SupermarketGoodsActivityTest extends SupermarketTest {

    private SupermarketGoodsActivity open() {
        MainActivity main = tab("13800000001");
        GridView hot = shop(main).findViewById(R.id.gv_hot_sell_goods);
        hot.performItemClick(hot.getChildAt(0), 0, 0);
        return next(main, SupermarketGoodsActivity.class);
    }

    @Test
    public void theDetailShowsTheGoodsAndItsReviewsAndPutsTheChosenQuantityIntoTheCart() {
        SupermarketGoodsActivity goods = open();
        assertEquals("红富士苹果 ¥12.80", text(goods, R.id.tv_goods_name) + " " + text(goods, R.id.tv_price));
        assertEquals(2, ((ListView) goods.findViewById(R.id.lv_evaluation)).getCount());
        click(goods, R.id.iv_plus);
        click(goods, R.id.iv_plus);
        // Two plus clicks make 3 at 12.80, which gives 38.40.
        assertEquals("38.40", text(goods, R.id.tv_total));
        click(goods, R.id.tv_add_to_cart);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AddCartSuccessDialog);
        // The cart row held 2 before; adding 3 gives 5.
        assertEquals("5", saved("sup_carts", "1").s("number"));
        sleep(1100);
        // The badge is read after 1100 ms, once the success dialog's wait has passed.
        assertEquals("6", badge(goods.getWindow().getDecorView()));
    }

    @Test
    public void goodsSoldOutInTheMeantimeAreRefused() {
        SupermarketGoodsActivity goods = open();
        // Status 2 is set after the screen has loaded, so only the add request sees it.
        saved("sup_goods", "1").put("status", "2");
        click(goods, R.id.tv_add_to_cart);
        assertEquals("商品已售罄：红富士苹果", ShadowToast.getTextOfLatestToast());
        // The cart row keeps its earlier 2.
        assertEquals("2", saved("sup_carts", "1").s("number"));
    }
}
