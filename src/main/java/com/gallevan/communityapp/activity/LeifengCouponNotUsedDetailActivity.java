/*
 * Shows one group-buy coupon order, opened with an order id and a coupon code from the intent. The
 * user can request a refund after confirming, or submit a good or bad review. initData loads the
 * order into orderInfo. showOrderInfo then uses its state and pay_state codes to set the status
 * label and to decide whether the refund button and the review section appear. A successful refund
 * or review sends the coupon.used broadcast so the coupon list reloads, then closes this page.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnCommonConfirmListener;
import com.gallevan.communityapp.model.LeifengCouponOrderInfo;
import com.gallevan.communityapp.util.Config;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.CommonConfirmCancelDialog;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 团购券详情：券码、套餐信息，申请退款，评价
 */
public class LeifengCouponNotUsedDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private ImageView iv_top_back;
    private TextView tv_top_center;

    private TextView tv_code;//券码
    private TextView tv_state;//状态
    private ImageView iv_picture;
    private TextView tv_shop_name;//商家名称
    private TextView tv_package_name;//套餐名称
    private TextView tv_buy_time;//购买时间
    private TextView tv_term_validity;//有效期
    private TextView tv_number;//数量
    private TextView tv_total;//总计
    private TextView tv_refund;//申请退款

    private LinearLayout ll_evaluate;//评价
    private RadioButton rb_good;//好评
    private EditText et_content;//评价内容
    private TextView tv_submit;//提交评价

    /**
     * Order id from the intent extra id; used by the info, refund and review requests.
     */
    private String id;//订单id
    /**
     * Shown as is in tv_code; the coupon list passes the coupon's name under this key.
     */
    private String code;//券码
    /**
     * Null until the info request succeeds; showOrderInfo is called only after it is set.
     */
    private LeifengCouponOrderInfo orderInfo;
    private CommonConfirmCancelDialog refundConfirmDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_coupon_not_used_detail);
        context = this;

        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("团购券详情");

        tv_code = (TextView) findViewById(R.id.tv_code);
        tv_state = (TextView) findViewById(R.id.tv_state);
        iv_picture = (ImageView) findViewById(R.id.iv_picture);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_package_name = (TextView) findViewById(R.id.tv_package_name);
        tv_buy_time = (TextView) findViewById(R.id.tv_buy_time);
        tv_term_validity = (TextView) findViewById(R.id.tv_term_validity);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_total = (TextView) findViewById(R.id.tv_total);
        tv_refund = (TextView) findViewById(R.id.tv_refund);

        ll_evaluate = (LinearLayout) findViewById(R.id.ll_evaluate);
        rb_good = (RadioButton) findViewById(R.id.rb_good);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_refund.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    private void initData() {
        id = getIntent().getStringExtra("id");
        code = getIntent().getStringExtra("code");
        // The code appears at once, before the order request returns.
        tv_code.setText(code);
        Dlog.e(id + ";" + code);

        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(Config.local_life_leifeng_coupon_order_info);
            // The info request sends only order_id, with no user id.
            params.addBodyParameter("order_id", id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        // A non-zero code leaves orderInfo null and the page shows only the coupon
                        // code.
                        orderInfo = JSON.parseObject(JsonUtils.getData(result), LeifengCouponOrderInfo.class);
                        showOrderInfo();
                    } else {
                        toast(errMsg);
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

    private void showOrderInfo() {
        ImageOptions options = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_INSIDE)
                .setLoadingDrawableId(R.drawable.iv_goods_loading)
                .build();
        // The picture path is appended to Config.img_url; CENTER_INSIDE keeps the whole image
        // inside the view, and the loading drawable shows until it arrives.
        x.image().bind(iv_picture, Config.img_url + orderInfo.getPic_a(), options);
        tv_shop_name.setText(orderInfo.getSeller());
        tv_package_name.setText(orderInfo.getGroup_name());
        tv_buy_time.setText(orderInfo.getAdd_time());
        // Start and end time are joined by the character 至 (to) into one validity range.
        tv_term_validity.setText(orderInfo.getStart_time() + "至" + orderInfo.getEnd_time());
        tv_number.setText(orderInfo.getNumber());
        tv_total.setText("¥" + orderInfo.getTotal());

        // Label precedence: pay_state 3 wins, so a refunded coupon reads as refunded even when
        // state is 2 or 3. Otherwise state 2 means used and 3 means expired, and anything else,
        // including null, reads as unused.
        String state = orderInfo.getState();
        // pay_state also controls the refund button: it shows for pay_state 2 unless state is 2,
        // so an expired coupon with pay_state 2 can be refunded. The review section needs state 2
        // and evaluate 1.
        String pay_state = orderInfo.getPay_state();
        if ("3".equals(pay_state)) {
            tv_state.setText("已退款");
        } else if ("2".equals(state)) {
            tv_state.setText("已使用");
        } else if ("3".equals(state)) {
            tv_state.setText("已过期");
        } else {
            tv_state.setText("未使用");
        }
        //已支付且未使用的券可以退款
        tv_refund.setVisibility("2".equals(pay_state) && !"2".equals(state) ? View.VISIBLE : View.GONE);
        //已使用且未评价的券可以评价
        ll_evaluate.setVisibility("2".equals(state) && "1".equals(orderInfo.getEvaluate()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_refund:
                // A new dialog is built on each tap and kept in a field so onDestroy can dismiss
                // it.
                refundConfirmDialog = new CommonConfirmCancelDialog(context, "确定申请退款?", new OnCommonConfirmListener() {
                    @Override
                    public void onConfirm() {
                        refund();
                    }
                });
                refundConfirmDialog.show();
                break;
            case R.id.tv_submit:
                evaluate();
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    //申请退款
    private void refund() {
        // Same endpoint and parameters as the list's expired-tab refund, using the order id from
        // the intent.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(Config.leifeng_coupon_refund);
            params.addBodyParameter("user", user.getUserid());
            params.addBodyParameter("order_id", id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        toast("申请退款成功");
                        // Broadcast before finish so the coupon list reloads its used or expired
                        // tab.
                        sendCouponUsedBroadcast();
                        finish();
                    } else {
                        toast(errMsg);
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

    //提交评价
    private void evaluate() {
        // Content is trimmed, so whitespace-only input is stopped before any request.
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            toast("请输入评价内容");
            return;
        }
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(Config.leifeng_coupon_evaluate);
            params.addBodyParameter("user", user.getUserid());
            params.addBodyParameter("order_id", id);
            // A checked good-review button sends 1; otherwise 2 is sent.
            params.addBodyParameter("state", rb_good.isChecked() ? "1" : "2");//1 好评，2 差评
            params.addBodyParameter("content", content);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        toast("评价成功");
                        // A review changes the order's evaluate flag on the server side, so the
                        // lists are told to reload as well.
                        sendCouponUsedBroadcast();
                        finish();
                    } else {
                        toast(errMsg);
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

    //券的状态变了，刷新团购券列表
    private void sendCouponUsedBroadcast() {
        // The action string must match the one LeifengCouponManagementActivity registers for its
        // receiver.
        Intent intent = new Intent("com.gallevan.communityapp.action.coupon.used");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refundConfirmDialog != null) {
            refundConfirmDialog.dismiss();
        }
    }
}
