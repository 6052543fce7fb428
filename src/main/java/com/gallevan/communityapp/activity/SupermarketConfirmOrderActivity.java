/*
 * Shows a supermarket order's confirmation screen and carries out its payment. onCreate binds the
 * views, loads the order by id from the server and fills in the delivery details, fee, total and
 * goods list, keeping pay_method, payment_platform and order_name for the payment step. Tapping
 * the settle button routes by pay_method: cash on delivery posts straight to the server, while
 * online payment picks WeChat, Alipay or a password-protected card according to payment_platform.
 * Results come back asynchronously through HTTP callbacks, mHandler for Alipay, or the broadcast
 * receiver for WeChat. They all end in helpers that show a toast, broadcast
 * supermarket_pay_success after two seconds and open another screen. The receiver is registered in
 * onCreate and unregistered in onDestroy.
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
import com.gallevan.communityapp.adapter.SupermarketOrderConfirmListViewAdapter;
import com.gallevan.communityapp.alipay.AliUtils;
import com.gallevan.communityapp.alipay.PayResult;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.Coupon;
import com.gallevan.communityapp.model.SupermarketOrderConfirm;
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

/**
 * Reads the extras tag, order_id, integral and coupon from the launching intent, and needs
 * order_id for every server request it makes.
 */
public class SupermarketConfirmOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_top_back;//返回按钮
    private TextView tv_top_center;//标题
    private TextView tv_delivery_name;//配送姓名
    private TextView tv_delivery_phone;//配送手机号
    private TextView tv_delivery_address;//配送地址
    private TextView tv_pay_method;//支付方法
    private TextView tv_delivery_fee;//配送费
    private ListView lv_goods;//商品列表
    private SupermarketOrderConfirmListViewAdapter orderConfirmListViewAdapter;
    private TextView tv_used_coupon;//优惠劵
    private TextView tv_integral_money;//使用积分抵用的金额
    private TextView tv_total;//总计
    private TextView tv_create_order;//创建订单
    private ScrollView scroll_view;

    /**
     * Holds this activity so the anonymous HTTP callbacks, dialogs and toasts can reach it without
     * qualifying Outer.this.
     */
    private Context context;
    private SupermarketOrderConfirm orderInfo;//订单信息
    private List<SupermarketOrderConfirm.Goods> goodsList;

    private Coupon couponSelected;//选中的优惠劵
    /**
     * Shown first from the intent extra, then overwritten on screen by the server's discount once
     * the order loads.
     */
    private String integral_money;//使用积分抵用的金额
    /**
     * Replaced in initData by the intent extra, which may be null; every check uses
     * "1".equals(tag), so a null tag simply counts as not "1".
     */
    private String tag = "";
    private String order_id;
    private String order_name;
    /**
     * Stays null until the order details load successfully, and confirmPay relies on that to
     * ignore taps made too early.
     */
    private String pay_method;
    private String payment_platform;
    /**
     * Set in the password dialog's confirm callback and read once by payUseLeifengCard in the same
     * step.
     */
    private String pay_password;//输入的雷峰卡密码
    private InputLeifengCardPwdDialog inputLeifengCardPwdDialog;
    private PayPwdSettingNoticeDialog payPwdSettingNoticeDialog;

    /**
     * Receives the WeChat payment result. When tag is "1" it only broadcasts and finishes this
     * screen; otherwise it hands off to the shared success or failure helpers, which open
     * OrderActivity instead.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gallevan.communityapp.action.supermarket_wx_pay_success")) {
                // The default of -2 means an intent without the extra is treated as a failure,
                // since only 0 counts as success.
                int weChatPaymentCode = intent.getIntExtra("weChatPaymentCode", -2);
                Dlog.e("weChatPaymentCode::" + weChatPaymentCode);
                if (weChatPaymentCode == 0) {
                    if ("1".equals(tag)) {
                        PayResultToast.showToast(context, "支付成功!");
                        // The two-second delay leaves the result toast visible before the screen
                        // closes; the task runs on the Timer's own thread.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
                                sendBroadcast(intent);
                                finish();
                            }
                        }, 2000);
                    } else sendPaySuccessBroadcast();

                } else {
                    if ("1".equals(tag)) {
                        PayResultToast.showToast(context, "支付失败!");
                        // The failure path sends the same supermarket_pay_success action as the
                        // success path, so listeners get the same signal either way and only the
                        // toast differs.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
                                sendBroadcast(intent);
                                finish();
                            }
                        }, 2000);
                    } else sendPayDefeatBroadcast();

                }

            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // initView must run before initListener and initData, because both use the view fields it
        // assigns.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supermarket_confirm_order);
        context = this;

        initView();
        initListener();
        initData();

        // Registered last and unregistered in onDestroy, so a WeChat result is only received while
        // this activity exists.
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
        tv_top_center.setText("确认订单");

        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        // Scrolls by a zero offset once the scroll view is bound.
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

        tv_used_coupon = (TextView) findViewById(R.id.tv_used_coupon);
        tv_integral_money = (TextView) findViewById(R.id.tv_integral_money);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_create_order.setOnClickListener(this);
    }

    /**
     * Fills the coupon and points views from the intent right away, then fetches the full order.
     * The views that depend on the order are filled only when the server answers with errCode 0.
     */
    private void initData() {
        //set tag
        tag = getIntent().getStringExtra("tag");
        order_id = getIntent().getStringExtra("order_id");
        integral_money = getIntent().getStringExtra("integral");
        couponSelected = (Coupon) getIntent().getSerializableExtra("coupon");
        tv_integral_money.setText("¥" + integral_money);
        if (couponSelected != null) {
            // The coupon text is the denomination joined directly to getDeno() with no separator;
            // "无" is shown when no coupon extra was passed.
            tv_used_coupon.setText(couponSelected.getDenomination() + couponSelected.getDeno());
        } else tv_used_coupon.setText("无");

        Dlog.e(order_id);
        if (NetUtils.isConnected(context)) {
            // Posts order_id. On success the response's data payload is parsed into
            // SupermarketOrderConfirm with fastjson.
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketOrderContent");
            params.addBodyParameter("order_id", order_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int status = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // A nonzero errCode leaves the screen unfilled and pay_method null, so later
                    // taps on the settle button do nothing.
                    if (status == 0) {
                        orderInfo = JSON.parseObject(data, SupermarketOrderConfirm.class);
                        goodsList = orderInfo.getGoods();
                        order_name = orderInfo.getName();
                        payment_platform = orderInfo.getPayment_platform();
                        tv_delivery_name.setText(orderInfo.getUser_name());
                        tv_delivery_phone.setText(orderInfo.getTenement_phone());
                        tv_delivery_address.setText(orderInfo.getAddress());

                        pay_method = orderInfo.getPayment_method();
                        // Maps the server code to a label: "1" online, "2" cash on delivery, "3"
                        // card. Any other value leaves the label unchanged.
                        if ("1".equals(pay_method)) {
                            tv_pay_method.setText("线上支付");
                        } else if ("2".equals(pay_method)) {
                            tv_pay_method.setText("货到付款");
                        } else if ("3".equals(pay_method)) {
                            tv_pay_method.setText("青鸟驿站卡支付");
                        }
                        tv_delivery_fee.setText("¥" + orderInfo.getDistributed());
                        tv_total.setText("¥ " + orderInfo.getTotal());
                        // Replaces the points amount taken from the intent with the order's
                        // discount value.
                        tv_integral_money.setText("¥" + orderInfo.getDiscount());

                        orderConfirmListViewAdapter = new SupermarketOrderConfirmListViewAdapter
                                (context, goodsList);
                        lv_goods.setAdapter(orderConfirmListViewAdapter);
                    }
                }

                // Transport errors are silent here, and pay_method stays null as on a failed
                // status.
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
        } else toast("网络连接异常");

    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; only the back arrow and the settle button have listeners
        // attached.
        switch (v.getId()) {
            case R.id.iv_top_back:
                backMainSupermarketFragment();
                break;
            case R.id.tv_create_order:
                confirmPay();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the same broadcast and navigation as the back
        // arrow.
        super.onBackPressed();
        backMainSupermarketFragment();
    }

    private void confirmPay() {
        // order details not loaded yet
        if (pay_method == null) {
            return;
        }
        // Only "1" and "2" start a payment; the labelled card code "3" falls through with no
        // action.
        switch (pay_method) {
            case "1":
                payOnline();
                break;
            case "2":
                payCash();
                break;
        }
    }

    /**
     * Posts the order id to confirm cash on delivery. errCode 0 leads to the success helper and
     * any other code to the failure helper, and the loading bar is hidden in onFinished whatever
     * the outcome.
     */
    private void payCash() {
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            Dlog.e(order_id);
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supCardDelivery");
            params.addBodyParameter("order_id", order_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int status = JsonUtils.getErrCode(result);
                    if (status == 0) {
                        sendPaySuccessBroadcast();
                    } else {//failed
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
        } else toast("网络连接异常");
    }

    private void payOnline() {
        // Compares against the exact platform strings from the order; any other value, such as the
        // card platform, goes to the password flow.
        if (payment_platform.equals("微信")) {
            isWeixinAvilible(context);
        } else if (payment_platform.equals("支付宝")) {
            payUseAlipay();
        } else {
            showInputPwdDialog();
        }
    }

    /**
     * Scans all installed packages for the WeChat package name. On the first match it starts
     * payUseWeixin and returns true; otherwise it shows a toast and returns false. payOnline
     * ignores the return value.
     */
    private boolean isWeixinAvilible(Context mContext) {
        final PackageManager packageManager = mContext.getPackageManager();// 获取packagemanager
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

    private void payUseWeixin() {
        Dlog.e("微信支付,订单号:" + order_name);
        // Passes order_name, not order_id, as the order number; the result returns later through
        // the broadcast receiver.
        WxPaymentUtils wxPaymentUtils = new WxPaymentUtils(this, order_name);
        wxPaymentUtils.paymentSupermarket(context);
    }

    private void payUseAlipay() {
        Dlog.e("支付宝支付,订单号:" + order_name + ";支付金额" + orderInfo.getTotal());
        // AliUtils is given mHandler, which receives the result as a message with what 1.
        AliUtils.paySupermarket(this, mHandler, order_name, orderInfo.getTotal(), "http://203.0.113.10/chang_zhi/api/index.php/Api/Alipay/alipay");
    }

    /**
     * Asks the server whether the user already has a payment password. errCode 0 opens the
     * password dialog; any other code offers to set one up instead.
     */
    private void showInputPwdDialog() {
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/isPayPassword");
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    final int status = JsonUtils.getErrCode(result);
                    if (status == 0) {//弹出密码输入框
                        inputLeifengCardPwdDialog = new InputLeifengCardPwdDialog(context, new InputLeifengCardPwdDialog.OnInputLeifengCardPwdListener() {
                            @Override
                            public void onConfirm(String content) {
                                pay_password = content;
                                // An empty entry is rejected locally and the dialog stays open, so
                                // no request is sent without a password.
                                if (TextUtils.isEmpty(pay_password)) {
                                    toast("密码不正确");
                                } else {
                                    inputLeifengCardPwdDialog.dismiss();
                                    payUseLeifengCard();
                                }
                            }
                        });
                        inputLeifengCardPwdDialog.show();
                    } else {//设置支付密码
                        payPwdSettingNoticeDialog = new PayPwdSettingNoticeDialog(context, new PayPwdSettingNoticeDialog.OnButtonClickListener() {
                            @Override
                            public void onRightNow() {
                                // Opens the password setup screen through overlay, leaving this
                                // activity in place so the user can return and pay.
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
        } else toast("网络连接异常");
    }

    /**
     * Posts the user id, order id and entered password. On errCode 0 the success helper runs; on
     * any other code only the server's message is shown and no failure broadcast is sent, so the
     * user stays here and can try again.
     */
    private void payUseLeifengCard() {
        Dlog.e("雷锋卡支付:" + user.getUserid() + ";" + order_id);
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supCardPay");
            params.addBodyParameter("user", user.getUserid());
            params.addBodyParameter("order_id", order_id);
            params.addBodyParameter("pay_password", pay_password);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int status = JsonUtils.getErrCode(result);
                    String msg = JsonUtils.getErrMsg(result);
                    if (status == 0) {
                        sendPaySuccessBroadcast();
                    } else {// failed
                        toast(msg);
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
                    // Runs after success, error or cancel alike, so the loading bar shown above is
                    // always removed.
                    hideLoadingBar();
                }
            });
        } else toast("网络连接异常");
    }

    /**
     * Broadcasts supermarket_pay_success at once, without delay, then opens the order state screen
     * for this order.
     */
    private void backMainSupermarketFragment() {
        Intent intent = new Intent();
        intent.setAction("com.gallevan.communityapp.action.supermarket_pay_success");
        sendBroadcast(intent);
        forwardOrderStateActivity();
    }

    /**
     * After two seconds, broadcasts and opens OrderActivity with tag "2". sendPayDefeatBroadcast
     * does the same with tag "1", so the tag is all OrderActivity gets to tell success from
     * failure.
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
                bundle.putString("tag", "2");
                forward(OrderActivity.class, bundle);
            }
        }, 2000);

    }

    /**
     * Failure counterpart of sendPaySuccessBroadcast, with the same delay and broadcast.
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
                bundle.putString("tag", "1");
                forward(OrderActivity.class, bundle);
            }
        }, 2000);

    }

    /**
     * Passes the order's id, name and platform; the last two are still null if the details never
     * loaded.
     */
    private void forwardOrderStateActivity() {
        Bundle bundle = new Bundle();
        bundle.putString("order_id", order_id);
        bundle.putString("order_name", order_name);
        bundle.putString("payment_platform", payment_platform);
        forward(SupermarketOrderStateActivity.class, bundle);
    }

    /**
     * Created on the main thread, so Alipay results posted to it are handled on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // With what 1, msg.obj is the raw result string, which PayResult parses to
                    // read its status.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Status "9000" runs the success helper. "8000" only shows a toast and does
                    // not navigate, and any other status runs the failure helper.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Dlog.e("支付成功");
                        sendPaySuccessBroadcast();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast("支付结果确认中");
                        } else {
                            sendPayDefeatBroadcast();
                        }
                    }
                    break;
                }
                case 2: {
                    // With what 2, the message object is shown directly in a toast.
                    toast("检查结果为：" + msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * The receiver is always registered in onCreate, so it is always unregistered here. Open
     * dialogs are dismissed so they do not outlive the activity's window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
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
}
