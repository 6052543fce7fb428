/*
 * Redeems a recharge card for the stored user as soon as the screen opens, and shows the balance
 * passed in. initView reads the user, the balance and the card id, then initData posts the user id
 * and the card id. On error code 0 the screen returns result code 100 to its caller and closes; on
 * any other code it stays open and shows a toast.
 */
package com.gallevan.communityapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.UserSaveUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 卡充值
 */

public class LeifengNewCardRechargeActivity extends Activity{


	/**
	 * Passed to setResult on a successful recharge, so the caller can recognise this outcome.
	 */
	private final static int RESULT_CODE = 100;

	private TextView tv_balance;

	/**
	 * Both are overwritten from the Intent in initView, and a missing extra leaves them null
	 * rather than empty.
	 */
	private String balance="";
	private String id="";
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leifeng_new_card_recharge);

		// Must come before initData, which reads the user and id that this call sets.
		initView();
		// When the activity is recreated, for example after rotation, the card is not posted a
		// second time.
		if (savedInstanceState == null) {//重建的页面不再重复转入
			initData();
		}
	}

	private void initData() {

		RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Wallet/rechargeCard");
		params.addBodyParameter("userid",user.getUserid());
		params.addBodyParameter("card_id",id);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {

				Dlog.e(result);

				int erroCode = JsonUtils.getErrCode(result);
				if (erroCode==0){
					// The Intent carries no extras; only the result code reports success.
					Intent intent=new Intent();
					setResult(RESULT_CODE,intent);
					finish();
				}else {
					Toast.makeText(LeifengNewCardRechargeActivity.this,"充值失败",Toast.LENGTH_LONG).show();
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Every transport failure, including having no connection, ends here, because no
				// connectivity check comes before the request.
				Toast.makeText(LeifengNewCardRechargeActivity.this,"网络连接失败",Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	private void initView() {
		// The stored user is cast to User, and initData then calls getUserid on it directly.
		user = (User) UserSaveUtil.readUser(LeifengNewCardRechargeActivity.this);

		balance=getIntent().getStringExtra("balance");
		id=getIntent().getStringExtra("id");
		tv_balance= (TextView) findViewById(R.id.tv_balance);
		tv_balance.setText(balance);
	}
}
