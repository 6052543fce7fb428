/*
 * Shows the wallet home screen: it loads the user's balance from the server and opens the card,
 * integral, coupon, expense-record and recharge screens. initData posts the user id and writes the
 * returned data into tv_balance, showing "0" when the server answers errCode 4202. A receiver
 * registered in onCreate for the supermarket_wx_pay_success action reruns initData, so the balance
 * reloads after that broadcast. onDestroy unregisters the receiver.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class WalletActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private LinearLayout ll_leifeng_card;
    private LinearLayout ll_integral;
    private LinearLayout ll_leifeng_coupon;
    private ImageView iv_expense_record;
    private ImageView iv_recharge;
    private TextView tv_balance;

    /**
     * Activity reference used for the connectivity check.
     */
    private Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        context = this;

        initView();
        initListener();
        initData();
        // The receiver stays registered from onCreate until onDestroy, so a broadcast also reloads
        // the balance while another screen is on top.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_wx_pay_success");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("钱包");
        ll_leifeng_card = (LinearLayout) findViewById(R.id.ll_leifeng_card);
        ll_integral = (LinearLayout) findViewById(R.id.ll_integral);
        ll_leifeng_coupon = (LinearLayout) findViewById(R.id.ll_leifeng_coupon);
        iv_expense_record = (ImageView) findViewById(R.id.iv_expense_record);
        iv_recharge = (ImageView) findViewById(R.id.iv_recharge);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        ll_leifeng_card.setOnClickListener(this);
        ll_integral.setOnClickListener(this);
        ll_leifeng_coupon.setOnClickListener(this);
        iv_expense_record.setOnClickListener(this);
        iv_recharge.setOnClickListener(this);
    }

    private void initData() {

        // Without a connection no request is made; a message is shown and tv_balance keeps its
        // previous text.
        if (NetUtils.isConnected(context)) {
            // Hidden in onFinished, which runs after success, error or cancel.
            showLoadingBar();
            Dlog.e(user.getUserid());
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/balance");
            //userid
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    //错误码4202时余额显示为0
                    if (errCode == 0) {
                        String data = JsonUtils.getData(result);
                        tv_balance.setText(data);
                    } else if (4202 == errCode) {
                        tv_balance.setText("0");
                    }
                }

                // Request errors are silent; onFinished still hides the loading bar.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    hideLoadingBar();
                }
            });

        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        // Each entry opens its own screen through overlay; the back icon closes the wallet.
        switch (v.getId()) {
            case R.id.ll_integral://乐蜂积分
                overlay(LeifengIntegralManagementActivity.class);
                break;
            case R.id.ll_leifeng_card://乐蜂卡
                overlay(LeifengCardManagementActivity.class);
                break;
            case R.id.ll_leifeng_coupon://乐蜂券
                overlay(LeifengCouponManagementActivity.class);
                break;
            case R.id.iv_expense_record://消费记录
                overlay(WalletExpenseRecordActivity.class);
                break;
            case R.id.iv_recharge://充值
                overlay(WalletRechargeActivity.class);
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }


    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gallevan.communityapp.action.supermarket_wx_pay_success")) {
                // Reloading goes through initData again, which repeats the connectivity check and
                // shows the loading bar; each broadcast sends one new request.
                initData();
            }
        }
    };
}
