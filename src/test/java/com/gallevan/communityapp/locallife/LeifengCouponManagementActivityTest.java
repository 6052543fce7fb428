package com.gallevan.communityapp.locallife;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.LeifengCouponActivity;
import com.gallevan.communityapp.activity.LeifengCouponManagementActivity;
import com.gallevan.communityapp.activity.LeifengCouponNotUsedDetailActivity;
import com.gallevan.communityapp.activity.MainActivity;
import com.gallevan.communityapp.activity.WalletActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J44: my group-buy coupons, unused, used and expired; a coupon's detail with refund and evaluation. */
public class LeifengCouponManagementActivityTest extends LocalLifeTest {

    private LeifengCouponManagementActivity coupons;

    /** My group-buy coupons, reached as user 13800000001 through the personal tab and the wallet. */
    private void open() {
        loginAs("13800000001", "123456");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        click(main, R.id.iv_personal);
        main.getSupportFragmentManager().findFragmentByTag("PersonalFragment").getView().findViewById(R.id.tv_wallet).performClick();
        WalletActivity wallet = next(main, WalletActivity.class);
        click(wallet, R.id.ll_leifeng_coupon);
        coupons = next(wallet, LeifengCouponManagementActivity.class);
        later(700);
    }

    private AdapterView<?> unused() {
        return coupons.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.lv_leifeng_coupon);
    }

    /** Row position of the used or expired list, as it is drawn now. */
    private View row(int position) {
        AdapterView<?> list = coupons.findViewById(R.id.lv_coupon);
        return list.getAdapter().getView(position, null, list);
    }

    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_confirm).performClick();
        settle();
    }

    @Test
    public void anUnusedCouponShowsItsCodeAndCanBeRefunded() {
        open();
        assertEquals(1, unused().getCount());
        assertEquals("双人火锅套餐", text(unused().getAdapter().getView(0, null, unused()), R.id.tv_package_name));
        tap(unused(), 0);
        LeifengCouponNotUsedDetailActivity detail = next(coupons, LeifengCouponNotUsedDetailActivity.class);
        View root = detail.getWindow().getDecorView();
        assertEquals("20261201000003", text(root, R.id.tv_code));
        assertEquals("未使用", text(root, R.id.tv_state));
        assertEquals("蜀香火锅", text(root, R.id.tv_shop_name));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_evaluate).getVisibility());

        click(detail, R.id.tv_refund);
        confirm();
        assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
        assertEquals(0, unused().getCount());
        assertEquals("598.00", StubServer.store().user("1").str("balance"));
    }

    @Test
    public void aUsedCouponIsEvaluatedOnceAndCanBeBoughtAgain() {
        open();
        click(coupons, R.id.tv_already_used);
        assertEquals("四人欢聚套餐", text(row(0), R.id.tv_package_name));
        row(0).findViewById(R.id.tv_to_evaluate).performClick();
        LeifengCouponNotUsedDetailActivity detail = next(coupons, LeifengCouponNotUsedDetailActivity.class);
        assertEquals("已使用", text(detail.getWindow().getDecorView(), R.id.tv_state));
        ((EditText) detail.findViewById(R.id.et_content)).setText("海鲜很新鲜");
        click(detail, R.id.tv_submit);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已评价", text(row(0), R.id.tv_to_evaluate));
        assertEquals("海鲜很新鲜", JSON.parseObject(post("Submarket/List/evaluateList", "user_id", "1", "state", "1"))
                .getJSONArray("data").getJSONObject(0).getString("content"));

        row(0).findViewById(R.id.tv_buy_again).performClick();
        LeifengCouponActivity again = next(coupons, LeifengCouponActivity.class);
        assertEquals("四人欢聚套餐", text(again.getWindow().getDecorView(), R.id.tv_package_name));
    }

    @Test
    public void anExpiredCouponCanBeRefundedOnce() {
        open();
        click(coupons, R.id.tv_expired);
        assertEquals("夏日特惠套餐", text(row(0), R.id.tv_package_name));
        row(0).findViewById(R.id.tv_refund).performClick();
        confirm();
        assertEquals("申请退款成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已退款", text(row(0), R.id.tv_refund));
        assertEquals("600.00", StubServer.store().user("1").str("balance"));
    }
}
