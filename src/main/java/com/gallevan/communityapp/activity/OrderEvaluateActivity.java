/*
 * Lets the user rate an order with a star count and text, then posts the rating to the server.
 * onCreate finds the views, wires the back and submit clicks, and then reads the order id and an
 * optional serialized OrderDetail from the launching Intent, which supply the order name and the
 * goods list. doSubmit checks the input and connectivity, then posts userid, order_id, score and
 * content. If errCode is 0, it broadcasts an evaluation action and closes the screen. The user
 * field is inherited from BaseActivity and must already be set when submit is pressed.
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.OrderGoodsListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.OrderDetail;
import com.gallevan.communityapp.util.Config;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.MyListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单评价：评价星级和评价内容
 */
public class OrderEvaluateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity and is passed to the goods adapter and to NetUtils.isConnected.
     */
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_order_number;
    private MyListView lv_goods;
    private RatingBar rating_bar;
    private EditText et_content;
    private TextView tv_submit;
    /**
     * Sent as the order_id body parameter; it is null if the launching Intent has no "order_id"
     * extra.
     */
    private String order_id;
    private OrderDetail orderDetail;
    private OrderGoodsListViewAdapter orderGoodsListViewAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_evaluate);
        context = this;
        // initView must run first, because initListener and initData both use the views it
        // assigns.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("订单评价");
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        lv_goods = (MyListView) findViewById(R.id.lv_goods);
        lv_goods.setFocusable(false);
        rating_bar = (RatingBar) findViewById(R.id.rating_bar);
        et_content = (EditText) findViewById(R.id.et_content);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    private void initData() {
        //获取intent数据
        order_id = getIntent().getStringExtra("order_id");
        //订单详情还没加载完时为null
        orderDetail = (OrderDetail) getIntent().getSerializableExtra("orderDetail");
        Dlog.e(order_id);
        // Without an OrderDetail, the order name and goods list stay empty, but submitting still
        // works because it needs only order_id.
        if (orderDetail != null) {
            tv_order_number.setText(orderDetail.getOrder_name());
            orderGoodsListViewAdapter = new OrderGoodsListViewAdapter(context, orderDetail.getContent());
            lv_goods.setAdapter(orderGoodsListViewAdapter);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_submit:
                doSubmit();
                break;
            default:
                break;
        }
    }

    //提交评价
    private void doSubmit() {
        // The cast truncates the rating, so 3.5 stars is sent as "3" and 0.5 stars becomes "0",
        // which counts as no rating.
        String score = String.valueOf((int) rating_bar.getRating());
        String content = et_content.getText().toString();
        // The star check runs before the text check, so only the first failing rule is shown to
        // the user.
        if ("0".equals(score)) {
            toast("请选择评价星级");
        } else if (TextUtils.isEmpty(content)) {
            toast("请输入评价内容");
        } else {
            // When offline, no request is built and the loading bar is never shown.
            if (NetUtils.isConnected(context)) {
                // The bar is hidden in onFinished, which xUtils calls after success, error or
                // cancel.
                showLoadingBar();
                Dlog.e(user.getUserid() + ";" + order_id + ";" + score + ";" + content);
                RequestParams params = new RequestParams(Config.order_evaluate_submit);
                params.addBodyParameter("userid", user.getUserid());
                params.addBodyParameter("order_id", order_id);
                params.addBodyParameter("score", score);
                params.addBodyParameter("content", content);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        // Only errCode 0 counts as success; any other code shows the server's
                        // errMsg and keeps the screen open for another try.
                        int errCode = JsonUtils.getErrCode(result);
                        String errMsg = JsonUtils.getErrMsg(result);
                        if (0 == errCode) {
                            Intent intent = new Intent();
                            // Receivers registered for this exact action string get told that an
                            // order was evaluated; the broadcast carries no extras.
                            intent.setAction("com.gallevan.communityapp.action.order.evaluate");
                            sendBroadcast(intent);
                            toast("评价成功");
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
                        // onError and onCancelled do nothing, so hiding the bar here is the only
                        // cleanup on a failed request.
                        hideLoadingBar();
                    }
                });
            } else {
                toast("网络连接异常");
            }
        }
    }
}
