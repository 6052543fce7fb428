/*
 * Reports a card lost by unbinding it. The card id and number arrive as the "id" and "cardNum"
 * extras, and only the number is displayed. Tapping the report button shows a
 * LoseAccountConfimDialog, whose confirm callback posts userid and card_id to the wallet unbinding
 * endpoint. On errCode 0 a LoseAccountSuccessConfimDialog appears, and dismissing it closes the
 * screen. Otherwise the server message, or a network-failure toast, is shown.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.view.LoseAccountConfimDialog;
import com.gallevan.communityapp.view.LoseAccountSuccessConfimDialog;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LeifengCardLoseUnbundActivity extends BaseActivity implements View.OnClickListener{

    private static final int REQUEST_CODE = 100;

    private ImageView iv_top_back;
    private TextView tv_top_center;

    private TextView tv_bankCard;
    private TextView tv_loseAccount;

    /**
     * Both dialogs are created lazily on first use and then reused; onDestroy dismisses whichever
     * exists.
     */
    private LoseAccountConfimDialog accountConfimDialog;

    private LoseAccountSuccessConfimDialog successConfimDialog;


    private Context context;

    private String cardId = "";

    private String cardNum = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leifeng_card_lose_unbund);
        context = this;

        initView();
        initData();
    }

    private void initView() {

        cardId = getIntent().getStringExtra("id");
        cardNum =  getIntent().getStringExtra("cardNum");

        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        iv_top_back.setOnClickListener(this);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("青鸟驿站卡挂失");

        tv_bankCard = (TextView) findViewById(R.id.tv_bankCard);
        //挂失解绑按钮
        tv_loseAccount = (TextView) findViewById(R.id.tv_loseAccount);
        tv_loseAccount.setOnClickListener(this);

        tv_bankCard.setText(cardNum);

    }

    private void initData() {

    }




    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.tv_loseAccount:
                doUnbund();
                break;
            default:
                break;
        }
    }

    private void doUnbund() {
        // Built only on the first tap; later taps show the same instance with the same confirm
        // listener.
        if (accountConfimDialog == null) {
            accountConfimDialog = new LoseAccountConfimDialog(context, new LoseAccountConfimDialog.ButtonClickListener() {

                @Override
                public void Confim() {
                    unBundCard();

                }
            });
        }
        accountConfimDialog.show();
    }


    private void toastUnbundSuccess() {
        if (successConfimDialog == null) {
            successConfimDialog = new LoseAccountSuccessConfimDialog(context);
        }

        // The dismiss listener is set again on every call. However the success dialog is closed,
        // the activity finishes.
        successConfimDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        successConfimDialog.show();
    }

    public void unBundCard()
    {
        RequestParams requestParams = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Wallet/unbundlingCard");
        requestParams.addBodyParameter("userid",user.getUserid());
        requestParams.addBodyParameter("card_id",cardId);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {

                Dlog.e(s);

                // Only errCode 0 counts as success; any other code shows errMsg from the response
                // unchanged.
                int errCode = JsonUtils.getErrCode(s);
                String errMsg = JsonUtils.getErrMsg(s);

                //解绑成功提示
                if (errCode == 0) {
                    toastUnbundSuccess();

                }else {
                    toast(errMsg);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // A network failure leaves the screen open, so the confirm dialog can be used
                // again.
                toast("网络连接失败");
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
    protected void onDestroy() {
        super.onDestroy();

        // Both dialogs are dismissed on destroy so neither outlives the activity's window.
        if (accountConfimDialog!=null)
        {
            accountConfimDialog.dismiss();
        }
        if (successConfimDialog!=null)
        {
            successConfimDialog.dismiss();
        }
    }
}
