/*
 * Shows a health-care order fetched by order_id and lets the user pay it by the method the server
 * assigned. onCreate looks up the views, sets listeners, loads the order and registers a receiver
 * for the WeChat result broadcast. The loaded order fills pay_method, payment_platform and
 * order_name, which confirmPay and the payment helpers read later. Every payment route (WeChat or
 * Alipay online, cash on delivery, or card with a payment password) ends in
 * sendPaySuccessBroadcast or sendPayDefeatBroadcast, except that a rejected card payment only
 * toasts. Leaving through back or the top arrow opens HealthCareOrderStateActivity with the
 * order's identifiers instead.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.HealthCareOrderConfirmListViewAdapter;
import com.gallevan.communityapp.alipay.AliUtils;
import com.gallevan.communityapp.alipay.PayResult;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.HealthCareOrderConfirm;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.InputLeifengCardPwdDialog;
import com.gallevan.communityapp.view.PayPwdSettingNoticeDialog;
import com.gallevan.communityapp.view.PayResultToast;
import com.gallevan.communityapp.wxapi.WxPaymentUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HealthCareConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top_back;
    private TextView tv_top_center;

    private Context context;
    /**
     * Comes from the launching intent and is sent with every order request and forwarded to the
     * order-state screen.
     */
    private String order_id;
    /**
     * Filled from the loaded order. The WeChat and Alipay helpers get it as the order number, and
     * it is forwarded to the state screen.
     */
    private String order_name;
    /**
     * Compared against the literal labels 微信 and 支付宝 in payOnline. It stays null until the order
     * request succeeds.
     */
    private String payment_platform;
    /**
     * Set only by a successful order load. Any value other than 1, 2 or 3 makes the checkout
     * button do nothing.
     */
    private String pay_method;  //支付方式:2,货到付款;1,线上支付;3,青鸟驿站卡支付
    /**
     * Parsed order response. payUseAlipay reads its total, so Alipay can only be reached after a
     * successful load.
     */
    private HealthCareOrderConfirm orderInfo;

    private TextView tv_delivery_name;
    private TextView tv_delivery_phone;
    private TextView tv_delivery_address;
    private TextView tv_pay_method;
    private ScrollView scroll_view;
    private TextView tv_delivery_fee;
    private ListView lv_goods;
    private TextView tv_total;
    private TextView tv_create_order;

    private List<HealthCareOrderConfirm.Goods> goodsList;
    private HealthCareOrderConfirmListViewAdapter orderConfirmListViewAdapter;

    private InputLeifengCardPwdDialog inputLeifengCardPwdDialog;
    private PayPwdSettingNoticeDialog payPwdSettingNoticeDialog;   //  设置支付密码dialog
    /**
     * Stored from the password dialog just before payUseLeifengCard sends it.
     */
    private String pay_password;//  支付密码

    /**
     * Read from the launching intent and null if the extra is absent, which the "1".equals checks
     * tolerate. When it is "1", the WeChat result handler broadcasts and finishes this screen
     * instead of opening OrderActivity.
     */
    private String tag = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care_confirm_order);
        context = this;

        // The order matters: initListener and initData use the views that initView looks up.
        initView();
        initListener();
        initData();

        // Registered after setup and unregistered in onDestroy, so a WeChat result is handled at
        // any point while this screen exists.
        registerUpdateReceiver();
    }

    // 广播接收器
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered below reaches here. The code extra defaults to -2 when
            // missing, so only an explicit 0 counts as success. With tag "1", both outcomes show
            // their toast, then after two seconds broadcast the refresh action and finish.
            // Otherwise they go through the shared success or failure helpers.
            if (intent.getAction().equals("com.gallevan.communityapp.action.supermarket_wx_pay_success")) {
                int weChatPaymentCode = intent.getIntExtra("weChatPaymentCode", -2);
                Dlog.e("weChatPaymentCode::" + weChatPaymentCode);
                if (weChatPaymentCode == 0) {
                    if ("1".equals(tag)) {
                        PayResultToast.showToast(context, "支付成功!");
                        // The Timer runs the task on its own thread after 2000 ms, which leaves
                        // the toast on screen before this screen closes.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
                                sendBroadcast(intent);
                                finish();
                            }
                        }, 2000);
                    } else {
                        sendPaySuccessBroadcast();
                    }
                } else {
                    if ("1".equals(tag)) {
                        PayResultToast.showToast(context, "支付失败!");
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
                                sendBroadcast(intent);
                                finish();
                            }
                        }, 2000);
                    } else {
                        sendPayDefeatBroadcast();
                    }
                }
            }
        }
    };

    private void registerUpdateReceiver() {
        // Filters for the single action that onReceive checks.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_wx_pay_success");

        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("确认订单");

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        scroll_view.smoothScrollBy(0, 0);

        tv_delivery_name = (TextView) findViewById(R.id.tv_delivery_name);
        tv_delivery_phone = (TextView) findViewById(R.id.tv_delivery_phone);
        tv_delivery_address = (TextView) findViewById(R.id.tv_delivery_address);
        tv_pay_method = (TextView) findViewById(R.id.tv_pay_method);
        tv_delivery_fee = (TextView) findViewById(R.id.tv_delivery_fee);
        lv_goods = (ListView) findViewById(R.id.lv_goods);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_create_order = (TextView) findViewById(R.id.tv_create_order);
        tv_create_order.setText("去结算");
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_create_order.setOnClickListener(this);
    }

    /**
     * Reads tag and order_id from the intent, then posts order_id to fetch the order. On errCode 0
     * the data part is parsed into HealthCareOrderConfirm and copied into the views and the
     * payment fields. A nonzero errCode, an error or a cancel leaves all of them unset, so the
     * checkout button stays inert.
     */
    private void initData() {
        tag = getIntent().getStringExtra("tag");
        order_id = getIntent().getStringExtra("order_id");
        Dlog.e(order_id);

        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/Order/medOrderContent");
            params.addBodyParameter("order_id", order_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        orderInfo = JSON.parseObject(data, HealthCareOrderConfirm.class);
                        goodsList = orderInfo.getGoods();

                        order_name = orderInfo.getName();
                        payment_platform = orderInfo.getPayment_platform();
                        tv_delivery_name.setText(orderInfo.getUser_name());
                        tv_delivery_phone.setText(orderInfo.getTenement_phone());
                        tv_delivery_address.setText(orderInfo.getAddress());

                        pay_method = orderInfo.getPayment_method();
                        // Maps the code to its label. An unknown code leaves the layout's default
                        // text.
                        if ("1".equals(pay_method)) {
                            tv_pay_method.setText("线上支付");
                        } else if ("2".equals(pay_method)) {
                            tv_pay_method.setText("货到付款");
                        } else if ("3".equals(pay_method)) {
                            tv_pay_method.setText("青鸟驿站卡支付");
                        }
                        // Values are shown exactly as the server sent them, behind the currency
                        // sign: a fee of 3 shows as ¥3, and a total of 12.50 shows as ¥ 12.50 with
                        // a space.
                        tv_delivery_fee.setText("¥" + orderInfo.getDistributed());
                        tv_total.setText("¥ " + orderInfo.getTotal());

                        // The adapter is built once per successful load, over the goods list from
                        // the same response.
                        orderConfirmListViewAdapter = new HealthCareOrderConfirmListViewAdapter(context, goodsList);
                        lv_goods.setAdapter(orderConfirmListViewAdapter);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // No request is made while offline, so the screen keeps its empty fields and checkout
            // does nothing.
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_order:
                confirmPay();
                break;
            case R.id.iv_top_back:
                backHealthCareActivity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backHealthCareActivity();
    }

    /**
     * Dispatches on the server-assigned pay_method. Values other than 1, 2 or 3 fall through the
     * switch with no action.
     */
    private void confirmPay() {
        // 订单信息尚未加载
        if (pay_method == null) {
            return;
        }
        switch (pay_method) {
            case "1":
                payOnline();
                break;
            case "2":
                payCash();
                break;
            case "3":
                showInputPwdDialog();
                break;
        }
    }

    /**
     * 货到付款
     */
    private void payCash() {
        // Posts order_id to the cash-on-delivery request. errCode 0 goes to the success path and
        // any other code to the failure path. The loading bar shown here is hidden in onFinished,
        // which runs after success, error or cancel alike.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            Dlog.e(order_id);
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/Order/medCardDelivery");
            params.addBodyParameter("order_id", order_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    if (errCode == 0) {
                        sendPaySuccessBroadcast();
                    } else {
                        sendPayDefeatBroadcast();
                    }
                }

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

    /**
     * 线上支付
     */
    private void payOnline() {
        // Compares the label from the loaded order with the two literals. Any other label leads to
        // no action.
        if (payment_platform.equals("微信")) {
            isWeixinAvilible(context);
        } else if (payment_platform.equals("支付宝")) {
            payUseAlipay();
        }
    }

    /**
     * 判断是否安装微信,已安装则发起微信支付
     */
    private boolean isWeixinAvilible(Context mContext) {
        // Scans every installed package for the WeChat package name and starts WeChat payment on
        // the first match. With no match it toasts and returns false. The payment starts inside
        // this check, so calling the method also pays.
        PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    payUseWeixin();
                    return true;
                }
            }
        }
        toast("您的手机没有安装微信");
        return false;
    }

    /**
     * 使用微信支付
     */
    private void payUseWeixin() {
        Dlog.e("微信支付,订单号:" + order_name);
        // The helper gets this activity and order_name. Its result returns through the broadcast
        // handled by receiver, not through a return value.
        WxPaymentUtils wxPaymentUtils = new WxPaymentUtils(this, order_name);
        wxPaymentUtils.paymentHealthCare(context);
    }

    /**
     * 使用支付宝支付
     */
    private void payUseAlipay() {
        Dlog.e("支付宝支付,订单号:" + order_name + ";支付金额" + orderInfo.getTotal());
        // The result comes back asynchronously through mHandler, where message 1 carries the raw
        // result string.
        AliUtils.payHealthCare(HealthCareConfirmOrderActivity.this, mHandler, order_name, orderInfo.getTotal(), "http://203.0.113.10/chang_zhi/api/index.php/Medicine/Alipay/alipay");
    }

    /**
     * 使用青鸟驿站卡支付
     */
    private void showInputPwdDialog() {
        // 如果没有设置支付密码则弹出提示设置支付密码的对话框,否则弹出输入对话框
        if (NetUtils.isConnected(context)) {
            // Asks the server whether this user has a payment password. errCode 0 opens the
            // password dialog. Any other code opens the notice dialog, whose button leads to
            // UpdatePayPasswordTelphoneActivity.
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/isPayPassword");
            params.addBodyParameter("userid", user.getUserid());

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    if (errCode == 0) {
                        // 输入密码
                        inputLeifengCardPwdDialog = new InputLeifengCardPwdDialog(context, new InputLeifengCardPwdDialog.OnInputLeifengCardPwdListener() {
                            @Override
                            public void onConfirm(String content) {
                                pay_password = content;
                                // An empty entry only toasts and keeps the dialog open. Any
                                // non-empty text is stored and sent, and the server decides
                                // whether it is correct.
                                if (TextUtils.isEmpty(pay_password)) {
                                    toast("密码不正确");
                                    return;
                                } else {
                                    inputLeifengCardPwdDialog.dismiss();
                                    // 使用青鸟驿站卡支付
                                    payUseLeifengCard();
                                }
                            }
                        });

                        inputLeifengCardPwdDialog.show();
                    } else {
                        payPwdSettingNoticeDialog = new PayPwdSettingNoticeDialog(context, new PayPwdSettingNoticeDialog.OnButtonClickListener() {
                            @Override
                            public void onRightNow() {
                                overlay(UpdatePayPasswordTelphoneActivity.class);
                            }
                        });
                        payPwdSettingNoticeDialog.show();
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("网络连接失败");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * Posts the user id, order_id and pay_password to the card-payment request. Unlike payCash, a
     * nonzero errCode does not take the failure path: it only toasts the server's message and
     * leaves the user on this screen to try again.
     */
    private void payUseLeifengCard() {
        Dlog.e("雷锋卡支付:" + user.getUserid() + ";" + order_id);
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/Order/medCardPay");
            params.addBodyParameter("user", user.getUserid());
            params.addBodyParameter("order_id", order_id);
            params.addBodyParameter("pay_password", pay_password);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        sendPaySuccessBroadcast();
                    } else {
                        toast(errMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    toast("网络连接失败");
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

    /**
     * Broadcasts the same refresh action used after payment, then opens the order-state screen.
     */
    private void backHealthCareActivity() {
        Intent intent = new Intent();
        intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
        sendBroadcast(intent);

        forwardOrderStateActivity();
    }

    /**
     * Shared success path: toast now, then after two seconds broadcast the refresh action and open
     * OrderActivity with tag "2". The failure path below is identical except for its toast and tag
     * "1".
     */
    private void sendPaySuccessBroadcast() {
        PayResultToast.showToast(context, "支付成功!");
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
                sendBroadcast(intent);

                Bundle bundle = new Bundle();
                bundle.putString("tag","2");
                forward(OrderActivity.class,bundle);
            }
        }, 2000);
    }

    /**
     * Used by the cash, WeChat and Alipay paths on failure. Card payment failures never reach it.
     */
    private void sendPayDefeatBroadcast() {
        PayResultToast.showToast(context, "支付失败!");
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
                sendBroadcast(intent);

                Bundle bundle = new Bundle();
                bundle.putString("tag","1");
                forward(OrderActivity.class,bundle);
            }
        }, 2000);
    }

    private void forwardOrderStateActivity() {
        // Passes the three order fields, which are null if the order never loaded.
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putString("order_name", order_name);
        bundle.putString("payment_platform", payment_platform);
        forward(HealthCareOrderStateActivity.class, bundle);
    }

    @Override
    protected void onDestroy() {
        // receiver is set by a field initializer and is never null here, so it is always
        // unregistered, matching the registration in onCreate. Any dialog that was created is
        // dismissed along with the screen.
        super.onDestroy();
        // 取消广播
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (inputLeifengCardPwdDialog != null) {
            inputLeifengCardPwdDialog.dismiss();
        }
        if (payPwdSettingNoticeDialog != null) {
            payPwdSettingNoticeDialog.dismiss();
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * messages sent by the Alipay helper are handled on the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // 支付
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status 9000 goes to the success path. 8000 only toasts that the result is
                    // being confirmed and leaves the screen open. Every other status, including a
                    // null one, goes to the failure path.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        sendPaySuccessBroadcast();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        toast("支付结果确认中");
                    } else {
                        sendPayDefeatBroadcast();
                    }
                    break;
                // Message 2 only shows its payload in a toast.
                case 2:
                    toast("检查结果为：" + msg.obj);
                    break;
                default:
                    break;
            }
        }
    };
}
