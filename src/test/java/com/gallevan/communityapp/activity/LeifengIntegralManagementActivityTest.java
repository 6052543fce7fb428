package com.gallevan.communityapp.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gallevan.communityapp.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** J50 points: the balance and its history, and the rules. */
public class LeifengIntegralManagementActivityTest extends WalletTestBase {

    @Test
    public void showsThePointsTheirHistoryAndTheRules() {
        WalletActivity wallet = wallet("13800000001");
        click(wallet, R.id.ll_integral);
        LeifengIntegralManagementActivity points = next(wallet, LeifengIntegralManagementActivity.class);
        assertEquals("120", text(points, R.id.tv_integral));
        assertEquals("120", text(points, R.id.tv_current_integral));
        ListView history = (ListView) points.findViewById(R.id.lv_integralRole);
        assertEquals(3, history.getAdapter().getCount());
        View newest = history.getAdapter().getView(0, null, history);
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
