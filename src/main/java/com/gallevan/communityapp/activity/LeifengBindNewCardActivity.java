/*
 * Screen for a newly scanned card. It shows the card number and balance from the "qrCode" and
 * "qrMoney" extras and keeps the card id from "qrId" for requests. Recharge opens
 * LeifengNewCardRechargeActivity for a result, and any returned result resets the shown balance to
 * "0". Binding first asks for confirmation in a BindNewCardDialog, then posts the user id and card
 * id to the wallet binding endpoint. A successful bind broadcasts the card number on the card-bind
 * action and closes the screen.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.view.BindNewCardDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 绑定新卡页
 */
public class LeifengBindNewCardActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Identifies the recharge screen's reply; onActivityResult checks it before zeroing the
     * balance.
     */
    private static final int REQUEST_CODE = 100;
    private static final int RESULT_CODE = 1;

    private ImageView iv_top_back;
    private TextView tv_top_center;

    private TextView tv_bindPayCard;//绑定成支付卡
    private TextView tv_recharge;//给新卡充值

    private Context context;

    /**
     * Overwritten from the launching Intent in initView; getStringExtra returns null when an extra
     * is absent, so these empty defaults do not survive a missing extra.
     */
    private String newCardCode = "";
    private String newCardMoney = "";
    private String newCardId = "";

    private TextView tv_newCardCode;
    private TextView tv_newCardMoney;

    private BindNewCardDialog bindNewCardDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_bind_new_card);
        context = this;
        initView();
    }

    private void initView() {

        newCardCode = getIntent().getStringExtra("qrCode");
        newCardMoney = getIntent().getStringExtra("qrMoney");
        newCardId = getIntent().getStringExtra("qrId");
        Dlog.e(newCardMoney+" GG "+newCardCode);

        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        iv_top_back.setOnClickListener(this);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("绑定新卡");

        //绑定成支付卡
        tv_bindPayCard = (TextView) findViewById(R.id.tv_bindPayCard);
        //给新卡充值
        tv_recharge = (TextView) findViewById(R.id.tv_recharge);
        tv_recharge.setOnClickListener(this);

        tv_bindPayCard.setOnClickListener(this);

        //新卡金额
        tv_newCardMoney = (TextView) findViewById(R.id.tv_newCardMoney);
        tv_newCardMoney.setText(newCardMoney);
        //新卡卡号
        tv_newCardCode = (TextView) findViewById(R.id.tv_newCardCode);
        tv_newCardCode.setText(newCardCode);

    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_recharge:
                // The balance is compared as text, so only the exact string "0" blocks recharge;
                // for example "0.00" still opens the recharge screen.
                if ("0".equals(newCardMoney)){
                    toast("余额为0");
                }else{
                    Bundle bundle = new Bundle();
                    // Balance and card id travel as Strings under "balance" and "id"; REQUEST_CODE
                    // ties the reply to onActivityResult below.
                    bundle.putSerializable("balance",newCardMoney);
                    bundle.putSerializable("id",newCardId);
                    overlay(LeifengNewCardRechargeActivity.class,bundle,REQUEST_CODE);
                }
                break;
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_bindPayCard:
                // A fresh dialog is built on every tap; the field holds the latest one only so
                // onDestroy can dismiss it.
                bindNewCardDialog = new BindNewCardDialog(context,"绑定支付卡","确认将此卡作为支付卡吗\n(此卡上面的钱会自动到您的账户中)",new BindNewCardDialog.OnBindNewCardListener(){
                    @Override
                    public void onConfirm() {
                        bindPayCard();
                    }
                });
                bindNewCardDialog.show();
                break;
        }
    }

    //绑定支付卡
    public void bindPayCard()
    {
        RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/bindingCard");
        requestParams.addBodyParameter("userid",user.getUserid());
        requestParams.addBodyParameter("card_id",newCardId);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Dlog.e(s);

                // errCode 0 means the bind succeeded, 4210 means the card is already bound, and
                // any other code shows the server's errMsg as-is.
                int errCode = JsonUtils.getErrCode(s);
                String errMsg = JsonUtils.getErrMsg(s);

                //绑定成功页面跳转
                if (errCode == 0) {
                    toast("绑定成功");

                    //发送广播
                    Intent card_bind_intent = new Intent("com.gallevan.communityapp.action.card.bind");
                    card_bind_intent.putExtra("cardNum",newCardCode);
                    sendBroadcast(card_bind_intent);

                    finish();
                }else if (errCode ==4210){
                    toast("此卡已经绑定");
                }else {
                    toast(errMsg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-null result for REQUEST_CODE, whatever its resultCode, sets both the shown and
        // stored balance to "0". That value then trips the check in onClick, so a second recharge
        // is refused with a toast.
        if (data!=null){
            Dlog.e(data+"");

            if (requestCode == REQUEST_CODE){
                tv_newCardMoney.setText("0");
                newCardMoney="0";
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismissing an open dialog here keeps it from outliving the activity's window.
        if (bindNewCardDialog!=null)
        {
            bindNewCardDialog.dismiss();
        }
    }
}
