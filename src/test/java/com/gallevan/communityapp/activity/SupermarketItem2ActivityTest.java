/*
 * Opens the fresh category from the shop tab and checks the paging of its goods list: 6 a page,
 * each toEnd loading the next page, a pull-down refresh starting again at page one, and a
 * sub-category click replacing the list. The last test holds the StubServer class lock while the
 * screen is built and idled, so the server's answers come only after the screen's delayed refresh.
 */
package com.gallevan.communityapp.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J26: a category by sub-category, page by page (6 a page; 水果 has 14 goods, 蔬菜 2). */
public class SupermarketItem2ActivityTest extends SupermarketTest {

    private SupermarketItem2Activity item;
    private ListView goods;

    private void fruit() {
        MainActivity main = tab("13800000001");
        click(shop(main), R.id.tv_fresh_sale);
        item = next(main, SupermarketItem2Activity.class);
        // later(700) lets the delayed first load run before the list is read.
        later(700);
        goods = item.findViewById(R.id.lv_goods);
    }

    @Test
    public void aCategoryShowsItsSubCategoriesGoodsPageByPage() {
        fruit();
        ListView types = item.findViewById(R.id.lv_type);
        assertEquals(3, types.getCount());
        assertEquals(6, goods.getCount());
        toEnd(goods);
        assertEquals(12, goods.getCount());
        toEnd(goods);
        // 14 = 6 + 6 + 2: the third page holds the last two goods.
        assertEquals(14, goods.getCount());
        types.performItemClick(types.getChildAt(1), 1, 1);
        settle();
        // The second sub-category has 2 goods, which replace the list rather than being appended
        // to it.
        assertEquals(2, goods.getCount());
    }

    @Test
    public void aRefreshStartsAgainAtTheFirstPage() {
        fruit();
        toEnd(goods);
        pullDown(item.findViewById(R.id.ptr_frame_layout), goods);
        // After the refresh there is one page of 6 again, and the next scroll gives 12, not 18.
        assertEquals(6, goods.getCount());
        toEnd(goods);
        assertEquals(12, goods.getCount());
    }

    @Test
    public void subCategoriesAnsweredAfterTheFirstRefreshStillShowTheFirstOnesGoods() {
        MainActivity main = tab("13800000001");
        click(shop(main), R.id.tv_fresh_sale);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // the server answers only after the screen's delayed refresh would have run
        synchronized (StubServer.class) {
            // With the lock held, the server doesn't answer while the screen is set up and 700 ms
            // of its time pass.
            item = Robolectric.buildActivity(SupermarketItem2Activity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        }
        settle();
        later(700);
        // Still 6: the first page of the first sub-category.
        assertEquals(6, ((ListView) item.findViewById(R.id.lv_goods)).getCount());
    }
}
