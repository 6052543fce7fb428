package com.gallevan.communityapp.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;

import org.junit.Test;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** J29: the carousel's and the recommended strip's topics: goods lists and introductions. */
public class SupermarketBannerGoodsActivityTest extends SupermarketTest {

    private static int count(View list) {
        return list instanceof ListView ? ((ListView) list).getAdapter().getCount() : ((GridView) list).getAdapter().getCount();
    }

    @Test
    public void theTopicsShowTheirPicturesOrTheirGoodsWhichGoIntoTheCart() {
        MainActivity main = tab("13800000001");
        View shop = shop(main);
        RecyclerView strip = shop.findViewById(R.id.rv_recommended);

        click(shop, R.id.roll_pager_view);
        assertEquals(2, count(next(main, SupermarketBannerIntroduceActivity.class).findViewById(R.id.lv_special)));
        later(5500); // the carousel turns to its second banner
        click(shop, R.id.roll_pager_view);
        assertEquals(4, count(next(main, SupermarketBannerGoodsActivity.class).findViewById(R.id.gv_goods)));
        click(strip.getChildAt(0), R.id.iv_name);
        assertEquals(2, count(next(main, SupermarketRecommendedIntroduceActivity.class).findViewById(R.id.lv_special)));
        click(strip.getChildAt(1), R.id.iv_name);
        SupermarketRecommendedGoodsActivity topic = next(main, SupermarketRecommendedGoodsActivity.class);
        GridView goods = topic.findViewById(R.id.gv_goods);
        assertEquals(4, count(goods));

        click(goods.getChildAt(1), R.id.iv_add_to_cart); // 矿泉水, one of them when no number is sent
        assertEquals(1, StubServer.store().find("sup_carts", "goods_id", "18").i("number"));
    }
}
