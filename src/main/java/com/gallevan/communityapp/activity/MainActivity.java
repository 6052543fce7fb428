/*
 * Hosts the four bottom-tab screens in one frame layout and switches between them by hiding every
 * fragment it holds, then showing or adding the chosen one in a single transaction. onCreate does
 * several things in order: it looks up the tab icons, takes back any fragments the system restored
 * by tag, picks the first tab from the launching intent, starts a version check against the
 * server, and registers a receiver that lets other screens switch the tab. onDestroy releases the
 * receiver and any update dialog that the version check created. A back press exits only when it
 * comes within two seconds of the previous one.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.fragment.HomePageFragment;
import com.gallevan.communityapp.fragment.LocalLifeFragment;
import com.gallevan.communityapp.fragment.PersonalFragment;
import com.gallevan.communityapp.fragment.SupermarketFragment;
import com.gallevan.communityapp.service.UpdateService;
import com.gallevan.communityapp.util.DeviceUtils;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.UpdateConfirmCancelDialog;
import com.gallevan.communityapp.view.UpdateMustDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Tab indexes passed to showFragment. Only these four values match a case there; any other
     * index hides every fragment and leaves all icons unselected.
     */
    private static final int HOME_PAGE = 0;
    private static final int SUPERMARKET = 1;
    private static final int LOCAL_LIFE = 2;
    private static final int PERSONAL = 4;
    /**
     * Set to this activity in onCreate before checkVersion runs, because the request, the dialogs
     * and the service intents all read it.
     */
    private Context context;

    //fragment
    private HomePageFragment homePageFragment;
    /**
     * Like homePageFragment, each field stays null until its tab is first shown or initView finds
     * a restored instance. showFragment and hideFragment treat null as meaning the tab was never
     * added.
     */
    private SupermarketFragment supermarketFragment;
    private LocalLifeFragment localLifeFragment;
    private PersonalFragment personalFragment;

    //bottom layout
    private ImageView iv_home_page;
    /**
     * initBottomIcon resets all four to the unselected drawable, then showFragment swaps in the
     * selected drawable for the chosen tab only.
     */
    private ImageView iv_supermarket;
    private ImageView iv_local_life;
    private ImageView iv_personal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // initView must run before initListener, because it assigns the image views that
        // initListener attaches to; it also shows the first tab.
        initView();

        initListener();

        // The request is asynchronous, so onCreate finishes before any update dialog exists.
        checkVersion();

        // receiver is a field set up when the activity is constructed, so it already exists here;
        // from now until onDestroy, the two actions below can switch tabs.
        registerMyReceiver();

    }

    private void registerMyReceiver() {
        // onReceive matches these exact strings, so an action added here must also get a branch
        // there.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.home.to.supermarket");
        intentFilter.addAction("com.gallevan.communityapp.action.home.to.local_life");
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        //bottom layout
        iv_home_page = (ImageView) findViewById(R.id.iv_home_page);
        iv_supermarket = (ImageView) findViewById(R.id.iv_supermarket);
        iv_local_life = (ImageView) findViewById(R.id.iv_local_life);
        iv_personal = (ImageView) findViewById(R.id.iv_personal);

        //重建时取回系统恢复的Fragment，不再重复添加
        FragmentManager fm = getSupportFragmentManager();
        // These tags must match the ones given to ft.add in showFragment. A null result means the
        // fragment was never added, and showFragment then creates it instead of adding a
        // duplicate.
        homePageFragment = (HomePageFragment) fm.findFragmentByTag("HomePageFragment");
        supermarketFragment = (SupermarketFragment) fm.findFragmentByTag("SupermarketFragment");
        localLifeFragment = (LocalLifeFragment) fm.findFragmentByTag("LocalLifeFragment");
        personalFragment = (PersonalFragment) fm.findFragmentByTag("PersonalFragment");

        // An id extra of "1" opens the supermarket tab. A missing extra or any other value opens
        // the home tab, and the constant-first equals cannot throw on null.
        String id = getIntent().getStringExtra("id");
        if ("1".equals(id)) {
            showFragment(SUPERMARKET);
        } else {
            showFragment(HOME_PAGE);
        }
    }

    private void initListener() {
        // All four icons share this activity's onClick, which maps view ids to tab indexes.
        iv_home_page.setOnClickListener(this);
        iv_supermarket.setOnClickListener(this);
        iv_local_life.setOnClickListener(this);
        iv_personal.setOnClickListener(this);
    }

    /**
     * Filled by checkVersion; the update listeners read versionName later, when the user taps
     * update after the reply has arrived.
     */
    private String versionName;
    private int versionCode;

    /**
     * Posts the installed version code and reacts only to a reply whose error code is 2000, taking
     * the download link and the is_must flag from its data. Without a connection it shows a toast
     * and sends nothing.
     */
    private void checkVersion() {
        versionCode = DeviceUtils.getVersionCode(context);
        versionName = DeviceUtils.getVersionName(context);
        Dlog.e("当前版本:" + versionCode);
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Check/CheckEdition");
            params.addBodyParameter("version", "" + versionCode);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("检查更新返回的:" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // Any other error code shows nothing, and so does an onError failure, since
                    // that callback is empty; either way the user stays on the current tab.
                    if (2000 == errCode) {
                        final String url = JsonUtils.getInfo(data, "android_link");
                        String is_must = JsonUtils.getInfo(data, "is_must");
                        // An is_must of "1" shows the mandatory dialog, whose cancel finishes this
                        // activity. Any other value, including a missing one, shows the optional
                        // dialog, whose cancel does nothing.
                        if ("1".equals(is_must)) {
                            //强制更新
                            updateMustDialog = new UpdateMustDialog(context, url, new UpdateMustDialog.OnUpdateListener() {
                                @Override
                                public void onUpdate() {
                                    // The download is handed to UpdateService along with the link
                                    // from the reply and the installed versionName.
                                    Intent intent = new Intent(context, UpdateService.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("version", versionName);
                                    context.startService(intent);
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling closes this activity, so the user cannot dismiss
                                    // the mandatory update and carry on using the tabs.
                                    finish();
                                }
                            });
                            updateMustDialog.show();
                        } else {
                            updateConfirmCancelDialog = new UpdateConfirmCancelDialog(context, url, new UpdateConfirmCancelDialog.OnUpdateListener() {
                                @Override
                                public void onUpdate() {
                                    Intent intent = new Intent(context, UpdateService.class);
                                    intent.putExtra("url", url);
                                    intent.putExtra("version", versionName);
                                    context.startService(intent);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            updateConfirmCancelDialog.show();
                        }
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

    /**
     * Builds one transaction: hide every held fragment, reset the icons, then show the cached
     * fragment for the index or add a new one under its tag, and highlight its icon. Because a
     * fragment is added only on first use, each tab keeps its instance across switches. Example:
     * tapping supermarket after home hides home and adds a SupermarketFragment tagged
     * "SupermarketFragment"; later taps only show it.
     */
    private void showFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Hiding happens before the switch assigns anything, so a fragment created in this call is
        // not in the hide list and stays visible.
        hideFragment(ft);
        initBottomIcon();
        switch (index) {
            //首页
            case HOME_PAGE:
                if (null != homePageFragment) {
                    ft.show(homePageFragment);
                } else {
                    homePageFragment = new HomePageFragment();
                    ft.add(R.id.frame_layout, homePageFragment, "HomePageFragment");
                }
                iv_home_page.setImageResource(R.drawable.ic_bottom_home_page_selected);
                break;

            //超市
            case SUPERMARKET:
                if (null != supermarketFragment) {
                    ft.show(supermarketFragment);
                } else {
                    supermarketFragment = new SupermarketFragment();
                    ft.add(R.id.frame_layout, supermarketFragment, "SupermarketFragment");
                }
                iv_supermarket.setImageResource(R.drawable.ic_bottom_supermarket_selected);
                break;

            //本地生活
            case LOCAL_LIFE:
                if (null != localLifeFragment) {
                    ft.show(localLifeFragment);
                } else {
                    localLifeFragment = new LocalLifeFragment();
                    ft.add(R.id.frame_layout, localLifeFragment, "LocalLifeFragment");
                }
                iv_local_life.setImageResource(R.drawable.ic_bottom_local_life_selected);
                break;

            //个人中心
            case PERSONAL:
                if (null != personalFragment) {
                    ft.show(personalFragment);
                } else {
                    personalFragment = new PersonalFragment();
                    ft.add(R.id.frame_layout, personalFragment, "PersonalFragment");
                }
                iv_personal.setImageResource(R.drawable.ic_bottom_personal_selected);
                break;
        }
        // Hide, show and add take effect together when the FragmentManager runs the committed
        // transaction.
        ft.commit();
    }

    private void hideFragment(FragmentTransaction ft) {
        // Only fragments already held are hidden; a null field means that tab was never added and
        // has nothing to hide.
        if (null != homePageFragment) {
            ft.hide(homePageFragment);
        }

        if (null != supermarketFragment) {
            ft.hide(supermarketFragment);
        }

        if (null != localLifeFragment) {
            ft.hide(localLifeFragment);
        }

        if (null != personalFragment) {
            ft.hide(personalFragment);
        }
    }

    private void initBottomIcon() {
        iv_home_page.setImageResource(R.drawable.ic_bottom_home_page);
        iv_supermarket.setImageResource(R.drawable.ic_bottom_supermarket);
        iv_local_life.setImageResource(R.drawable.ic_bottom_local_life);
        iv_personal.setImageResource(R.drawable.ic_bottom_personal);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and are ignored.
        switch (v.getId()) {
            case R.id.iv_home_page:
                showFragment(HOME_PAGE);
                break;
            case R.id.iv_supermarket:
                showFragment(SUPERMARKET);
                break;
            case R.id.iv_local_life:
                showFragment(LOCAL_LIFE);
                break;
            case R.id.iv_personal:
                showFragment(PERSONAL);
                break;
        }
    }

    //双击返回键退出
    private boolean quit = false;

    @Override
    public void onBackPressed() {
        //2秒内再按一次才退出
        if (!quit) {
            toast("再按一次退出程序");
            // Timer(true) runs on a daemon thread, so it does not keep the process alive. After
            // 2000 ms it clears quit, so a second press must arrive within that window.
            Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    quit = false;
                }
            }, 2000);
            // A second press before the timer fires reaches the else branch and leaves the
            // activity.
            quit = true;
        } else {
            super.onBackPressed();
            finish();
        }
    }

    /**
     * Created with the activity and used by registerMyReceiver and onDestroy. Each action switches
     * tabs through showFragment, the same path a tap takes.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.gallevan.communityapp.action.home.to.supermarket")) {
                showFragment(SUPERMARKET);
            } else if (action.equals("com.gallevan.communityapp.action.home.to.local_life")) {
                showFragment(LOCAL_LIFE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call made in onCreate.
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
        // The dialogs are only created once a version reply arrives, so either field may still be
        // null here.
        if (null != updateMustDialog) {
            updateMustDialog.dismiss();
        }
        if (null != updateConfirmCancelDialog) {
            updateConfirmCancelDialog.dismiss();
        }
    }

    /**
     * Assigned only inside checkVersion's success callback, where one or the other is created, and
     * dismissed in onDestroy.
     */
    private UpdateMustDialog updateMustDialog;
    private UpdateConfirmCancelDialog updateConfirmCancelDialog;
}
