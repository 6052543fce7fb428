/*
 * Receives the WeChat SDK's payment result and stores its error code in a static field of
 * WxPaymentUtils. It also broadcasts the code on the supermarket payment action, so both code that
 * reads the field and registered receivers can learn the outcome. The activity finishes whatever
 * the response was.
 */
package com.gallevan.communityapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallevan.communityapp.Manifest;
import com.gallevan.communityapp.MyApplication;
import com.gallevan.communityapp.util.Dlog;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信支付结果回调
 * 
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI iwxapi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		iwxapi = ((MyApplication) getApplication()).getIwxapi();
		iwxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Dlog.e("微信支付结果::" + resp.errCode);
		// Other response types, such as login, get only the log line here.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// 0 成功，-1 错误，-2 用户取消
			WxPaymentUtils.weChatPaymentCode = resp.errCode;
			Intent intent = new Intent();
			intent.setAction("com.gallevan.communityapp.action.supermarket_wx_pay_success");
			intent.putExtra("weChatPaymentCode", resp.errCode);
			// The broadcast carries every pay result, failed and cancelled ones too, so receivers
			// must check the code. Only holders of the app's BROADCAST permission receive it.
			sendBroadcast(intent, Manifest.permission.BROADCAST);
		}
		finish();
	}
}
