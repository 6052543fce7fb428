package com.gallevan.communityapp.activity;

import android.widget.GridView;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;
import com.gallevan.communityapp.view.AddCartSuccessDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J28: a goods' detail with its reviews; into the cart with a quantity. */
public class SupermarketGoodsActivityTest extends SupermarketTest {

    private SupermarketGoodsActivity open(int hotPosition) {
        MainActivity main = tab("13800000001");
        GridView hot = shop(main).findViewById(R.id.gv_hot_sell_goods);
        hot.performItemClick(hot.getChildAt(hotPosition), hotPosition, 0);
        return next(main, SupermarketGoodsActivity.class);
    }

    @Test
    public void theDetailShowsTheGoodsAndItsReviewsAndPutsTheChosenQuantityIntoTheCart() {
        SupermarketGoodsActivity goods = open(0);

        assertEquals("红富士苹果", text(goods, R.id.tv_goods_name));
        assertEquals("¥12.80", text(goods, R.id.tv_price));
        assertEquals(2, ((ListView) goods.findViewById(R.id.lv_evaluation)).getAdapter().getCount());
        click(goods, R.id.iv_plus);
        click(goods, R.id.iv_plus);
        click(goods, R.id.iv_plus);
        click(goods, R.id.iv_minus);
        assertEquals("3", text(goods, R.id.tv_number));
        assertEquals("38.40", text(goods, R.id.tv_total));
        click(goods, R.id.tv_add_to_cart);

        assertTrue(ShadowDialog.getLatestDialog() instanceof AddCartSuccessDialog);
        assertEquals(5, StubServer.store().find("sup_carts", "goods_id", "1").i("number"));
        sleep(1100);
        assertEquals("6", badge(goods.getWindow().getDecorView()).getText().toString());
        click(goods, R.id.iv_shopping_car);
        next(goods, SupermarketShoppingCarActivity.class);
    }

    @Test
    public void aSoldOutGoodsCannotBeAddedToTheCart() {
        SupermarketGoodsActivity goods = open(1);

        assertEquals("已下架", text(goods, R.id.tv_add_to_cart));
        assertFalse(goods.findViewById(R.id.tv_add_to_cart).isClickable());
    }
}
