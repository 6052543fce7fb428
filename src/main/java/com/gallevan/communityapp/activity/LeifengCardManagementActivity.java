/*
 * Shows the user's bound cards and lets the user open one to report it lost or unbind it. It also
 * looks up a typed card number before opening the bind page, and sends the user either to change
 * the payment password or to set one first. onCreate builds the views, wires listeners, loads the
 * list and registers a receiver, in that order. initData is the only loader; it runs again when
 * the unbind page returns and when the card-bind broadcast arrives. Every request posts the
 * inherited user's id and treats error code 0 as success.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.LeifengCardLoseAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.LeifengCardLose;
import com.gallevan.communityapp.util.Config;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.PayPwdSettingNoticeDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 青鸟驿站卡管理：已绑定的卡（点击挂失/解绑）、绑定新卡、修改支付密码
 */
public class LeifengCardManagementActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the loss/unbind page; onActivityResult checks only this code, not the
     * result code, so the list reloads however that page closes.
     */
    private static final int REQUEST_CODE_UNBUND = 100;

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ListView lv_card;//已绑定的卡
    private TextView tv_no_card;//没有卡时的提示
    private EditText et_card_number;//新卡卡号
    private TextView tv_bind_new_card;//绑定新卡
    private LinearLayout ll_update_pay_pwd;//修改支付密码

    private Context context;

    /**
     * The same instance is handed to leifengCardLoseAdapter, so it must be changed in place with
     * clear and addAll; assigning a new list would leave the adapter showing the old rows.
     */
    private List<LeifengCardLose> leifengCardLoseList;
    private LeifengCardLoseAdapter leifengCardLoseAdapter;
    private PayPwdSettingNoticeDialog payPwdSettingNoticeDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_card_management);
        context = this;

        // Order matters: initListener needs the views found in initView, and initData fills the
        // list that initView gave to the adapter.
        initView();
        initListener();
        initData();
        // Paired with unregisterReceiver in onDestroy.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.card.bind");
        // receiver is a field initializer, so it already exists by the time onCreate registers it.
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("青鸟驿站卡");
        lv_card = (ListView) findViewById(R.id.lv_card);
        tv_no_card = (TextView) findViewById(R.id.tv_no_card);
        et_card_number = (EditText) findViewById(R.id.et_card_number);
        tv_bind_new_card = (TextView) findViewById(R.id.tv_bind_new_card);
        ll_update_pay_pwd = (LinearLayout) findViewById(R.id.ll_update_pay_pwd);

        leifengCardLoseList = new ArrayList<>();
        leifengCardLoseAdapter = new LeifengCardLoseAdapter(context, leifengCardLoseList);
        lv_card.setAdapter(leifengCardLoseAdapter);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        tv_bind_new_card.setOnClickListener(this);
        ll_update_pay_pwd.setOnClickListener(this);

        //点击一张卡：挂失/解绑
        lv_card.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes straight into leifengCardLoseList because that list is the
                // adapter's data.
                LeifengCardLose leifengCardLose = leifengCardLoseList.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("id", leifengCardLose.getId());
                bundle.putString("cardNum", leifengCardLose.getNumber());
                // Started for a result so that returning reloads the list in onActivityResult; the
                // page gets the card's id and number under the keys id and cardNum.
                overlay(LeifengCardLoseUnbundActivity.class, bundle, REQUEST_CODE_UNBUND);
            }
        });
    }

    //已绑定的卡列表
    private void initData() {
        // With no connection nothing is requested and the current list stays unchanged.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(Config.leifeng_lose_list);
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    // The list is cleared before errCode is checked, so a non-zero code leaves it
                    // empty; e.g. errCode 1 gives size 0 and tv_no_card becomes visible.
                    leifengCardLoseList.clear();
                    if (errCode == 0) {
                        String data = JsonUtils.getData(result);
                        leifengCardLoseList.addAll(JSON.parseArray(data, LeifengCardLose.class));
                    }
                    leifengCardLoseAdapter.notifyDataSetChanged();
                    tv_no_card.setVisibility(leifengCardLoseList.size() == 0 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Hiding in onFinished covers success, error and cancel alike, so the loading
                    // bar never stays up after a failed request.
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    //按卡号查询新卡信息，再去绑定新卡页
    private void searchNewCard() {
        // The number is trimmed, so input of only spaces counts as empty and stops before any
        // request.
        String number = et_card_number.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            toast("请输入卡号");
            return;
        }
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams(Config.get_leifeng_info);
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("number", number);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        String data = JsonUtils.getData(result);
                        Bundle bundle = new Bundle();
                        // The looked-up card's number, money and id go to the bind page as qrCode,
                        // qrMoney and qrId.
                        bundle.putString("qrCode", JsonUtils.getInfo(data, "number"));
                        bundle.putString("qrMoney", JsonUtils.getInfo(data, "money"));
                        bundle.putString("qrId", JsonUtils.getInfo(data, "id"));
                        // The input is cleared only on success, so a failed lookup keeps the typed
                        // number for editing.
                        et_card_number.setText("");
                        // Started without a request code; the reload after binding comes from the
                        // card-bind action that receiver listens for.
                        overlay(LeifengBindNewCardActivity.class, bundle);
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

    //修改支付密码：没有支付密码时先去设置
    private void updatePayPwd() {
        // This check shows no loading bar, so its onFinished has nothing to hide.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams(Config.pay_pwd_is_setting);
            params.addBodyParameter("userid", user.getUserid());
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    // Error code 0 is read as a payment password already being set, so the change
                    // page opens; any other code offers to set one first through the dialog.
                    if (errCode == 0) {
                        overlay(UpdatePayPwdActivity.class);
                    } else {//设置支付密码
                        // Kept in a field so onDestroy can dismiss it; each failed check builds a
                        // new dialog and replaces the reference.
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
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind_new_card://绑定新卡
                searchNewCard();
                break;
            case R.id.ll_update_pay_pwd://修改支付密码
                updatePayPwd();
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //挂失页关闭后刷新卡列表
        if (requestCode == REQUEST_CODE_UNBUND) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in registerUpdateReceiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (payPwdSettingNoticeDialog != null) {
            payPwdSettingNoticeDialog.dismiss();
        }
    }

    /**
     * Reloads the list on the card-bind action; the action string must stay identical to the one
     * added in registerUpdateReceiver.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.gallevan.communityapp.action.card.bind")) {
                initData();
            }
        }
    };
}
