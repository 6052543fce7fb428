/*
 * Shows the user's delivery addresses, lets them pick one, and lets them edit, delete or choose a
 * default. initData posts user.getUserid() to the address endpoint and parses the returned data
 * array into deliveryAddressList. It then either shows that list through a freshly built adapter
 * or shows the empty-state text. Edit, delete and set-default actions come back through the
 * adapter's callbacks. Delete and set-default post to the server and call initData again on
 * success, and a broadcast for an added address triggers the same reload. Tapping a row hands that
 * address back to the caller as the activity result and closes the screen.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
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
 * 收货地址选择页面
 */
public class DeliveryAddressSelectActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_add_address;
    private ListView lv_address;
    private TextView tv_no_address;

    /**
     * Replaced wholesale on each successful load. Every position passed to the adapter callbacks
     * and the item click listener indexes into the current value of this field.
     */
    private List<DeliveryAddress> deliveryAddressList;

    /**
     * Rebuilt on every successful load rather than updated in place, so it always wraps the latest
     * deliveryAddressList.
     */
    private DeliveryAddressListViewAdapter deliveryAddressListViewAdapter;
    private CommonConfirmCancelDialog confirmDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_address);

        context = this;
        initView();
        initListener();
        initData();
        //注册地址更新广播
        registerUpdateReceiver();
    }

    /**
     * 注册地址添加广播
     */
    private void registerUpdateReceiver() {
        // The filter matches only the add action, so other broadcasts never reach the receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.delivery_address_add");
        registerReceiver(receiver, intentFilter);
    }

    /**
     * 接收地址添加的广播，重新加载地址列表
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gallevan.communityapp.action.delivery_address_add")) {
                // Re-running the full load replaces the list and adapter, so the newly added
                // address appears without the user refreshing.
                initData();
            }
        }
    };

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("收货地址");
        tv_add_address = (TextView) findViewById(R.id.tv_add_address);
        lv_address = (ListView) findViewById(R.id.lv_address);
        tv_no_address = (TextView) findViewById(R.id.tv_no_address);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_add_address.setOnClickListener(this);
    }

    /**
     * When there is no connection, only a toast is shown and the list keeps whatever it showed
     * before.
     */
    private void initData() {
        Dlog.e(user.getUserid());
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/SupAddress/address");
            params.addBodyParameter("userid", user.getUserid());
            // onFinished hides the loading bar shown above, whatever the outcome. onError and
            // onCancelled leave the screen as it was.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errcode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // A non-zero errcode is ignored here: the previous list and visibility stay
                    // unchanged and no message is shown.
                    if (errcode == 0) {
                        deliveryAddressList = JSON.parseArray(data, DeliveryAddress.class);
                        //判断是否有地址
                        if (deliveryAddressList != null && deliveryAddressList.size() > 0) {
                            lv_address.setVisibility(View.VISIBLE);
                            tv_no_address.setVisibility(View.GONE);
                            //适配器
                            deliveryAddressListViewAdapter = new DeliveryAddressListViewAdapter(context,
                                    deliveryAddressList,
                                    new OnDeliveryAddressTextListener() {
                                        @Override
                                        public void onEditAddress(int position) {
                                            Bundle bundle = new Bundle();
                                            // The edit screen gets the whole item under
                                            // "delivery_address", which requires
                                            // DeliveryAddress to be Serializable.
                                            bundle.putSerializable("delivery_address", deliveryAddressList.get(position));
                                            overlay(DeliveryAddressEditActivity.class, bundle);
                                        }

                                        @Override
                                        public void onDeleteAddress(int position) {
                                            // The server is given the item's id, not its list
                                            // position, so deleting stays correct even though
                                            // positions shift after the reload.
                                            String address_id = deliveryAddressList.get(position).getId();
                                            deleteAddress(address_id);
                                        }

                                        @Override
                                        public void onSetDefaultAddress(int position) {
                                            setDefaultAddress(position);
                                        }
                                    });
                            lv_address.setAdapter(deliveryAddressListViewAdapter);
                            //添加地址成功之后需要更新适配器
                            deliveryAddressListViewAdapter.notifyDataSetChanged();
                            //点击地址，选择地址
                            lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                // No header views are added to lv_address here, so position maps
                                // straight onto deliveryAddressList.
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("delivery_address", deliveryAddressList.get(position));
                                    intent.putExtras(bundle);
                                    // The result code 0 has the same value as RESULT_CANCELED, so
                                    // a caller finds the choice by reading the "delivery_address"
                                    // extra rather than by testing for RESULT_OK.
                                    setResult(0, intent);
                                    finish();
                                }
                            });
                        } else {
                            // A null parse result and an empty array both end here and show the
                            // empty-state text instead of the list.
                            lv_address.setVisibility(View.GONE);
                            tv_no_address.setVisibility(View.VISIBLE);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * 删除收货地址
     */
    private void deleteAddress(String address_id) {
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
                    int errcode = JsonUtils.getErrCode(result);
                    String errmsg = JsonUtils.getErrMsg(result);
                    if (errcode == 0) {
                        initData();
                    } else {
                        toast(errmsg);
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
     * 设置默认收货地址
     */
    private void setDefaultAddress(int position) {
        // Unlike deleteAddress, this takes a list position and looks up the id itself, so it must
        // be called before deliveryAddressList is replaced.
        String address_id = deliveryAddressList.get(position).getId();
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
                    int errcode = JsonUtils.getErrCode(result);
                    String errmsg = JsonUtils.getErrMsg(result);
                    if (errcode == 0) {
                        // Reloading lets the server's updated default flag reach the adapter; no
                        // local item is changed.
                        initData();
                    } else {
                        toast(errmsg);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_add_address:
                // The new address does not come back as a result here. The list refreshes when the
                // add broadcast reaches the receiver.
                overlay(DeliveryAddressAddActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in onCreate, so it is unregistered here to keep it from
        // outliving the activity.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }
}
