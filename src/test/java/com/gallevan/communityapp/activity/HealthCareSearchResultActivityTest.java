/*
 * Searches medicines from the storefront's search box and checks the result screen. It pages with
 * the same swipe and waitFor helpers as the category test, checks the empty-state view, and runs
 * two more searches from the result screen's own box. The counts describe the stub data for the
 * first term: a first page of four plus one more result. A second pull-up therefore reaches 5, and
 * after a refresh and another pull-up the count stays at 5.
 */
package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gallevan.communityapp.AppTest;
import com.gallevan.communityapp.R;

import org.junit.Test;

import static com.gallevan.communityapp.activity.HealthCareItemActivityTest.swipe;
import static com.gallevan.communityapp.activity.HealthCareItemActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

/** J36: searching medicines from the storefront, page by page, and refining the search. */
public class HealthCareSearchResultActivityTest extends AppTest {

    @Test
    public void aSearchPagesItsResultsAndCanBeRefined() {
        HealthCareActivity store = HealthCareActivityTest.open(R.id.iv_home_page, R.id.tv_health_care);
        ((EditText) store.findViewById(R.id.et_search)).setText("颗粒");
        store.findViewById(R.id.tv_search).performClick();
        HealthCareSearchResultActivity result = next(store, HealthCareSearchResultActivity.class);
        waitFor();

        GridView gv_goods = result.findViewById(R.id.gv_goods);
        View ptr = result.findViewById(R.id.ptr_frame_layout);
        assertEquals(4, gv_goods.getCount());
        swipe(ptr, ptr.getHeight() * 0.9f, ptr.getHeight() * 0.1f);
        assertEquals(5, gv_goods.getCount());
        // Pulling down refreshes to page one; the next pull-up brings back only the one remaining
        // result, so the count is 5 again and does not grow past the end.
        swipe(ptr, 10, ptr.getHeight() * 0.9f);
        swipe(ptr, ptr.getHeight() * 0.9f, ptr.getHeight() * 0.1f);
        assertEquals(5, gv_goods.getCount());

        ((EditText) result.findViewById(R.id.et_search)).setText("阿莫西林");
        result.findViewById(R.id.tv_search).performClick();
        // Only settle() runs here, not waitFor, because a tap on the search button is expected to
        // be answered without a delayed pull step.
        settle();
        // A term with no matches must show tv_no_info, and the next search, which has matches,
        // must hide it again.
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_no_info).getVisibility());
        ((EditText) result.findViewById(R.id.et_search)).setText("感冒");
        result.findViewById(R.id.tv_search).performClick();
        settle();
        assertEquals(View.GONE, result.findViewById(R.id.tv_no_info).getVisibility());
        // The grid is looked up again after the new search, and the third cell is built through
        // the adapter's getView, so the check does not depend on which rows are laid out.
        gv_goods = result.findViewById(R.id.gv_goods);
        assertEquals(3, gv_goods.getCount());
        View cell = gv_goods.getAdapter().getView(2, null, gv_goods);
        assertEquals("小儿感冒颗粒", ((TextView) cell.findViewById(R.id.tv_goods_name)).getText().toString());
    }
}
