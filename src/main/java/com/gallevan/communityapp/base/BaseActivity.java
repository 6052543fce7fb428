/*
 * Base class for the app's activities. onCreate caches the application and the stored user for
 * subclasses. It also provides helpers for toasts, navigation, a shared loading dialog and
 * permission-limited broadcasts. Subclasses must call super.onCreate before using app or user. The
 * loading dialog is created once and reused by the show and hide calls.
 */
package com.gallevan.communityapp.base;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.gallevan.communityapp.Manifest;
import com.gallevan.communityapp.MyApplication;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.CustomProgressDialog;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

    private Toast mToast;
    private CustomProgressDialog mCustomProgressDialog;

    protected MyApplication app;
    protected User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (MyApplication) getApplicationContext();
        // The user is read once per onCreate, so later saved changes are not seen until the
        // activity is recreated.
        user = (User) UserSaveUtil.readUser(this);
    }


    // ------------------------- 提示信息 ------------------------------------//
    public void toast(String msg) {
        // Uses the application context, so the toast does not hold this activity. Only the latest
        // toast is kept for cancelling in onDestroy.
        mToast = Toast.makeText(app, msg, Toast.LENGTH_SHORT);
        mToast.show();
    }

    // ------------------------- 应用内广播 ------------------------------------//
    // 只有持有本应用签名权限的应用才能发来或收到这些广播
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return super.registerReceiver(receiver, filter, Manifest.permission.BROADCAST, null);
    }

    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent, Manifest.permission.BROADCAST);
    }

    // ------------------------- 页面跳转 ------------------------------------//
    public void overlay(Class<?> classObj) {
        // FLAG_ACTIVITY_CLEAR_TOP: if an instance of the target is already in the task, the
        // activities above it are closed and it comes to the front.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, classObj);
        startActivity(intent);
    }

    public void overlay(Class<?> classObj, Bundle params) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, classObj);
        intent.putExtras(params);
        startActivity(intent);
    }

    /**
     * The request-code variants do not set CLEAR_TOP; the result comes back through
     * onActivityResult.
     */
    public void overlay(Class<?> classObj, int requestCode) {
        Intent intent = new Intent(this, classObj);
        startActivityForResult(intent, requestCode);
    }

    public void overlay(Class<?> classObj, Bundle params, int requestCode) {
        Intent intent = new Intent(this, classObj);
        intent.putExtras(params);
        startActivityForResult(intent, requestCode);
    }

    /**
     * forward replaces this screen: the current activity finishes after starting the target, so
     * Back does not return here.
     */
    public void forward(Class<?> classObj) {
        Intent intent = new Intent(this, classObj);
        startActivity(intent);
        finish();
    }

    public void forward(Class<?> classObj, Bundle bundle) {
        Intent intent = new Intent(this, classObj);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    // ------------------------- 加载提示栏 ------------------------------------//
    /**
     * 加载提示栏
     */
    public void showLoadingBar() {
        // The dialog is built on first use and reused afterwards.
        if (mCustomProgressDialog == null) {
            mCustomProgressDialog = new CustomProgressDialog(this);
        }
        mCustomProgressDialog.show();
    }

    /**
     * 加载提示栏，提示内容
     */
    public void showLoadingBar(String content) {
        // setCanceledOnTouchOutside(false) is applied only when this overload builds the dialog. A
        // dialog first built by the no-argument overload keeps its default.
        if (mCustomProgressDialog == null) {
            mCustomProgressDialog = new CustomProgressDialog(this, content);
            mCustomProgressDialog.setCanceledOnTouchOutside(false);
        } else {
            mCustomProgressDialog.setContent(content);
        }
        mCustomProgressDialog.show();
    }

    /**
     * 隐藏加载提示栏
     */
    public void hideLoadingBar() {
        // Does nothing if the dialog was never created or is already hidden, so calling it from
        // more than one path is harmless.
        if (mCustomProgressDialog != null && mCustomProgressDialog.isShowing()) {
            mCustomProgressDialog.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any toast still on screen so it does not outlive the activity.
        if (mToast != null) {
            mToast.cancel();
        }
    }
}
