/*
 * Shows the signed-in user's point total and point history. onCreate binds the views, then sends
 * two independent POST requests keyed by the user id: one for the current total and one for the
 * log. Each callback fills only its own views, and only when the error code is 0, so the two can
 * finish in either order. A click on the back arrow closes the screen, and a click on the rule
 * icon passes LeifengIntegralRoleActivity.class to overlay.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.LeifengIntegralAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.LeifengIntegral;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 积分管理
 */

public class LeifengIntegralManagementActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds the activity itself, for the connectivity checks and for building the list adapter
	 * inside the callbacks.
	 */
	private Context context;
	private ImageView iv_top_back;
	private TextView tv_top_center;

	private TextView tv_integral;
	private TextView tv_current_integral;
	private ImageView iv_integral_role;
	private ListView  lv_integralRole;

	/**
	 * The point total as text from the server. It is written to both tv_integral and
	 * tv_current_integral, so the two always show the same value.
	 */
	private String integral;
	private LeifengIntegralAdapter integralAdapter;
	/**
	 * Replaced whole on each successful log response, and the adapter is rebuilt around the new
	 * list rather than refreshed.
	 */
	private List<LeifengIntegral> integralList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leifeng_integral_management);
		context = this;

		// The views must be bound first, because both request callbacks write into them.
		initView();
		initData();//数据
		initListData();//列表中的数据
	}

	private void initView() {

		iv_top_back= (ImageView) findViewById(R.id.iv_top_back);
		iv_top_back.setOnClickListener(this);

		tv_top_center= (TextView) findViewById(R.id.tv_top_center);
		tv_top_center.setText("积分管理");

		tv_integral= (TextView) findViewById(R.id.tv_integral);
		tv_current_integral= (TextView) findViewById(R.id.tv_current_integral);
		iv_integral_role= (ImageView) findViewById(R.id.iv_integral_role);
		iv_integral_role.setOnClickListener(this);

		lv_integralRole= (ListView) findViewById(R.id.lv_integralRole);


	}

	private void initData() {

		// Without a connection no request is sent and only a toast appears, so the total keeps its
		// layout text.
		if (NetUtils.isConnected(context)){

			RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Integral/integral");
			params.addBodyParameter("userid",user.getUserid());
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Dlog.e(result);

					// The response envelope is read for an error code and a data payload. A code
					// of 0 is treated as success, and any other code is ignored without a message.
					int erroCode = JsonUtils.getErrCode(result);
					String data = JsonUtils.getData(result);
					if (erroCode==0){
						// The total is read from the data payload by its "integral" key rather
						// than parsed into a model.
						integral = JsonUtils.getInfo(data,"integral");

						tv_integral.setText(integral);
						tv_current_integral.setText(integral);

					}

				}

				// Failure, cancellation and completion are not handled, so a failed request leaves
				// the views unchanged and shows no message.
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


		}else{
			toast("网络连接异常");
		}

	}

	private void initListData() {
		if (NetUtils.isConnected(context)){

			RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/UserCenter/Integral/integralLog");
			params.addBodyParameter("userid",user.getUserid());
			x.http().post(params, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {
					Dlog.e(result);

					int erroCode = JsonUtils.getErrCode(result);
					String data = JsonUtils.getData(result);
					if (erroCode==0){
						// The data payload must be a JSON array; fastjson maps each element onto a
						// LeifengIntegral.
						integralList = JSON.parseArray(data,LeifengIntegral.class);
						integralAdapter = new LeifengIntegralAdapter(context,integralList);
						lv_integralRole.setAdapter(integralAdapter);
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
		}else{
			toast("网络连接异常");
		}

	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through with no action.
		switch (v.getId()){
			case R.id.iv_top_back:
				finish();
				break;
			case R.id.iv_integral_role://规则
				overlay(LeifengIntegralRoleActivity.class);
				break;
		}
	}
}
