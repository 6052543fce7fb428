/*
 * Starts WeChat app payments for several kinds of order. Each public payment method posts its
 * order details to a server endpoint with xUtils. When the response has errCode "2000", it copies
 * the returned appid, partnerid, prepayid, package, noncestr and timestamp into instance fields.
 * generatePayReq then fills the shared PayReq from those fields, signs them with genAppSign and
 * hands the request to WeChat through sendPayReq. Most methods show a progress dialog before
 * posting and hide it when the request finishes, and the outcome is read through the static
 * weChatPaymentCode via getPaymentResult.
 */
package com.gallevan.communityapp.wxapi;

import android.app.Activity;
import android.content.Context;

import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.MD5;
import com.gallevan.communityapp.view.CustomProgressDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 微信支付
 */
public class WxPaymentUtils {

	/**
	 * Created on the first showLoadingBar call and reused afterwards, so it stays bound to the
	 * first Context passed in.
	 */
	private CustomProgressDialog mCustomProgressDialog;
	/**
	 * Static, so all instances share it; it starts at 100, this class never assigns it again, and
	 * getPaymentResult treats only 0 as success.
	 */
	public static int weChatPaymentCode = 100;

	/**
	 * One request object per instance; each successful response overwrites its fields before it is
	 * sent.
	 */
	private PayReq req;
	private IWXAPI iwxapi;

	/**
	 * Holds the server's sign value, but req.sign is recomputed by genAppSign rather than taken
	 * from here.
	 */
	private String sign;
	/**
	 * appId through timestamp are written in a successful onSuccess and read right after by
	 * generatePayReq, so they only reflect the most recent successful response.
	 */
	private String appId;
	private String noncestr;
	private String packages;
	private String partnerid;
	private String prepayid;
	private String timestamp;

	/**
	 * Posted as order_id by the order-based payment methods; only the two-argument constructor
	 * sets it, so with the one-argument constructor it stays null.
	 */
	private String orderName;

	/**
	 * Suits paymentWalletRecharge and paymentPropertyPredict, which take all their values as
	 * arguments and never read orderName.
	 */
	public WxPaymentUtils(Activity activity) {
		// 初始化微信支付接口
		req = new PayReq();
		iwxapi = WXAPIFactory.createWXAPI(activity, null);
		iwxapi.registerApp("WECHAT_APP_ID");
	}

	/**
	 * Needed for paymentProperty, paymentSupermarket, paymentLocalLife and paymentHealthCare,
	 * which post orderName as order_id.
	 */
	public WxPaymentUtils(Activity activity, String orderName) {
		this.orderName = orderName;

		// 初始化微信支付接口
		req = new PayReq();
		iwxapi = WXAPIFactory.createWXAPI(activity, null);
		iwxapi.registerApp("WECHAT_APP_ID");
	}

	/**
	 * 零钱充值
	 */
	public void paymentWalletRecharge(Context context, String userId,
			String money) {
		Dlog.e(userId + ";" + money);
		showLoadingBar(context);
		// Wallet top-up sends the user key as user_id, while the property endpoints spell it
		// userid.
		RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/Application/UserCenter/Org/wxpay/native.php");
		params.addBodyParameter("user_id", userId);
		params.addBodyParameter("total", money);

		// The callbacks run after the post completes, so this method returns before any WeChat
		// request is sent.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Dlog.e(result);
                String errCode = JsonUtils.getInfo(result, "errCode");
                String data = JsonUtils.getData(result);
                // Only errCode "2000" leads to a payment request; any other code ends with the
                // dialog hidden and nothing sent to WeChat.
                if (errCode.equals("2000")) {
                    // The response keys are lowercase, such as "package", while PayReq uses
                    // camel-case fields; generatePayReq maps between them.
                    appId = JsonUtils.getInfo(data, "appid");
                    partnerid = JsonUtils.getInfo(data, "partnerid");
                    prepayid = JsonUtils.getInfo(data, "prepayid");
                    packages = JsonUtils.getInfo(data, "package");
                    noncestr = JsonUtils.getInfo(data, "noncestr");
                    timestamp = JsonUtils.getInfo(data, "timestamp");
                    sign = JsonUtils.getInfo(data, "sign");
                    generatePayReq();
                } else if(errCode.equals("5000")){
                }
			}

