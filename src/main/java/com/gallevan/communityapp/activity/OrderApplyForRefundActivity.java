/*
 * Lets the user ask for a return and refund on one order. On creation it reads the order id from
 * the launching Intent, posts it to the refund-amount endpoint and shows the returned data string
 * in the money field. Submitting posts the same order id plus the typed reason to the return
 * endpoint. On error code 0 it broadcasts an order-refund action and closes. Both requests read
 * the order_id field set in initData, and onCreate's call order guarantees initData runs before
 * any submit can be tapped.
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
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class OrderApplyForRefundActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private EditText et_content;
    private TextView tv_money;
    private TextView tv_submit;
    /**
     * Set to this activity in onCreate and used for the connectivity checks before each request.
     */
    private Context context;
    /**
     * Read from the "order_id" Intent extra in initData; stays null if the launching Intent lacks
     * that extra.
     */
    private String order_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_refund);
        context = this;
        // Views must be bound before listeners are attached and before initData, whose callback
        // writes into tv_money.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("退货售后");
        et_content = (EditText) findViewById(R.id.et_content);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_submit = (TextView) findViewById(R.id.tv_submit);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
    }

    private void initData() {
        //获取intent数据
        order_id = getIntent().getStringExtra("order_id");
        Dlog.e(order_id);
        // Without a connection no request is sent and tv_money keeps its layout text.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            String url = "http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Order/orderReturnMoney";
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("order_id", order_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    // Only error code 0 updates the amount, and the data string is shown verbatim
                    // with no formatting; any other code leaves the field unchanged.
                    if (0 == errCode) {
                        String data = JsonUtils.getData(result);
                        tv_money.setText(data);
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
                    // xUtils calls onFinished after success, error or cancellation, so the loading
                    // bar is hidden on every outcome.
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_submit:
                doSubmit();
                break;
            case R.id.iv_top_back:
                finish();
                break;
            default:
                break;
        }
    }

    //申请退货
    private void doSubmit() {
        String content = et_content.getText().toString();
        // TextUtils.isEmpty only checks for null or zero length, so a reason of only spaces is
        // accepted and sent.
        if (TextUtils.isEmpty(content)) {
            toast("请输入退货理由");
        } else {
            if (NetUtils.isConnected(context)) {
                showLoadingBar();
                Dlog.e(order_id + ";" + content);
                String url = "http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Order/orderReturn";
                RequestParams params = new RequestParams(url);
                params.addBodyParameter("order_id", order_id);
                params.addBodyParameter("content", content);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        int errCode = JsonUtils.getErrCode(result);
                        if (0 == errCode) {
                            Intent intent = new Intent();
                            // Any receiver registered for this action is told the order entered
                            // refund; it is sent before the activity closes.
                            intent.setAction("com.gallevan.communityapp.action.order.refund");
                            sendBroadcast(intent);
                            finish();
                            toast("退款审核成功后会自动退到您的钱包中");
                        } else {
                            toast("提交失败");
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
    }
}
