/*
 * Robolectric tests of the wallet screen, top-up by Alipay or WeChat, and the monthly spending
 * record. They build on WalletTestBase: they open the wallet through the personal tab, tap, then
 * read the screen and the server's user rows. Alipay answers are set through
 * PayTask.setTestResultStatus, and await is needed because that call runs on the app's own thread.
 * A WeChat payment is played in two parts: a POST to the notify endpoint, then a PayResp delivered
 * to WXPayEntryActivity.
 */
package com.gallevan.communityapp.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.view.MyListView;
import com.gallevan.communityapp.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J45 the wallet, J46 top-up by Alipay or WeChat, J47 the spending record by month. */
public class WalletActivityTest extends WalletTestBase {

    @Test
    public void theWalletShowsTheBalanceAndOpensItsEntries() {
        WalletActivity wallet = wallet("13800000001");
        assertEquals("500.00", text(wallet, R.id.tv_balance));

        // ids and screens are parallel arrays: the tap on ids[i] must start screens[i].
        int[] ids = {R.id.ll_leifeng_card, R.id.ll_integral, R.id.ll_leifeng_coupon, R.id.iv_expense_record, R.id.iv_recharge};
        Class<?>[] screens = {LeifengCardManagementActivity.class, LeifengIntegralManagementActivity.class,
                LeifengCouponManagementActivity.class, WalletExpenseRecordActivity.class, WalletRechargeActivity.class};
        for (int i = 0; i < ids.length; i++) {
            wallet.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only the screen its own tap started.
            assertEquals(screens[i].getName(), shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void anAccountWithoutAWalletShowsZero() {
        // User 3 loses the balance field before logging in, so the wallet loads a user that has
        // none.
        StubServer.store().user("3").remove("balance");
        loginAs("13800000003", "abc123");
        // The wallet is built directly rather than through the personal tab, which needs the
        // password 123456.
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        settle();
        assertEquals("0", text(wallet, R.id.tv_balance));
    }

    @Test
    public void aPaidAlipayTopUpGrowsTheBalanceByTheAmount() throws InterruptedException {
        WalletActivity wallet = wallet("13800000001");
        click(wallet, R.id.iv_recharge);
        WalletRechargeActivity recharge = next(wallet, WalletRechargeActivity.class);
        recharge.findViewById(R.id.rb_recharge_500).performClick();
        recharge.findViewById(R.id.rb_pay_method_alipay).performClick();
        assertEquals("500", text(recharge, R.id.tv_recharge_money));

        // Status 9000 makes the Alipay call report the payment as done.
        PayTask.setTestResultStatus("9000");
        click(recharge, R.id.tv_confirm);
        // The recharge screen closes only after the Alipay answer comes back from the other
        // thread.
        await(recharge::isFinishing);

        assertEquals("支付成功", toast());
        // The balance is 500.00 before the top-up, and 500.00 + 500 = 1000.00. The wallet behind
        // the recharge screen already shows it.
        assertEquals("1000.00", text(wallet, R.id.tv_balance));
        assertEquals("1000.00", serverUser("1", "balance"));
    }

    @Test
    public void aTopUpThatIsNotPaidLeavesTheBalance() throws InterruptedException {
        WalletActivity wallet = wallet("13800000001");
        click(wallet, R.id.iv_recharge);
        WalletRechargeActivity recharge = next(wallet, WalletRechargeActivity.class);

        click(recharge, R.id.tv_confirm); // WeChat is chosen first, and this device has no WeChat
        assertEquals("您的手机没有安装微信", toast());

        recharge.findViewById(R.id.rb_pay_method_alipay).performClick();
        click(recharge, R.id.tv_confirm);
        // The first Alipay attempt, made before any status is set, ends in 支付失败.
        await(() -> "支付失败".equals(toast()));
        PayTask.setTestResultStatus("8000");
        click(recharge, R.id.tv_confirm);
        // Status 8000 is answered with 支付结果确认中, and the screen stays open with nothing credited.
        await(() -> "支付结果确认中".equals(toast()));
        assertFalse(recharge.isFinishing());
        assertEquals("500.00", text(wallet, R.id.tv_balance));
        assertEquals("500.00", serverUser("1", "balance"));
    }

    @Test
    public void aWeChatTopUpIsCreditedWhenWeChatReportsItPaid() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the com.tencent.mm package makes the device appear to have WeChat, so the
        // app sends a PayReq instead of a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        WalletActivity wallet = wallet("13800000001");
        click(wallet, R.id.iv_recharge);
        WalletRechargeActivity recharge = next(wallet, WalletRechargeActivity.class);
        recharge.findViewById(R.id.rb_recharge_1000).performClick();
        click(recharge, R.id.tv_confirm);
        // getLastReq gives the request the app handed to WeChat, and its prepayId links it to the
        // server's wallet_recharges row.
        PayReq req = (PayReq) WXAPIFactory.getLastReq();
        // Sending the request alone does not credit anything.
        assertEquals("500.00", text(wallet, R.id.tv_balance));

        // WeChat's part: its server tells the app's server the order is paid, then WeChat answers the app
        String order = StubServer.store().find("wallet_recharges", "prepay_id", req.prepayId).s("order_id");
        // total_fee is in fen, so 100000 is the 1000.00 that rb_recharge_1000 chose.
        assertEquals("SUCCESS", post("UserCenter/Wxpay/notify", "out_trade_no", order, "result_code", "SUCCESS", "total_fee", "100000"));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = req.prepayId;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // Starting WXPayEntryActivity with the PayResp bundle plays WeChat's return to the app.
        // errCode 0 marks the payment as paid.
        Robolectric.buildActivity(WXPayEntryActivity.class, new Intent().putExtras(answer)).setup();
        settle();

        // 500.00 + 1000.00 = 1500.00, shown on the wallet and stored on the server.
        assertEquals("1500.00", text(wallet, R.id.tv_balance));
        assertEquals("1500.00", serverUser("1", "balance"));
    }

    @Test
    public void theSpendingRecordShowsEachMonthWithItsOwnEntries() {
        WalletActivity wallet = wallet("13800000001");
        click(wallet, R.id.iv_expense_record);
        WalletExpenseRecordActivity record = next(wallet, WalletExpenseRecordActivity.class);

        ListView lv_record = (ListView) record.findViewById(R.id.lv_record);
        List<String> april = new ArrayList<>();
        // The rows are built through the adapter rather than read as children, so months that
        // would be off screen are checked too.
        for (int i = 0; i < lv_record.getAdapter().getCount(); i++) {
            View row = lv_record.getAdapter().getView(i, null, lv_record);
            String month = ((TextView) row.findViewById(R.id.tv_month)).getText().toString();
            MyListView lv = (MyListView) row.findViewById(R.id.lv);
            ListAdapter entries = lv.getAdapter();
            assertTrue(entries.getCount() > 0);
            for (int j = 0; j < entries.getCount(); j++) {
                View entry = entries.getView(j, null, lv);
                String time = ((TextView) entry.findViewById(R.id.tv_time)).getText().toString();
                // A month such as 2024年04月 becomes the prefix 2024-04, which every entry time in
                // that month must start with.
                assertTrue(month + " shows " + time, time.startsWith(month.replace("年", "-").replace("月", "")));
                if (month.equals("2024年04月")) {
                    april.add(((TextView) entry.findViewById(R.id.tv_from)).getText() + " "
                            + ((TextView) entry.findViewById(R.id.tv_money)).getText());
                }
            }
        }
        // Both an outgoing and an incoming entry must appear in April, with the signs shown.
        assertTrue(april.toString(), april.contains("超市订单支付 -35.50") && april.contains("青鸟驿站卡转入 +100.00"));
    }

    @Test
    public void noSpendingShowsTheNoRecordText() {
        WalletActivity wallet = wallet("13800000002");
        click(wallet, R.id.iv_expense_record);
        WalletExpenseRecordActivity record = next(wallet, WalletExpenseRecordActivity.class);
        // User 2 has no spending, so the empty text replaces the list.
        assertEquals(View.VISIBLE, record.findViewById(R.id.tv_no_info).getVisibility());
        assertEquals(View.GONE, record.findViewById(R.id.lv_record).getVisibility());
    }
}
