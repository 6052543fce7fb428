/*
 * Shows the signed-in user's delivery addresses in a list and lets the user edit one, delete one
 * or make one the default. initData posts the user id to the server, parses the returned data into
 * DeliveryAddress objects and builds a new adapter. The adapter's row callbacks send edits to
 * DeliveryAddressEditActivity and send deletes or default changes to their own POST requests.
 * Every successful delete or default change calls initData again, so the list is reloaded from the
 * server after each change. Adds and edits happen in other screens, which send the
 * delivery_address_add broadcast. The receiver registered in onCreate and removed in onDestroy
 * reloads the list when that broadcast arrives.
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.DeliveryAddressListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnDeliveryAddressTextListener;
import com.gallevan.communityapp.model.DeliveryAddress;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.CommonConfirmCancelDialog;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 管理收获地址页面
 */
public class DeliveryAddressActivity extends BaseActivity implements View.OnClickListener {

    // 上下文
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ListView lv_address;
    private TextView tv_no_address;
    private TextView tv_add_address;

    // 收货地址
    private List<DeliveryAddress> deliveryAddressList;
    /**
     * A new adapter is created on every successful load rather than reused, so it always wraps the
     * list object that was just parsed.
     */
    private DeliveryAddressListViewAdapter deliveryAddressListViewAdapter;

    private CommonConfirmCancelDialog confirmDialog;

    // 地址变更后刷新列表的广播接收器
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the action registered in registerUpdateReceiver is handled. The add screen
            // sends it after a save, and the edit screen sends it after a save or a delete, so
            // each of them triggers a full reload through initData.
            if (intent.getAction().equals("com.gallevan.communityapp.action.delivery_address_add")) {
                initData();
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);
        context = this;
        initView();
        initListener();
        initData();
        // Registration happens after the first load, and the receiver stays registered until
        // onDestroy. This lets it catch broadcasts sent while the add or edit screen is in front
        // of this one.
        registerUpdateReceiver();
    }

    //注册广播
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.delivery_address_add");//添加广播

        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) this.findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) this.findViewById(R.id.tv_top_center);
        tv_top_center.setText("收货地址");
        lv_address = (ListView) this.findViewById(R.id.lv_address);
        tv_no_address = (TextView) this.findViewById(R.id.tv_no_address);
        tv_add_address = (TextView) this.findViewById(R.id.tv_add_address);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_add_address.setOnClickListener(this);
    }

    private void initData() {

        Dlog.e(user.getUserid());

        // When offline, no request is made and only a toast is shown, so the list keeps whatever
        // it displayed before.
        if (NetUtils.isConnected(context)) {

            // The loading bar shown here is hidden in onFinished, which the xUtils callback runs
            // after success, error or cancellation alike.
            showLoadingBar();

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/SupAddress/address");
            params.addBodyParameter("userid", user.getUserid());

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);

                    // Only errCode 0 changes the view. Any other code leaves the list and the
                    // empty-state text exactly as they were, and no message is shown here, unlike
                    // in deleteAddress and setDefaultAddress.
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // 服务器返回结果正常

                        deliveryAddressList = JSON.parseArray(data, DeliveryAddress.class);
                        // A null or empty parse result shows the empty-state text and hides the
                        // list. For example, a response whose data parses to zero items hides the
                        // list view even if it held rows before.
                        if (deliveryAddressList != null && deliveryAddressList.size() > 0) {
                            // 有收货地址

                            tv_no_address.setVisibility(View.GONE);
                            lv_address.setVisibility(View.VISIBLE);

                            // The callbacks read the deliveryAddressList field at click time. Each
                            // reload replaces both that field and the adapter together, so a row
                            // position always indexes the same list the adapter shows.
                            deliveryAddressListViewAdapter = new DeliveryAddressListViewAdapter(context, deliveryAddressList, new OnDeliveryAddressTextListener() {
                                @Override
                                public void onEditAddress(int position) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("delivery_address", deliveryAddressList.get(position));
                                    // The tapped address is passed under the delivery_address key.
                                    // DeliveryAddressEditActivity reads that same key back from
                                    // its intent, so the two strings must stay identical.
                                    overlay(DeliveryAddressEditActivity.class, bundle);
                                }

                                @Override
                                public void onDeleteAddress(int position) {
                                    String address_id = deliveryAddressList.get(position).getId();
                                    // Deletion starts as soon as the row callback fires; no
                                    // confirmation dialog is shown on this screen.
                                    deleteAddress(address_id);
                                }

                                @Override
                                public void onSetDefaultAddress(int position) {
                                    String address_id = deliveryAddressList.get(position).getId();
                                    setDefaultAddress(address_id);
                                }
                            });
                            lv_address.setAdapter(deliveryAddressListViewAdapter);
                            deliveryAddressListViewAdapter.notifyDataSetChanged();

                        } else {
                            // 没有收货地址

                            tv_no_address.setVisibility(View.VISIBLE);
                            lv_address.setVisibility(View.GONE);
                        }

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
                    hideLoadingBar();
                }
            });

        } else {
            toast("网络连接异常");
        }
    }

    // 收货地址删除操作
    private void deleteAddress(String address_id) {

        // deleteAddress sends both userid and address_id. On errCode 0 it reloads through
        // initData, which shows its own loading bar; on any other code it shows the server's
        // errMsg.
        Dlog.e(user.getUserid() + ";" + address_id);

        if (NetUtils.isConnected(context)) {

            showLoadingBar();

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/SupAddress/delAddress");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("address_id", address_id);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    // A successful delete is not removed from the local list. The whole list is
                    // fetched again, so the display only changes once that second request
                    // succeeds.
                    if (errCode == 0) {
                        // 服务器返回结果正常

                        initData();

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
                    hideLoadingBar();
                }
            });

        } else {
            toast("网络连接异常");
        }
    }

    // 设置默认地址
    private void setDefaultAddress(String address_id) {

        // setDefaultAddress follows the same pattern as deleteAddress, against the setAddress
        // endpoint. Which address is now the default is only visible after initData reloads the
        // list.
        Dlog.e(user.getUserid() + ";" + address_id);

        if (NetUtils.isConnected(context)) {

            showLoadingBar();

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/SupAddress/setAddress");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("address_id", address_id);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        // 服务器返回结果正常

                        initData();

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
                    hideLoadingBar();
                }
            });

        } else {
            toast("网络连接异常");
        }

    }

    @Override
    public void onClick(View v) {
        // Only the add button and the back arrow are wired to this listener in initListener, so
        // these two ids are the only cases.
        switch (v.getId()) {
            // The add screen reports success through the broadcast rather than a result, so no
            // request code is needed here.
            case R.id.tv_add_address:
                // 增加地址

                overlay(DeliveryAddressAddActivity.class);

                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering pairs with the registration in onCreate, so the receiver does not outlive
        // the activity.
        if (receiver != null)
            unregisterReceiver(receiver);

        if (confirmDialog != null) confirmDialog.dismiss();
    }
}
