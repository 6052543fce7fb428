/*
 * Loads a coupon order by order_id, lets the user pick at most one coupon, and pays by card with a
 * pay password, by Alipay or by WeChat. Every coupon change re-posts the order-info request with
 * coupon_id, so the server recomputes the total shown on screen. The Alipay path reads the total
 * from orderInfo and both app payments use order_name, so order info must have loaded before
 * paying. All three payment paths end in sendPaySuccessBroadcast: card through its HTTP reply,
 * Alipay through mHandler message 1, and WeChat through the broadcast receiver.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.CouponPayListViewAdapter;
import com.gallevan.communityapp.alipay.AliUtils;
import com.gallevan.communityapp.alipay.PayResult;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.Coupon;
import com.gallevan.communityapp.model.LeifengCouponOrderInfo;
import com.gallevan.communityapp.util.Config;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.InputLeifengCardPwdDialog;
import com.gallevan.communityapp.view.PayPwdSettingNoticeDialog;
import com.gallevan.communityapp.view.PayResultToast;
import com.gallevan.communityapp.wxapi.WxPaymentUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 团购券订单支付：可选一张优惠券，青鸟驿站卡（支付密码）、支付宝或微信支付
 */
public class LeifengCouponPaymentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;//返回按钮
    private TextView tv_top_center;//标题
    private TextView tv_order_name;//订单号
    private TextView tv_shop_name;//商家名称
    private TextView tv_package_name;//套餐名称
    private TextView tv_number;//数量
    private TextView tv_total;//总计
    private LinearLayout ll_coupon;//优惠券
    /**
     * Filled by loadCoupons; the surrounding ll_coupon is hidden when the request fails or returns
     * no coupons.
     */
    private ListView lv_coupon;
    private RadioGroup rg_pay_method;//支付方式
    private TextView tv_pay;//确认支付

    private Context context;
    /**
     * Null until the first successful loadOrderInfo reply; payUseAlipay reads its total, so it
     * must be loaded before an Alipay payment starts.
     */
    private LeifengCouponOrderInfo orderInfo;//订单信息
    /**
     * Set by loadCoupons; the adapter's selection callbacks index into it by row position to get
     * coupon_id.
     */
    private List<Coupon> couponList;
    private CouponPayListViewAdapter couponPayListViewAdapter;

    /**
     * Read from the launching intent; identifies the order in the order-info and card-payment
     * requests.
     */
    private String order_id;
    /**
     * Copied from orderInfo's name on each successful order-info reply and passed as the order
     * number to the Alipay and WeChat payment calls, so it stays null until that reply arrives.
     */
    private String order_name;
    /**
     * Sent as the coupon parameter on every loadOrderInfo call and reset when the server rejects
     * the coupon.
     */
    private String coupon_id = "";//选中的优惠券
    /**
     * Written by the password dialog's confirm callback and read by payUseLeifengCard.
     */
    private String pay_password;//输入的支付密码
    /**
     * Both dialogs are kept as fields so that onDestroy can dismiss them.
     */
    private InputLeifengCardPwdDialog inputLeifengCardPwdDialog;
    private PayPwdSettingNoticeDialog payPwdSettingNoticeDialog;

    /**
     * Handles the WeChat payment result broadcast. weChatPaymentCode 0 takes the success path; a
     * missing extra defaults to -2 and, like any other value, shows the failure toast.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gallevan.communityapp.action.supermarket_wx_pay_success")) {
                int weChatPaymentCode = intent.getIntExtra("weChatPaymentCode", -2);
                Dlog.e("weChatPaymentCode::" + weChatPaymentCode);
                if (weChatPaymentCode == 0) {
                    sendPaySuccessBroadcast();
                } else {
                    PayResultToast.showToast(context, "支付失败!");
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_coupon_payment);
        context = this;

        initView();
        initListener();
        initData();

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
        tv_top_center.setText("支付订单");

        tv_order_name = (TextView) findViewById(R.id.tv_order_name);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_package_name = (TextView) findViewById(R.id.tv_package_name);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_total = (TextView) findViewById(R.id.tv_total);
        ll_coupon = (LinearLayout) findViewById(R.id.ll_coupon);
        lv_coupon = (ListView) findViewById(R.id.lv_coupon);
        rg_pay_method = (RadioGroup) findViewById(R.id.rg_pay_method);
        tv_pay = (TextView) findViewById(R.id.tv_pay);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_pay.setOnClickListener(this);
    }

    private void initData() {
        order_id = getIntent().getStringExtra("order_id");
        Dlog.e(order_id);
        //选择状态是静态的，新订单从未选中开始
        CouponPayListViewAdapter.states.clear();
        // The two requests run concurrently and may return in either order; a coupon reset only
        // refreshes the adapter if loadCoupons has already created it.
        loadOrderInfo();
        loadCoupons();
    }

    //订单信息（coupon 为选中的优惠券，空串为不用券；服务器按它计算总计）
    private void loadOrderInfo() {
        // Only a status-0 reply fills the views. On any other status with a coupon selected, the
        // selection is cleared and the request repeats with no coupon, so a rejected coupon falls
        // back to the plain total. With no coupon selected the error is only toasted, which stops
        // the retry after one round.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams(Config.local_life_leifeng_coupon_order_info);
            params.addBodyParameter("order_id", order_id);
            params.addBodyParameter("coupon", coupon_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int status = JsonUtils.getErrCode(result);
                    String msg = JsonUtils.getErrMsg(result);
                    if (status == 0) {
                        // orderInfo is replaced on each successful reply, so its total follows the
                        // last coupon the server accepted.
                        orderInfo = JSON.parseObject(JsonUtils.getData(result), LeifengCouponOrderInfo.class);
                        order_name = orderInfo.getName();
                        tv_order_name.setText(order_name);
                        tv_shop_name.setText(orderInfo.getSeller());
                        tv_package_name.setText(orderInfo.getGroup_name());
                        tv_number.setText(orderInfo.getNumber());
                        tv_total.setText("¥ " + orderInfo.getTotal());
                    } else {
                        toast(msg);
                        if (!TextUtils.isEmpty(coupon_id)) {//此券不能用：取消选择
                            coupon_id = "";
                            // The adapter's selection states are static, so they are cleared on
                            // the class and the list is redrawn to uncheck the rejected coupon.
                            CouponPayListViewAdapter.states.clear();
                            // The adapter is null if the coupon list has not loaded yet.
                            if (couponPayListViewAdapter != null) {
                                couponPayListViewAdapter.notifyDataSetChanged();
                            }
                            loadOrderInfo();
                        }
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
        } else toast("网络连接异常");
    }

    //可用的优惠券
    private void loadCoupons() {
        // Unlike loadOrderInfo, this method shows no offline toast; when it is called from
        // initData, loadOrderInfo runs just before it and already reports the missing connection.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams(Config.coupon_unused_list);
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int status = JsonUtils.getErrCode(result);
                    if (status == 0) {
                        couponList = JSON.parseArray(JsonUtils.getData(result), Coupon.class);
                        couponPayListViewAdapter = new CouponPayListViewAdapter(context, couponList,
                                new CouponPayListViewAdapter.OnRadioButtonCheckedListener() {
                                    @Override
                                    public void onSelectedPosition(int position) {
                                        // Selecting a row sets coupon_id from that row's coupon
                                        // and re-requests order info; unselecting clears it and
                                        // re-requests. Each change sends a new request.
                                        coupon_id = couponList.get(position).getId();
                                        loadOrderInfo();
                                    }

                                    @Override
                                    public void onUnSelectedPosition(int position) {
                                        coupon_id = "";
                                        loadOrderInfo();
                                    }
                                });
                        lv_coupon.setAdapter(couponPayListViewAdapter);
                        // An empty list hides the whole coupon section.
                        ll_coupon.setVisibility(couponList.size() == 0 ? View.GONE : View.VISIBLE);
                    } else {
                        ll_coupon.setVisibility(View.GONE);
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
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_pay:
                confirmPay();
                break;
            default:
                break;
        }
    }

    private void confirmPay() {
        // Dispatches on the checked radio button. When nothing is checked, RadioGroup returns -1,
        // which matches no case, so nothing happens.
        switch (rg_pay_method.getCheckedRadioButtonId()) {
            case R.id.rb_card:
                showInputPwdDialog();
                break;
            case R.id.rb_alipay:
                payUseAlipay();
                break;
            case R.id.rb_weixin:
                // The installed-app check also starts the WeChat payment itself when it finds the
                // app.
                isWeixinAvilible(context);
                break;
        }
    }

    /**
     * Scans every installed package for WeChat's package name. On the first match it starts
     * payUseWeixin and returns true; with no match, or a null list, it shows a toast and returns
     * false.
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
        // The result does not come back here; it arrives later as the broadcast handled by
        // receiver.
        WxPaymentUtils wxPaymentUtils = new WxPaymentUtils(this, order_name);
        wxPaymentUtils.paymentLocalLife();
    }

    private void payUseAlipay() {
        Dlog.e("支付宝支付,订单号:" + order_name + ";支付金额" + orderInfo.getTotal());
        // Passes the total from orderInfo and the coupon notify URL. AliUtils receives mHandler,
        // whose message with what 1 carries the result string.
        AliUtils.payLocalLife(this, mHandler, order_name, orderInfo.getTotal(), Config.alipay_notify_url_coupon);
    }

    private void showInputPwdDialog() {
        // Asks the server whether the user has a pay password. Status 0 opens the password dialog;
        // any other status opens a notice whose button goes to UpdatePayPasswordTelphoneActivity.
        // A new dialog is built on each tap.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams(Config.pay_pwd_is_setting);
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
                                // An empty entry keeps the dialog open and shows a toast; only
                                // non-empty input dismisses the dialog and submits the payment.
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
                                overlay(UpdatePayPasswordTelphoneActivity.class);
                            }
                        });
                        payPwdSettingNoticeDialog.show();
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
        } else toast("网络连接异常");
    }

    private void payUseLeifengCard() {
        Dlog.e("青鸟驿站卡支付:" + user.getUserid() + ";" + order_id);
        // Posts the user id, order_id and the entered pay_password. The loading bar shown before
        // the request is hidden in onFinished, which runs after success, error or cancel. Status 0
        // takes the shared success path; any other status toasts the server's message.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(Config.local_life_leifeng_coupon_card_pay);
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

    //支付成功：刷新未使用的团购券，去我的团购券
    private void sendPaySuccessBroadcast() {
        PayResultToast.showToast(context, "支付成功!");
        // The 2000 ms delay lets the success toast show before the coupon-used broadcast and the
        // forward to LeifengCouponManagementActivity. onDestroy removes pending handler callbacks,
        // so leaving the page within those two seconds skips both.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("com.gallevan.communityapp.action.coupon.used");
                sendBroadcast(intent);
                forward(LeifengCouponManagementActivity.class);
            }
        }, 2000);
    }

    /**
     * Handles what 1 as an Alipay result: resultStatus 9000 takes the success path, 8000 shows a
     * pending-confirmation toast, and anything else, including null (TextUtils.equals is
     * null-safe), shows failure. sendPaySuccessBroadcast also posts its delayed step on this
     * handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Dlog.e("支付成功");
                        sendPaySuccessBroadcast();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast("支付结果确认中");
                        } else {
                            PayResultToast.showToast(context, "支付失败!");
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from onCreate, dismisses whichever dialogs were created, and
        // drops pending handler work so that no delayed success step runs after the page is gone.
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
        mHandler.removeCallbacksAndMessages(null);
    }
}
