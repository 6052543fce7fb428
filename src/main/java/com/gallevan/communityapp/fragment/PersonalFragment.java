/*
 * Builds the personal-center screen: it inflates the layout, binds the views, wires the click
 * handlers and fills the header from the inherited user field. onCreateView calls initView,
 * initListener, initData and registerBroadcastReceiver in that order. The registered receiver then
 * updates the header in place when login, logout, photo, nickname or community broadcasts arrive.
 * Most entries either show a login toast or call overlay with a target screen, depending on
 * whether user is set. The recommend entry opens a share popup routed through showShare to the
 * WeChat or QQ SDK. The version entry posts the installed version code to the server and may start
 * UpdateService.
 */
package com.gallevan.communityapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.CouponManagementActivity;
import com.gallevan.communityapp.activity.LoginActivity;
import com.gallevan.communityapp.activity.OrderActivity;
import com.gallevan.communityapp.activity.PersonalSettingActivity;
import com.gallevan.communityapp.activity.RecordActivity;
import com.gallevan.communityapp.activity.SupermarketShoppingCarActivity;
import com.gallevan.communityapp.activity.WalletActivity;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.service.UpdateService;
import com.gallevan.communityapp.util.DeviceUtils;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.CircleImageView;
import com.gallevan.communityapp.view.SharePopupWindow;
import com.gallevan.communityapp.view.UpdateConfirmCancelDialog;
import com.gallevan.communityapp.view.WiperSwitch;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人信息中心 界面
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener, WiperSwitch.OnChangedListener {

    private static final String BASE_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator;
    /**
     * Holds the host activity captured in onCreateView; registerReceiver and unregisterReceiver
     * both go through it, so both calls reach the same object.
     */
    private Context context;
    private TextView tv_top_center;//顶部
    private ScrollView scroll_view;
    private CircleImageView iv_head;//头像
    private TextView tv_nickname;//昵称
    private TextView tv_community;//社区名称
    private TextView tv_order;//订单
    private TextView tv_record;//访问记录
    private TextView tv_wallet;//钱包
    private LinearLayout ll_shopping_cart;//购物车
    private LinearLayout ll_personal_setting;//个人设置
    private LinearLayout ll_personal_coupon;//优惠券管理
    private LinearLayout ll_recommend_friends;//推荐给朋友
    private LinearLayout ll_version;//版本
    private TextView tv_version;//版本号
    private WiperSwitch switch_msg_push;//消息推送开关
    private View view;
    /**
     * Starts empty and holds only a relative file name that is appended to the uploads base path;
     * initData skips the network bind while it is empty.
     */
    private String head_url = "";

    /**
     * Built once in initView and reused on every tap of the recommend entry; its item clicks
     * arrive in itemsOnClick.
     */
    private SharePopupWindow sharePopupWindow;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onClick later looks up fragment_personal inside it to anchor the
        // share popup.
        view = inflater.inflate(R.layout.fragment_personal, container, false);
        // Must be set before initData and registerBroadcastReceiver, which both use context;
        // initView must also run before initListener and initData, or their view fields would
        // still be null.
        this.context = getActivity();
        initView(view);
        initListener();
        initData();
        registerBroadcastReceiver();
        return view;
    }

    /**
     * 注册广播
     */
    private void registerBroadcastReceiver() {
        // Every action added here needs a matching case in the receiver's switch; an action
        // without one is delivered but does nothing.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.login.success");
        intentFilter.addAction("com.gallevan.communityapp.action.logout.success");
        intentFilter.addAction("com.gallevan.communityapp.action.complain");
        intentFilter.addAction("com.gallevan.communityapp.action.authentication");
        intentFilter.addAction("com.gallevan.communityapp.action.photo.modify");
        intentFilter.addAction("com.gallevan.communityapp.action.nickname.modify");
        intentFilter.addAction("com.gallevan.communityapp.action.authentication.unbinding");
        context.registerReceiver(receiver, intentFilter);
    }

    private void initView(View view) {
        tv_top_center = (TextView) view.findViewById(R.id.tv_top_center);
        tv_top_center.setText("个人中心");
        scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
        iv_head = (CircleImageView) view.findViewById(R.id.iv_head);
        tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        tv_community = (TextView) view.findViewById(R.id.tv_community);
        tv_order = (TextView) view.findViewById(R.id.tv_order);
        tv_record = (TextView) view.findViewById(R.id.tv_record);
        tv_wallet = (TextView) view.findViewById(R.id.tv_wallet);
        ll_shopping_cart = (LinearLayout) view.findViewById(R.id.ll_shopping_cart);
        ll_personal_setting = (LinearLayout) view.findViewById(R.id.ll_personal_setting);
        ll_personal_coupon = (LinearLayout) view.findViewById(R.id.ll_personal_coupon);
        ll_recommend_friends = (LinearLayout) view.findViewById(R.id.ll_recommend_friends);
        ll_version = (LinearLayout) view.findViewById(R.id.ll_version);
        switch_msg_push = (WiperSwitch) view.findViewById(R.id.switch_msg_push);
        // Forced off on every view creation; OnChanged only logs, so the switch position is not
        // stored anywhere in this code.
        switch_msg_push.setChecked(false);
        tv_version = (TextView) view.findViewById(R.id.tv_version);


        sharePopupWindow = new SharePopupWindow(this, itemsOnClick);
        // 隐藏菜单时，改变透明度
        sharePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                sharePopupWindow.backgroundAlpha(1f);
            }
        });

    }

    /**
     * 点击菜单时执行itemsOnClick，关闭popupwindow
     */
    View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch dismisses the popup; the three share items first pass 0, 1 or 2 to
            // showShare, matching the flag mapping documented on that method.
            switch (v.getId()) {
                case R.id.tv_weixin_friends:
                    showShare(0);
                    sharePopupWindow.dismiss();
                    break;
                case R.id.tv_circle_of_friends:
                    showShare(1);
                    sharePopupWindow.dismiss();
                    break;
                case R.id.tv_qq:
                    showShare(2);
                    sharePopupWindow.dismiss();
                    break;
                case R.id.iv_cancel:
                    sharePopupWindow.dismiss();
                    break;
                default:
                    sharePopupWindow.dismiss();
                    break;
            }
        }
    };

    /**
     * 分享方法
     *
     * @param flag 0：微信好友，1:微信朋友圈，2：QQ好友
     */
    private void showShare(int flag) {
        // Read even for the QQ path, but only compared on the WeChat branch against the fixed
        // minimum below.
        int wxSdkVersion = app.getIwxapi().getWXAppSupportAPI();
        // The QQ case is tested first, so QQ sharing does not depend on the WeChat support level.
        if (2 == flag) {//分享到QQ好友
            shareToQQ();
        } else if (wxSdkVersion >= 553779201) {//分享到微信好友或者朋友圈
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = "http://app.example/appWexin/app.html";
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = "青年驿站";
            msg.description = "微信分享";
            Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A time-based transaction id, so each request sent at a different millisecond carries
            // a distinct id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // The flag is passed straight through as the scene, so tapping moments gives
            // showShare(1) and scene 1; the 0/1 numbering therefore doubles as the SDK scene
            // value.
            req.scene = flag;
            app.getIwxapi().sendReq(req);
        } else {
            // Reached only for flag 0 or 1 when the reported support level is below the threshold.
            toast("未安装微信或版本过低");
        }
    }

    /**
     * 分享到QQ
     */
    private void shareToQQ() {
        // The SSO-support check stands in for detecting the QQ client; when it fails, only a toast
        // is shown and nothing is sent.
        if (!app.getTencent().isSupportSSOLogin(getActivity())) {
            toast("亲，您尚未安装QQ程序");
        }else{
            Bundle params = new Bundle();
            params.putInt("req_type", 1);
            params.putString("title", "要分享的标题");
            params.putString("summary",  "要分享的摘要");
            params.putString("targetUrl",  "http://app.example/appWexin/app.html");
            params.putString("imageUrl", "http://imgcache.qq.com/qzone/space_item/pre/0/66768.gif");
            // The outcome comes back through onActivityResult, which hands it to
            // Tencent.onActivityResultData with a fresh SharedListener.
            app.getTencent().shareToQQ(getActivity(), params,new SharedListener());
        }
    }

    /**
     * iv_head is not wired here; initData attaches its listener only in the logged-out branch.
     */
    private void initListener() {
        tv_order.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        tv_wallet.setOnClickListener(this);
        ll_shopping_cart.setOnClickListener(this);
        ll_personal_setting.setOnClickListener(this);
        ll_personal_coupon.setOnClickListener(this);
        ll_recommend_friends.setOnClickListener(this);
        ll_version.setOnClickListener(this);
        switch_msg_push.setOnChangedListener(this);
    }

    private String versionName;
    private int versionCode;

    /**
     * Runs at creation and again from the receiver on login and logout, so both branches reset
     * every header view they touch rather than relying on earlier state.
     */
    private void initData() {
        versionName = DeviceUtils.getVersionName(context);
        tv_version.setText(versionName);
        versionCode = DeviceUtils.getVersionCode(context);
        Dlog.e(versionCode + ";" + versionName);
        if (user != null) {
            head_url = user.getHead();
            // Makes the head non-clickable while a user is present, so the login listener attached
            // in an earlier logged-out pass no longer responds.
            iv_head.setClickable(false);
            if (!TextUtils.isEmpty(head_url)) {
                x.image().bind(iv_head, "http://203.0.113.10/app/all/Public/uploads/" + head_url);
            } else {
                iv_head.setImageResource(R.drawable.ic_head_login_default);
            }
            tv_nickname.setText(user.getNickname());
            // A value of "0" blanks the community; any other value, including null, shows
            // getCommunity_id(), since "0".equals(null) is false.
            if ("0".equals(user.getAuthentication())) {
                tv_community.setText("");
            } else {
                tv_community.setText(user.getCommunity_id());
            }
        } else {
            // Uses a different default drawable from the logged-in user who has no head image.
            iv_head.setImageResource(R.drawable.ic_head_default);
            tv_nickname.setText("未登录");
            tv_community.setText("");
            iv_head.setClickable(true);
            iv_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    overlay(LoginActivity.class);
                }
            });
        }
    }

    @Override
    public void OnChanged(WiperSwitch wiperSwitch, boolean checkState) {
        Dlog.e("开关: " + checkState);
    }

    @Override
    public void onClick(View v) {
        // Every entry except personal setting uses the same guard: with a null user it shows a
        // login toast, otherwise it calls overlay with the target class. Personal setting instead
        // calls overlay with LoginActivity when logged out.
        switch (v.getId()) {
            case R.id.tv_order://订单
                if (user == null) {
                    toast("请先登录");
                } else {
                    overlay(OrderActivity.class);
                }
                break;
            case R.id.tv_record://访问记录
                if (user == null) {
                    toast("请先登录");
                } else {
                    overlay(RecordActivity.class);
                }
                break;
            case R.id.tv_wallet://钱包
                if (user == null) {
                    toast("请先登录");
                } else {
                    overlay(WalletActivity.class);
                }
                break;
            case R.id.ll_shopping_cart://购物车
                if (user == null) {
                    toast("请先登录");
                } else {
                    overlay(SupermarketShoppingCarActivity.class);
                }
                break;
            case R.id.ll_personal_setting://个人设置
            if (user == null) {
                overlay(LoginActivity.class);
            } else {
                overlay(PersonalSettingActivity.class);
            }
                break;
            case R.id.ll_personal_coupon://我的优惠券
                if (user == null) {
                    toast("请先登录");
                } else {
                    overlay(CouponManagementActivity.class);
                }
                break;
            case R.id.ll_recommend_friends://推荐给朋友
                // Anchored to the root layout at the bottom, then dimmed; the dismiss listener set
                // in initView restores alpha 1.
                sharePopupWindow.showAtLocation((View) view.findViewById(R.id.fragment_personal),
                        Gravity.BOTTOM, 0, 0);
                // 设置背景颜色变暗
                sharePopupWindow.backgroundAlpha(0.5f);
                break;
            case R.id.ll_version://版本
                checkVersion();
                break;
            default:
                break;
        }
    }

    /**
     * 检测版本
     */
    private void checkVersion() {
        // Offline, only a toast is shown and no request is made.
        if (NetUtils.isConnected(context)) {
            Dlog.e("" + versionCode);
            RequestParams params = new RequestParams("http://203.0.113.10/app/api/index.php/UserCenter/Check/CheckEdition");
            // The int version code is sent as its decimal string, e.g. 12 becomes "12".
            params.addBodyParameter("version", "" + versionCode);
            x.http().post(params, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // Only errCode 2000 opens the update dialog; every other code shows the
                    // already-latest toast.
                    if (2000 == errCode) {
                        // Declared final so the listener can capture it; the same link goes to the
                        // dialog and into the service intent.
                        final String url = JsonUtils.getInfo(data, "android_link");

                        UpdateConfirmCancelDialog update_dialog = new UpdateConfirmCancelDialog(context,
                                url, new UpdateConfirmCancelDialog.OnUpdateListener() {
                            @Override
                            public void onUpdate() {
                                Intent intent = new Intent(context, UpdateService.class);
                                intent.putExtra("url", url);
                                // The service receives versionName, not the versionCode that was
                                // sent to the server.
                                intent.putExtra("version", versionName);
                                context.startService(intent);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        update_dialog.show();
                    } else {
                        toast("已是最新版本");
                    }
                }

                // A failed or cancelled request leaves the screen unchanged and shows no message.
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded to Tencent after super, so the QQ share outcome
        // reaches SharedListener's toasts.
        Tencent.onActivityResultData(requestCode, resultCode, data, new SharedListener());
    }

    /**
     * Maps the three QQ share outcomes to toasts; errors also log the SDK's code, message and
     * detail.
     */
    class SharedListener implements IUiListener{
        @Override
        public void onComplete(Object o) {
            toast("分享成功");
        }

        @Override
        public void onError(UiError uiError) {
            toast("分享失败");
            Dlog.e("code = " + uiError.errorCode
                    + " , msg = " + uiError.errorMessage
                    + " , detail = " + uiError.errorDetail);
        }

        @Override
        public void onCancel() {
            toast("分享取消");
        }
    }

    /**
     * Login and logout rerun initData to redraw the whole header; the other actions update only
     * the single view they concern. Where used, the "user" extra is read from getExtras() and cast
     * to User.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only actions from the registered filter are delivered, so action matches one of the
            // cases below or falls through with no effect.
            switch (action) {
                case "com.gallevan.communityapp.action.login.success"://登录成功
                    user = (User) intent.getExtras().get("user");
                    initData();
                    break;
                case "com.gallevan.communityapp.action.logout.success"://退出成功
                    user = null;
                    initData();
                    break;
                case "com.gallevan.communityapp.action.complain":
                case "com.gallevan.communityapp.action.authentication":
                    // These two actions reread the user from UserSaveUtil storage instead of from
                    // intent extras.
                    user = (User) UserSaveUtil.readUser(context);
                    tv_community.setText(user.getCommunity_id());
                    break;
                case "com.gallevan.communityapp.action.photo.modify":
                    user = (User) intent.getExtras().get("user");
                    head_url = user.getHead();
                    // Binds without the empty check that initData applies, so an empty head name
                    // requests the bare uploads path.
                    x.image().bind(iv_head, "http://203.0.113.10/app/all/Public/uploads/" + head_url);
                    break;
                case "com.gallevan.communityapp.action.nickname.modify":
                    user = (User) intent.getExtras().get("user");
                    tv_nickname.setText(user.getNickname());
                    break;
                case "com.gallevan.communityapp.action.authentication.unbinding":
                    // Clears the community text but leaves the user field as it was.
                    tv_community.setText("");
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters through the same context used in onCreateView, pairing the single
        // registration made there.
        if (receiver != null)
            context.unregisterReceiver(receiver);
    }

}