			// Runs once the request ends, whichever of success, error or cancel came first, so the
			// dialog is hidden in every case.
			@Override
			public void onFinished() {
				hideLoadingBar();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * 物业费支付
	 */
	public void paymentProperty(Context context, String userId) {
		Dlog.e(userId + ";" + orderName);
		showLoadingBar(context);
		// Property fee payment names the order by orderName and the user by userid.
		RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/Application/Api/Controller/Org/wxpay/nativeCharge.php");
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("order_id", orderName);

		// Handles the response the same way as paymentWalletRecharge; only the endpoint and body
		// fields differ.
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Dlog.e(result);
                String errCode = JsonUtils.getInfo(result, "errCode");
                String data = JsonUtils.getData(result);
                if (errCode.equals("2000")) {
                    appId = JsonUtils.getInfo(data, "appid");
                    partnerid = JsonUtils.getInfo(data, "partnerid");
                    prepayid = JsonUtils.getInfo(data, "prepayid");
                    packages = JsonUtils.getInfo(data, "package");
                    noncestr = JsonUtils.getInfo(data, "noncestr");
                    timestamp = JsonUtils.getInfo(data, "timestamp");
                    sign = JsonUtils.getInfo(data, "sign");
                    generatePayReq();
                } else if(errCode.equals("5000")){
                }
			}

			@Override
			public void onFinished() {
				hideLoadingBar();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * 物业费预存
	 */
	public void paymentPropertyPredict(Context context, String userId,
			String total, String type) {
		Dlog.e(userId + ";" + total + ";" + type);
		showLoadingBar(context);
		// Prestore posts userid, total and type with no order id, so orderName is not needed here.
		RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/Application/Api/Controller/Org/wxpay/nativePrestore.php");
		params.addBodyParameter("userid", userId);
		params.addBodyParameter("total", total);
		params.addBodyParameter("type", type);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Dlog.e(result);
                String errCode = JsonUtils.getInfo(result, "errCode");
                String data = JsonUtils.getData(result);
                if (errCode.equals("2000")) {
                    appId = JsonUtils.getInfo(data, "appid");
                    partnerid = JsonUtils.getInfo(data, "partnerid");
                    prepayid = JsonUtils.getInfo(data, "prepayid");
                    packages = JsonUtils.getInfo(data, "package");
                    noncestr = JsonUtils.getInfo(data, "noncestr");
                    timestamp = JsonUtils.getInfo(data, "timestamp");
                    sign = JsonUtils.getInfo(data, "sign");
                    generatePayReq();
                } else if(errCode.equals("5000")){
                }
			}

			@Override
			public void onFinished() {
				hideLoadingBar();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * 超市支付
	 */
	public void paymentSupermarket(Context context) {
		Dlog.e(orderName);
		showLoadingBar(context);
		// Supermarket payment posts only order_id, taken from orderName.
		RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/Application/Api/Controller/Org/wxpay/native.php");
		params.addBodyParameter("order_id", orderName);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Dlog.e(result);
                String errCode = JsonUtils.getInfo(result, "errCode");
                String data = JsonUtils.getData(result);
                if (errCode.equals("2000")) {
                    appId = JsonUtils.getInfo(data, "appid");
                    partnerid = JsonUtils.getInfo(data, "partnerid");
                    prepayid = JsonUtils.getInfo(data, "prepayid");
                    packages = JsonUtils.getInfo(data, "package");
                    noncestr = JsonUtils.getInfo(data, "noncestr");
                    timestamp = JsonUtils.getInfo(data, "timestamp");
                    sign = JsonUtils.getInfo(data, "sign");
                    generatePayReq();
                } else if(errCode.equals("5000")){
                }
			}

			@Override
			public void onFinished() {
				hideLoadingBar();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * 本地生活
	 */
	public void paymentLocalLife() {
		// Unlike the other methods this one takes no Context and shows no progress dialog, so its
		// onFinished has nothing to hide.
		Dlog.e(orderName);
		RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/Application/Submarket/Controller/Org/wxpay/native.php");
		params.addBodyParameter("order_id", orderName);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Dlog.e(result);
                String errCode = JsonUtils.getInfo(result, "errCode");
                String data = JsonUtils.getData(result);
                if (errCode.equals("2000")) {
                    appId = JsonUtils.getInfo(data, "appid");
                    partnerid = JsonUtils.getInfo(data, "partnerid");
                    prepayid = JsonUtils.getInfo(data, "prepayid");
                    packages = JsonUtils.getInfo(data, "package");
                    noncestr = JsonUtils.getInfo(data, "noncestr");
                    timestamp = JsonUtils.getInfo(data, "timestamp");
                    sign = JsonUtils.getInfo(data, "sign");
                    generatePayReq();
                } else if(errCode.equals("5000")){
                }
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	/**
	 * 健康护理
	 */
	public void paymentHealthCare(Context context) {
		Dlog.e(orderName);
		showLoadingBar(context);
		// Health-care orders post only order_id, like paymentSupermarket, but to a different
		// endpoint.
		RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/Application/Medicine/Controller/Org/wxpay/native.php");
		params.addBodyParameter("order_id", orderName);

		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				Dlog.e(result);
                String errCode = JsonUtils.getInfo(result, "errCode");
                String data = JsonUtils.getData(result);
                if (errCode.equals("2000")) {
                    appId = JsonUtils.getInfo(data, "appid");
                    partnerid = JsonUtils.getInfo(data, "partnerid");
                    prepayid = JsonUtils.getInfo(data, "prepayid");
                    packages = JsonUtils.getInfo(data, "package");
                    noncestr = JsonUtils.getInfo(data, "noncestr");
                    timestamp = JsonUtils.getInfo(data, "timestamp");
                    sign = JsonUtils.getInfo(data, "sign");
                    generatePayReq();
                } else if(errCode.equals("5000")){
                }
			}

			@Override
			public void onFinished() {
				hideLoadingBar();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}

	// 生成微信支付请求
	private void generatePayReq() {
		Dlog.e("generatePayReq");
		// All six values come from one successful response, which is why this runs directly inside
		// onSuccess.
		req.appId = this.appId;
		req.nonceStr = this.noncestr;
		req.partnerId = this.partnerid;
		req.prepayId = this.prepayid;
		req.packageValue = this.packages;
		req.timeStamp = this.timestamp;
		// Pairs are added in ascending key order (appid, noncestr, package, partnerid, prepayid,
		// timestamp), and genAppSign joins them in list order, so that order is what gets signed.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", this.appId));
		signParams.add(new BasicNameValuePair("noncestr", this.noncestr));
		signParams.add(new BasicNameValuePair("package", this.packages));
		signParams.add(new BasicNameValuePair("partnerid", this.partnerid));
		signParams.add(new BasicNameValuePair("prepayid", this.prepayid));
		signParams.add(new BasicNameValuePair("timestamp", this.timestamp));
		// The signature is computed locally from the six pairs; the server's sign field is never
		// placed in req.
		req.sign = genAppSign(signParams);
		sendPayReq();

	}

	// 调起微信支付
	private void sendPayReq() {
		Dlog.e("GG sendPayReqsendPayReq");
		// Registers the app id again, as the constructors already did, then passes the filled
		// PayReq to the WeChat client.
		iwxapi.registerApp("WECHAT_APP_ID");
		iwxapi.sendReq(req);
	}

	// 获得微信支付结果
	public static boolean getPaymentResult() {
		Dlog.e("微信支付::::"+weChatPaymentCode);
		// True only when weChatPaymentCode holds 0; with its starting value of 100 this returns
		// false.
		return (weChatPaymentCode == 0);
	}

	// 生成签名
	private String genAppSign(List<NameValuePair> params) {
		// Builds name=value& for each pair, then appends key= and the key string; for example,
		// appid=A and noncestr=N give "appid=A&noncestr=N&key=" followed by the key.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("WECHAT_API_KEY");

		// getBytes uses the platform default charset, so non-ASCII values are hashed as that
		// charset encodes them, and the digest is returned uppercased.
		return MD5
				.getMessageDigest(sb.toString().getBytes()).toUpperCase();
	}

	/**
	 * 显示进度条
	 */
	private void showLoadingBar(Context context) {
		// A null dialog means none has been shown yet by this instance.
		if (mCustomProgressDialog == null) {
			mCustomProgressDialog = new CustomProgressDialog(context);
		}
		mCustomProgressDialog.show();
	}

	/**
	 * 隐藏进度条
	 */
	public void hideLoadingBar() {
		// Does nothing if no dialog was created or it is already hidden, so calling it twice is
		// harmless.
		if (mCustomProgressDialog != null && mCustomProgressDialog.isShowing()) {
			mCustomProgressDialog.cancel();
		}
	}
}
