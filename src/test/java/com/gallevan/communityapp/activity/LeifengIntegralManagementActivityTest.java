/*
 * Checks the points screen opened from the wallet and the rules screen behind it. Before opening,
 * the test posts a supermarket order for user 1 straight to the stub server with integral set,
 * which spends all of the user's 120 points. Both balance views should then show 0, and the
 * history gains a deduction entry at the top. History rows are built through the adapter's
 * getView, so the checks do not depend on which rows are laid out.
 */
package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.R;

import org.junit.Test;

import java.util.List;

import stubserver.Row;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;

/** J50 points: the balance and its history, and the rules. */
public class LeifengIntegralManagementActivityTest extends WalletTestBase {

    @Test
    public void showsThePointsTheirHistoryAndTheRules() {
        // all 120 points of 张三 go on an order of 红富士苹果 (J31 orders it through the app)
        post("Api/Supermarket/supOrderCreate", "userid", "1", "address_id", "1", "goods", "[1]",
                "payment_method", "2", "state", "2", "integral", "1");
        WalletActivity wallet = wallet("13800000001");
        click(wallet, R.id.ll_integral);
        LeifengIntegralManagementActivity points = next(wallet, LeifengIntegralManagementActivity.class);
        assertEquals("0", text(points, R.id.tv_integral));
        assertEquals("0", text(points, R.id.tv_current_integral));
        ListView history = (ListView) points.findViewById(R.id.lv_integralRole);
        // Four entries: the new deduction plus three older ones from the stub data.
        assertEquals(4, history.getAdapter().getCount());
        View used = history.getAdapter().getView(0, null, history);
        List<Row> orders = StubServer.store().table("orders");
        // The deduction text quotes the generated name of the newest order, so the name is read
        // back from the orders table rather than hard-coded.
        String order = orders.get(orders.size() - 1).s("name");
        assertEquals("订单" + order + "抵扣 -120", ((TextView) used.findViewById(R.id.tv_integralName)).getText() + " "
                + ((TextView) used.findViewById(R.id.tv_integralNum)).getText());
        // Position 1 is the newest entry from the stub data, now below the fresh deduction.
        View newest = history.getAdapter().getView(1, null, history);
        assertEquals("每日登录", ((TextView) newest.findViewById(R.id.tv_integralName)).getText().toString());
        assertEquals("+10", ((TextView) newest.findViewById(R.id.tv_integralNum)).getText().toString());
        assertEquals("2024-05-03 09:16", ((TextView) newest.findViewById(R.id.tv_integralData)).getText().toString());

        click(points, R.id.iv_integral_role);
        LeifengIntegralRoleActivity rules = next(points, LeifengIntegralRoleActivity.class);
        assertEquals("100分", text(rules, R.id.tv_register));
        assertEquals("10分", text(rules, R.id.tv_evaluate));
        assertEquals("20分", text(rules, R.id.tv_tencent));
    }
}
