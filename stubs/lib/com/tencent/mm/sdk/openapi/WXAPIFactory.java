// Stand-in for the WeChat SDK's WXAPIFactory. WeChat counts as installed when the device has package
// com.tencent.mm. sendReq reaches no WeChat: it keeps the request for tests (getLastReq) and returns
// true, so a payment stays unpaid and a share unsent unless a test plays WeChat's answer by starting the
// app's wxapi activity with extras from BaseResp.toBundle (handleIntent reads them).
// Written for this project from the app's calls; the real SDK isn't served by Maven Central.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

public final class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** 装了微信时报告的接口版本（够分享到朋友圈） */
    private static final int SUPPORTED_API = 0x21020001;

    private static volatile BaseReq lastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    /** 测试用：最近一次 sendReq 的请求（PayReq、SendMessageToWX.Req ...） */
    public static BaseReq getLastReq() {
        return lastReq;
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? SUPPORTED_API : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            lastReq = req;
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent != null ? intent.getExtras() : null;
            if (extras == null || !extras.containsKey("wxapi_resp_type")) {
                return false;
            }
            BaseResp resp;
            switch (extras.getInt("wxapi_resp_type")) {
                case ConstantsAPI.COMMAND_PAY_BY_WX:
                    resp = new PayResp();
                    break;
                case ConstantsAPI.COMMAND_SENDAUTH:
                    resp = new SendAuth.Resp();
                    break;
                default:
                    final int type = extras.getInt("wxapi_resp_type");
                    resp = new BaseResp() {
                        @Override
                        public int getType() {
                            return type;
                        }
                    };
                    break;
            }
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
