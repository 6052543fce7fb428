package com.gallevan.communityapp.activity;

import android.widget.ListView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J26: a category by sub-category, page by page. */
public class SupermarketItem2ActivityTest extends SupermarketTest {

    private SupermarketItem2Activity fruit() {
        MainActivity main = tab("13800000001");
        click(shop(main), R.id.tv_fresh_sale);
        SupermarketItem2Activity item = next(main, SupermarketItem2Activity.class);
        later(700);
        return item;
    }

    private static int goods(SupermarketItem2Activity item) {
        return ((ListView) item.findViewById(R.id.lv_goods)).getAdapter().getCount();
    }

    @Test
    public void aCategoryShowsItsSubCategoriesAndTheirGoodsPageByPage() {
        SupermarketItem2Activity item = fruit();
        ListView list = item.findViewById(R.id.lv_goods);

        ListView types = item.findViewById(R.id.lv_type);
        assertEquals(3, types.getAdapter().getCount());
        assertEquals(6, goods(item));
        toEnd(list);
        assertEquals(12, goods(item));
        toEnd(list);
        assertEquals(14, goods(item));

        types.performItemClick(types.getChildAt(1), 1, 1);
        settle();
        assertEquals(2, goods(item));
    }

    @Test
    public void aRefreshStartsAgainAtTheFirstPage() {
        SupermarketItem2Activity item = fruit();
        ListView list = item.findViewById(R.id.lv_goods);

        toEnd(list);
        pullDown(item.findViewById(R.id.ptr_frame_layout), list);
        assertEquals(6, goods(item));
        toEnd(list);
        assertEquals(12, goods(item));
    }
}
