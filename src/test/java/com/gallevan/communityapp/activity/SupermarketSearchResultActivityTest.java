/*
 * Searches 果 from the shop tab and checks the result grid's paging, 6 and then 8; a search with no
 * match showing tv_no_info; and a refresh that starts again at the first page.
 */
package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.SupermarketTest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J27: search, page by page. */
public class SupermarketSearchResultActivityTest extends SupermarketTest {

    private SupermarketSearchResultActivity search;
    private GridView goods;

    /** The results of 果 (8 goods, 6 a page). */
    private void fruit() {
        MainActivity main = tab("13800000001");
        ((EditText) shop(main).findViewById(R.id.et_search)).setText("果");
        click(shop(main), R.id.tv_search);
        search = next(main, SupermarketSearchResultActivity.class);
        // Waits 700 ms for the first page to load before the grid is read.
        later(700);
        goods = search.findViewById(R.id.gv_goods);
    }

    @Test
    public void aSearchShowsTheMatchingGoodsPageByPageOrSaysThereAreNone() {
        fruit();
        assertEquals(6, goods.getCount());
        toEnd(goods);
        // 8 = 6 + 2, with the second page holding the last two.
        assertEquals(8, goods.getCount());

        ((EditText) search.findViewById(R.id.et_search)).setText("咖啡");
        click(search, R.id.tv_search);
        // 咖啡 matches nothing, so tv_no_info is shown.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_info).getVisibility());
    }

    @Test
    public void aRefreshStartsAgainAtTheFirstPage() {
        fruit();
        toEnd(goods);
        pullDown(search.findViewById(R.id.ptr_frame_layout), goods);
        // After the refresh there are 6 again, and the next scroll brings the total only to 8, not
        // to 14.
        assertEquals(6, goods.getCount());
        toEnd(goods);
        assertEquals(8, goods.getCount());
    }
}
