/*
 * Receives WeChat SDK callback intents through the IWXAPI object the application keeps. For a
 * successful login authorization, it broadcasts the returned code on the login action for
 * whichever screen is listening. Every response closes the activity, including failures and other
 * response types, which are only logged.
 */
package com.gallevan.communityapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gallevan.communityapp.Manifest;
import com.gallevan.communityapp.MyApplication;
import com.gallevan.communityapp.util.Dlog;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录授权回调：授权码交给登录页
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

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
		// setIntent keeps getIntent in step with the newest callback when the activity is reused
		// rather than recreated.
		setIntent(intent);
		iwxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Dlog.e("微信授权结果::" + resp.errCode);
		if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
			Intent intent = new Intent();
			intent.setAction("com.gallevan.communityapp.action.weixin.login");
			intent.putExtra("code", ((SendAuth.Resp) resp).code);
			// Only receivers that hold the app's BROADCAST permission get the code.
			sendBroadcast(intent, Manifest.permission.BROADCAST);
		}
		finish();
	}
}
