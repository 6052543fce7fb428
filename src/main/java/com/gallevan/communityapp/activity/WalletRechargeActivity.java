/*
 * Runs the wallet top-up screen: radio groups set the amount and payment method in two string
 * fields, and the confirm button routes to one of two payment paths. The Weixin path first checks
 * that its app is installed and only then starts a WxPaymentUtils top-up for the current user. The
 * Alipay path builds a local order number and passes it with the amount, a notify URL and the user
 * id to AliUtils. Alipay results come back as messages to mHandler, which shows the outcome; on
 * success it broadcasts an action and closes the screen.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.alipay.AliUtils;
import com.gallevan.communityapp.alipay.PayResult;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.wxapi.WxPaymentUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 *  钱包充值中心
 */
public class WalletRechargeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Set to this activity in onCreate so the payment helpers and the package check get a Context.
     */
    private Context context;

    private ImageView iv_top_back;
    private TextView tv_top_center;

    private TextView tv_confirm;//确认充值
    private TextView tv_recharge_money;//充值金额
    private RadioGroup rg_recharge;//快速充值选择
    private RadioButton rb_recharge_200;
    private RadioButton rb_recharge_500;
    private RadioButton rb_recharge_1000;
    private RadioGroup rg_pay_method;//选择付款方式
    private RadioButton rb_pay_method_weixin;
    private RadioButton rb_pay_method_alipay;

    /**
     * Amount as text ("200", "500" or "1000"); it is sent to both payment paths unchanged and
     * mirrored in tv_recharge_money.
     */
    private String money;
    /**
     * "1" selects the Weixin path; comfirmPay sends any other value, including "2", to Alipay.
     */
    private String pay_method;

    /**
     * Views must be bound before listeners are attached, and initData writes into
     * tv_recharge_money, so the three init calls must stay in this order.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_recharge);
        context = this;
        initView();
        initListener();
        initData();
    }
    private void initView(){
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);//返回
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("充值中心");

        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_recharge_money = (TextView) findViewById(R.id.tv_recharge_money);
        rg_recharge = (RadioGroup) findViewById(R.id.rg_recharge);
        rb_recharge_200 = (RadioButton) findViewById(R.id.rb_recharge_200);
        rb_recharge_500 = (RadioButton) findViewById(R.id.rb_recharge_500);
        rb_recharge_1000 = (RadioButton) findViewById(R.id.rb_recharge_1000);
        rg_pay_method = (RadioGroup) findViewById(R.id.rg_pay_method);
    }
    private void initListener(){
        iv_top_back.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        rg_recharge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id matching no case, such as -1 when the group is cleared, leaves money at
                // its previous value, so the label below still shows the last amount.
                switch(checkedId){
                    case R.id.rb_recharge_200:
                        money = "200";
                        break;
                    case R.id.rb_recharge_500:
                        money = "500";
                        break;
                    case R.id.rb_recharge_1000:
                        money = "1000";
                        break;
                }
                tv_recharge_money.setText(money);
            }
        });
        rg_pay_method.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An unmatched id keeps the previous method, so the initData default "1" holds
                // until a method button is checked.
                switch(checkedId){
                    case R.id.rb_pay_method_weixin:
                        pay_method = "1";
                        break;
                    case R.id.rb_pay_method_alipay:
                        pay_method = "2";
                        break;
                }
            }
        });
    }
    /**
     * Defaults so that confirming without touching either group pays 200 by Weixin; this sets only
     * the fields, not which radio buttons look checked.
     */
    private void initData(){
        pay_method = "1";
        money = "200";
        tv_recharge_money.setText(money);
    }
    /**
     * The activity is registered as the click listener for both the back arrow and the confirm
     * text, so it dispatches on view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                comfirmPay();//确认充值
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }
    /**
     * The Weixin branch goes through the install check, which itself starts the payment, so
     * payment only happens when the check passes.
     */
    private void comfirmPay(){
        if("1".equals(pay_method)){
            isWeixinAvilible(context);//微信支付
        }else{
            payWithAlipay();//支付宝支付
        }
    }
    /**
     * 判断设备上是否安装了微信
     * @param mContext
     * @return
     */
    private boolean isWeixinAvilible(Context mContext) {
        // Scans every installed package for an exact name match; on the first hit it starts the
        // payment and returns true, and if the list is null or has no match it shows a toast and
        // returns false.
        PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    payWithWeixin();
                    return true;
                }
            }
        }
        toast("您的手机没有安装微信");
        return false;
    }
    /**
     *   微信支付
     */
    private void payWithWeixin(){
        // The user id comes from the user object held by BaseActivity.
        Dlog.e("微信支付,金额:"+money);
        WxPaymentUtils wxPaymentUtils = new WxPaymentUtils(WalletRechargeActivity.this);
        wxPaymentUtils.paymentWalletRecharge(context, user.getUserid(), money);
    }
    /**
     *   支付宝支付
     */
    private void payWithAlipay(){
        // A fresh order number is built on each confirm, so pressing twice sends two different
        // orders.
        String order_name = getOrderNumber();//创建订单号
        Dlog.e("支付宝支付,订单号:"+order_name+";支付金额"+money);
        AliUtils.walletRecharge(WalletRechargeActivity.this, mHandler, order_name, money, "http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Alipay/alipay", user.getUserid());//传递user_id
    }
    /**
     * 使用时间日期+随机数 来作为 订单号
     *
     * @return
     */
    private String getOrderNumber() {
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String str = simpleDateFormat.format(date);
        Random random = new Random();
        // nextDouble() is in [0, 1), and the range width is 900000, so the result runs from 100000
        // to 999999; for example 0.5 gives 450000 + 100000 = 550000, and with the eight-digit day
        // prefix the order number is always 14 characters long.
        int rannum = (int) (random.nextDouble() * (999999 - 100000 + 1))
                + 100000;// 获取6位随机数
        return str + rannum;
    }
    /**
     * 支付宝支付回调结果
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The what codes must match the ones AliUtils posts: 1 carries a raw result string for
            // PayResult, and 2 carries a check result that is simply shown.
            switch (msg.what) {
                case 1:
                {
                    PayResult payResult = new PayResult((String) msg.obj);

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Dlog.e("支付成功");
                        toast("支付成功");
                        // The success broadcast uses the same action string as the supermarket
                        // payment, so listeners for that action also react to a wallet top-up.
                        Intent intent_supermarket = new Intent("com.gallevan.communityapp.action.supermarket_wx_pay_success");
                        sendBroadcast(intent_supermarket);
                        finish();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast("支付结果确认中");
                        } else {
                            // 其他值判断为支付失败
                            toast("支付失败");
                        }
                    }
                    break;
                }
                case 2:
                    toast("检查结果为：" + msg.obj);
                    break;
                default:
                    break;
            }
        };
    };
}
