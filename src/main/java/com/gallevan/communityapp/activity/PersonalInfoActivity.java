/*
 * Shows the current user's avatar, nickname and sex, and saves each of them separately to the
 * server. initData fills the views from the user held by BaseActivity. Tapping the avatar row
 * opens the image picker; the chosen image is copied to a cache file and uploaded by modifyHead.
 * Each of the three modify methods posts to its own endpoint. When errCode is 0, it replaces user
 * with the User object the server returns and stores it with UserSaveUtil. The avatar and nickname
 * changes also broadcast the new user.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.CircleImageView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人信息：头像、昵称、性别
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Ties the picker launched in onClick to its result in onActivityResult; the two must stay
     * equal.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private LinearLayout ll_head;
    private CircleImageView iv_head;
    private EditText et_nickname;
    private TextView tv_save_nickname;
    private RadioGroup rg_sex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        context = this;
        initView();
        // initData runs before initListener, so checking the saved sex radio button does not call
        // onCheckedChanged and send a needless modifySex request.
        initData();
        initListener();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("个人信息");
        ll_head = (LinearLayout) findViewById(R.id.ll_head);
        iv_head = (CircleImageView) findViewById(R.id.iv_head);
        et_nickname = (EditText) findViewById(R.id.et_nickname);
        tv_save_nickname = (TextView) findViewById(R.id.tv_save_nickname);
        rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
    }

    private void initData() {
        //头像
        if (!TextUtils.isEmpty(user.getHead())) {
            x.image().bind(iv_head, "http://203.0.113.10/app/all/Public/uploads/" + user.getHead());
        } else {
            iv_head.setImageResource(R.drawable.ic_head_login_default);
        }
        //昵称
        et_nickname.setText(user.getNickname());
        //性别 1：男 2：女
        if ("1".equals(user.getSex())) {
            rg_sex.check(R.id.rb_male);
        } else if ("2".equals(user.getSex())) {
            rg_sex.check(R.id.rb_female);
        }
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        ll_head.setOnClickListener(this);
        tv_save_nickname.setOnClickListener(this);
        rg_sex.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head://选择头像
                // Picks any image type from external media; the chosen content URI comes back in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.tv_save_nickname://保存昵称
                modifyNickname();
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Every change the user makes sends exactly one modifySex request, even if the value
        // equals the saved sex.
        switch (checkedId) {
            case R.id.rb_male:
                modifySex("1");
                break;
            case R.id.rb_female:
                modifySex("2");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result code other than RESULT_OK, or null data, and is
        // ignored.
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            //把选中的图片复制到缓存文件再上传
            File file = new File(getCacheDir(), "head.jpg");
            try {
                InputStream in = getContentResolver().openInputStream(uri);
                OutputStream out = new FileOutputStream(file);
                // Copies in 8 KB chunks until read returns -1; only len bytes are written, because
                // the last chunk is usually shorter than the buffer.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                Dlog.e("读取图片失败：" + e);
                toast("读取图片失败");
                return;
            }
            modifyHead(file);
        }
    }

    /**
     * 上传头像
     */
    private void modifyHead(File file) {
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Modify/modifyHead");
            params.addBodyParameter("userid", user.getUserid());
            // Passing a File as a body parameter makes xUtils send the request as a multipart
            // upload.
            params.addBodyParameter("head", file);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("修改头像：" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // The whole user object is replaced with the server's copy rather than
                        // patched, so every field the server returns wins.
                        user = JSON.parseObject(data, User.class);
                        UserSaveUtil.saveUser(context, user);
                        // The image is bound again using the new head name, because the server may
                        // store the upload under a different file name.
                        x.image().bind(iv_head, "http://203.0.113.10/app/all/Public/uploads/" + user.getHead());
                        // The extra carries the refreshed User, so receivers can update their own
                        // copy without reloading it.
                        Intent intent = new Intent("com.gallevan.communityapp.action.photo.modify");
                        intent.putExtra("user", user);
                        sendBroadcast(intent);
                        toast("头像修改成功");
                    } else {
                        toast(errMsg);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * 修改昵称
     */
    private void modifyNickname() {
        // Trimming turns an input of only spaces into "", which is rejected; the trimmed value is
        // what gets sent.
        String nickname = et_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            toast("昵称不能为空");
        } else if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Modify/modifyNickname");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("nickname", nickname);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("修改昵称：" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        user = JSON.parseObject(data, User.class);
                        UserSaveUtil.saveUser(context, user);
                        Intent intent = new Intent("com.gallevan.communityapp.action.nickname.modify");
                        intent.putExtra("user", user);
                        sendBroadcast(intent);
                        toast("昵称修改成功");
                    } else {
                        toast(errMsg);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * 修改性别
     *
     * @param sex 1：男 2：女
     */
    private void modifySex(String sex) {
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Modify/modifySex");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("sex", sex);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("修改性别：" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        user = JSON.parseObject(data, User.class);
                        UserSaveUtil.saveUser(context, user);
                        // Unlike the avatar and nickname changes, a sex change is only saved
                        // locally and is not broadcast.
                        toast("性别修改成功");
                    } else {
                        toast(errMsg);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }
}
