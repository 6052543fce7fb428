/*
 * Collects a recipient name, phone number and address, then posts them with the user id to create
 * a new delivery address. doSave rejects the first empty field with a toast; otherwise it sends
 * the request. On errCode 0 it broadcasts delivery_address_add, which makes
 * DeliveryAddressActivity reload its list, and then closes. A server error shows the returned
 * message and keeps the form open so the user can correct it.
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

/**
 * 收获地址添加页面
 */
public class DeliveryAddressAddActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_top_right;
    private EditText et_delivery_name;
    private EditText et_delivery_phone;
    private EditText et_delivery_address;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address_add);
        context = this;
        initView();
        initListener();
    }

    private void initView() {
        iv_top_back = (ImageView) this.findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) this.findViewById(R.id.tv_top_center);
        tv_top_center.setText("新增地址");
        tv_top_right = (TextView) this.findViewById(R.id.tv_top_right);
        tv_top_right.setText("保存");

        et_delivery_name = (EditText) this.findViewById(R.id.et_delivery_name);
        et_delivery_phone = (EditText) this.findViewById(R.id.et_delivery_phone);
        et_delivery_address = (EditText) this.findViewById(R.id.et_delivery_address);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_top_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_top_right:
                // 保存地址信息
                doSave();
                break;
        }
    }

    private void doSave() {
        String delivery_name = et_delivery_name.getText().toString();
        String delivery_phone = et_delivery_phone.getText().toString();
        String delivery_address = et_delivery_address.getText().toString();

        // Checks run in a fixed order and stop at the first gap. For example, with the name filled
        // and both phone and address empty, only the phone prompt appears.
        if (TextUtils.isEmpty(delivery_name)) {
            toast("请填写收货人姓名");
        } else if (TextUtils.isEmpty(delivery_phone)) {
            toast("请填写收货人电话");
        } else if (TextUtils.isEmpty(delivery_address)) {
            toast("请填写收货地址");
        } else {

            // The values are sent exactly as typed, untrimmed, under the server keys user_name,
            // telephone and address.
            Dlog.e(user.getUserid() + ";" + delivery_name + ";" + delivery_phone + ";" + delivery_address);

            if (NetUtils.isConnected(context)) {
                showLoadingBar();

                RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/SupAddress/addAddress");
                params.addBodyParameter("userid", user.getUserid());
                params.addBodyParameter("user_name", delivery_name);
                params.addBodyParameter("telephone", delivery_phone);
                params.addBodyParameter("address", delivery_address);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        int errCode = JsonUtils.getErrCode(result);
                        String errMsg = JsonUtils.getErrMsg(result);

                        if (errCode == 0) {
                            // 返回数据正常

                            Intent intent = new Intent("com.gallevan.communityapp.action.delivery_address_add");
                            // The broadcast must be sent before finish. DeliveryAddressActivity is
                            // still registered underneath and reloads its list when the broadcast
                            // arrives, since this screen returns no result.
                            DeliveryAddressAddActivity.this.sendBroadcast(intent);

                            // Closing only on errCode 0 keeps the typed values in place after a
                            // server error.
                            finish();
                        } else {
                            // 服务器返回错误信息

                            toast(errMsg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // 不做处理
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        // Runs after success, error or cancellation, so the loading bar is hidden
                        // even when the request fails.
                        DeliveryAddressAddActivity.this.hideLoadingBar();
                    }
                });
            }
        }
    }
}
