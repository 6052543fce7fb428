/*
 * Lets the user prestore an amount they type in for one fee kind and pay it by WeChat or Alipay.
 * The fee type arrives as "rentalType". initData labels the screen with it and mirrors the typed
 * amount into the total view, the radio group sets payment_method, and the confirm click routes on
 * that value. Alipay results come back as messages to mHandler, while WeChat results arrive as a
 * broadcast caught by receiver, which is registered in onCreate and unregistered in onDestroy.
 * Either success path shows a toast and closes the page after two seconds.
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
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.alipay.AliUtils;
import com.gallevan.communityapp.alipay.PayResult;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.view.PayResultToast;
import com.gallevan.communityapp.wxapi.WxPaymentUtils;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

//物业缴费预定页面
public class PropertyPredictActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_total;
    private TextView tv_payConfim;
    private RadioGroup rg_property;
    private RadioButton rb_weixin, rb_alipay;
    private Context context;
    private TextView tv_propertyType;
    private EditText et_predict_money;
    /**
     * Empty until a radio button is checked; "1" means WeChat and "2" Alipay, and any other value
     * makes propertyConfim ask the user to choose.
     */
    private String payment_method = "";
    /**
     * Display string only: the typed text with a ￥ prefix.
     */
    private String total;
    /**
     * Raw text of the amount field, read at the moment a payment starts.
     */
    private String strMoney;
    private String type;
    /**
     * Set once in initData and replaced before every Alipay payment; the WeChat path uses whatever
     * value it holds at that time.
     */
    private String order_number;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_predict);
        context = this;
        initView();
        initListener();
        initData();
        // Registered before any payment can start, so a WeChat result broadcast cannot arrive
        // unheard; onDestroy undoes it.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Must match the action string the WeChat result sender broadcasts, and the check in
        // receiver.onReceive.
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_wx_pay_success");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        //返回
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        //标题
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("预交缴费");
        //缴费类型
        tv_propertyType = (TextView) findViewById(R.id.tv_propertyType);
        //预交金额
        tv_total = (TextView) findViewById(R.id.tv_total);
        //确认支付
        tv_payConfim = (TextView) findViewById(R.id.tv_payConfim);
        //输入金额
        et_predict_money = (EditText) findViewById(R.id.et_predict_money);
        //支付方式
        rg_property = (RadioGroup) findViewById(R.id.radioGroup);
        rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
        rb_alipay = (RadioButton) findViewById(R.id.rb_alipay);

        // Checking a radio only records the method; no payment starts until the confirm view is
        // tapped.
        rg_property.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    //微信
                    case R.id.rb_weixin:
                        payment_method = "1";
                        break;
                    //支付宝
                    case R.id.rb_alipay:
                        payment_method = "2";
                        break;
                }
            }
        });
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_payConfim.setOnClickListener(this);
    }

    //日期时间（到毫秒）加三位随机数作为订单号
    private String getOrderNumber() {
        // The 17-digit timestamp plus a three-digit random suffix always gives a 20-character
        // number.
        SimpleDateFormat simpleDateFormat;
        simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date date = new Date();
        String str = simpleDateFormat.format(date);
        Random random = new SecureRandom();
        // 999 - 100 + 1 = 900, so nextInt returns 0 to 899; adding 100 gives 100 to 999, which is
        // always three digits.
        int rannum = random.nextInt(999 - 100 + 1) + 100;
        return str + rannum;
    }

    private void initData() {
        // Uses the same "1" to "6" codes as the bill page; other values leave the type label as
        // the layout sets it.
        type = getIntent().getStringExtra("rentalType");

        order_number = getOrderNumber();

        if ("1".equals(type)) {
            //物业费
            tv_propertyType.setText("物业费");
        } else if ("2".equals(type)) {
            //水费
            tv_propertyType.setText("水费");
        } else if ("3".equals(type)) {
            //电费
            tv_propertyType.setText("电费");
        } else if ("4".equals(type)) {
            //卫生费
            tv_propertyType.setText("卫生费");
        } else if ("5".equals(type)) {
            //燃气费
            tv_propertyType.setText("燃气费");
        } else if ("6".equals(type)) {
            //电梯费
            tv_propertyType.setText("电梯费");
        }

        et_predict_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole field is re-read on every change, e.g. typing "5" then "0" shows
                // "￥50"; clearing the field shows just "￥".
                total = "￥" + et_predict_money.getText().toString();
                tv_total.setText(total);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //确认支付
            case R.id.tv_payConfim:
                propertyConfim();
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    public void propertyConfim() {
        if ("1".equals(payment_method)) {
            // The check itself starts the WeChat payment when the app is found; the boolean it
            // returns is not used here.
            isWeixinAvilible(context);
        } else if ("2".equals(payment_method)) {
            payUseAlipay();
        } else {
            toast("请选择支付方式");
        }
    }

    private boolean isWeixinAvilible(Context mContext) {
        //检查手机有无微信应用
        PackageManager packageManager = mContext.getPackageManager();
        // Scans every installed package; the loop stops at the first package name that matches and
        // starts the payment from there.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    payUseWeixin();
                    return true;
                }
            }
        }
        // Reached when no package matches or the list is null.
        toast("您的手机没有安装微信");
        return false;
    }

    private void payUseWeixin() {
        // The amount is taken at click time without any check, so an empty field is passed on as
        // an empty string.
        strMoney = et_predict_money.getText().toString();
        Dlog.e("微信支付:" + strMoney + ";" + type);
        // Uses the order number made in initData, so repeated WeChat attempts on this page share
        // one number.
        WxPaymentUtils wxPaymentUtils = new WxPaymentUtils(this, order_number);
        wxPaymentUtils.paymentPropertyPredict(context, user.getUserid(), strMoney, type);
    }

    private void payUseAlipay() {
        order_number = getOrderNumber();//每次支付一个新订单号
        strMoney = et_predict_money.getText().toString();
        Dlog.e("支付宝支付," + "订单号:" + order_number + ";" + "支付金额" + strMoney + ";" + "缴费类型:" + type);
        // mHandler is passed so that the Alipay result comes back as a message with what 1.
        AliUtils.payPropertyPredict(this, mHandler, order_number, strMoney, "http://203.0.113.10/chang_zhi/api/index.php/Api/AlipayPrestore/alipay", user.getUserid(), type);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Created on the main thread with the no-argument constructor, so it handles messages on the
     * main looper. what 1 carries an Alipay result string and what 2 a check result that is only
     * shown as a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //支付宝支付结果
                case 1: {
                    // msg.obj must be the raw result String that PayResult parses.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        PayResultToast.showToast(context, "支付成功!");
                        // The two-second delay keeps the success toast visible before the page
                        // closes.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 2000);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            toast("支付结果确认中");
                        } else {
                            // 其他值判断为支付失败
                            PayResultToast.showToast(context, "支付失败");
                        }
                    }
                    break;
                }
                //检查结果
                case 2: {
                    toast("检查结果为：" + msg.obj);
                    break;
                }
            }
        }
    };


    //微信支付广播
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gallevan.communityapp.action.supermarket_wx_pay_success")) {
                //微信返回错误码
                int weChatPaymentCode = intent.getIntExtra("weChatPaymentCode", -2);
                Dlog.e("weChatPaymentCode::" + weChatPaymentCode);
                if (weChatPaymentCode == 0) {
                    PayResultToast.showToast(context, "支付成功!");
                    //两秒后关闭页面
                    new java.util.Timer().schedule(new java.util.TimerTask() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                } else {
                    PayResultToast.showToast(context, "支付失败!");
                }
            }
        }
    };
}
