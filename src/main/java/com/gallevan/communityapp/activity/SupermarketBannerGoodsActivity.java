/*
 * Shows a supermarket banner's goods. initData reads banner_id from the intent and posts it with
 * page_type fixed at "2". On a zero error code it parses a SpecialPageDetail, binds the first
 * background into the header and downloads the second as the goods background. A non-empty goods
 * list gets one supermarket grid adapter: its cart button calls addToCart, and an item tap passes
 * goods_id to SupermarketGoodsActivity. Error code 4220 toasts the server message and finishes 1.5
 * s later. A successful cart add broadcasts the cart-number action and shows a dialog for one
 * second.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.SpecialPageSupermarketGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnSpecialZoneListener;
import com.gallevan.communityapp.model.SpecialPageDetail;
import com.gallevan.communityapp.model.SpecialPageGoods;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.gallevan.communityapp.view.MyGridView;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SupermarketBannerGoodsActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView tv_top_center;
    private ImageView iv_top_back;
    private ImageView iv_top;
    private MyGridView gv_goods;
    /**
     * Filled from the response; the grid listeners index it by position.
     */
    private List<SpecialPageGoods> goodsList;
    private SpecialPageSupermarketGridViewAdapter goodsGridViewAdapter;
    /**
     * Holds only the latest cart-success dialog; onDestroy dismisses it if one was created.
     */
    private AddCartSuccessDialog addCartSuccessDialog;
    private SpecialPageDetail specialPageDetail;
    private ScrollView scroll_view;
    private LinearLayout ll_goods;
    /**
     * Read once from the "banner_id" intent extra and sent as the banner_id body field.
     */
    private String banner_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supermarket_recommended_goods);
        context = this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("专题详情");
        iv_top = (ImageView) findViewById(R.id.iv_top);
        gv_goods = (MyGridView) findViewById(R.id.gv_goods);
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        scroll_view.smoothScrollBy(0, 0);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
    }

    private void initData() {
        banner_id = getIntent().getStringExtra("banner_id");
        Dlog.e(banner_id + ";" + 2);
        String url = "http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Banner/supBannerContent";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("banner_id", banner_id);
        // page_type is always "2" here, whereas the topic page takes it from its SpecialPage.
        params.addBodyParameter("page_type", "2");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                // errMsg is read up front because the 4220 branch toasts it.
                String errMsg = JsonUtils.getErrMsg(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0){
                    specialPageDetail = JSON.parseObject(data, SpecialPageDetail.class);
                    x.image().bind(iv_top, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + specialPageDetail.getBackground_one());
                    new DownloadImageTask().execute("http://203.0.113.10/chang_zhi/all/Public/uploads/" + specialPageDetail.getBackground_two());

                    goodsList = specialPageDetail.getGoods();
                    // A null or empty list leaves the grid without an adapter and shows no
                    // message.
                    if (goodsList != null && !goodsList.isEmpty()){
                        goodsGridViewAdapter = new SpecialPageSupermarketGridViewAdapter(context, goodsList, new OnSpecialZoneListener() {
                            @Override
                            public void add2ShoppingCart(int position) {
                                // addToCart dereferences user, so it is called only when user is
                                // non-null; otherwise a log-in prompt is toasted.
                                if (user != null){
                                    addToCart(goodsList.get(position).getId());
                                } else {
                                    toast("请先登录");
                                }
                            }
                        });
                        gv_goods.setAdapter(goodsGridViewAdapter);
                        // An item tap has no login check and sends only goods_id.
                        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("goods_id", goodsList.get(position).getId());
                                overlay(SupermarketGoodsActivity.class, bundle);
                            }
                        });
                    }
                } else if (4220 == errCode){
                    // For code 4220 the server's message is toasted, then a daemon Timer finishes
                    // the activity after 1500 ms; other non-zero codes do nothing.
                    toast(errMsg);
                    Timer timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1500);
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
    }

    /**
     * Posts goods_id for the current user to the supermarket cart. Unlike the topic page, it sends
     * no number field. user must be non-null.
     */
    private void addToCart(final String goods_id){
        Dlog.e(user.getUserid() + ";" + goods_id);
        // With no connectivity only a toast is shown, and no loading bar is opened.
        if (NetUtils.isConnected(context)){
            // onFinished hides this bar once the request ends.
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketCart");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("good_id", goods_id);

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    // On success the cart-number action is broadcast so that receivers can update,
                    // then the dialog is shown.
                    if (errCode == 0){
                        Intent intent = new Intent();
                        intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                        sendBroadcast(intent);
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();

                        //线程延时
                        Timer timer = new Timer();
                        // A new Timer dismisses the dialog on its own thread after 1000 ms.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();
                            }
                        }, 1000);
                    } else if (4014 == errCode){
                        // Code 4014 and every other non-zero code both toast the server's errMsg.
                        toast(errMsg);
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
     * Blocking download that decodes the URL stream into a Drawable. An IOException is logged and
     * gives null, and DownloadImageTask keeps this call off the main thread.
     */
    private Drawable loadImageFromNetwork(String imageUrl)
    {
        Drawable drawable = null;
        try {
            drawable = Drawable.createFromStream(
                    new URL(imageUrl).openStream(), null);
        } catch (IOException e) {
            Dlog.e(e.getMessage());
        }
        if (drawable == null) {
            Dlog.e("null drawable");
        } else {
            Dlog.e("not null drawable");
        }

        return drawable;
    }

    /**
     * Fetches on a background thread and sets the result as ll_goods' background on the UI thread;
     * a null result removes the background.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

        @Override
        protected Drawable doInBackground(String... urls) {

            // Only the first URL is used.
            String imageUrl = urls[0];
            return loadImageFromNetwork(imageUrl);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            ll_goods.setBackgroundDrawable(result);
        }
    }

    /**
     * Only the back arrow is registered, so it is the only id that triggers an action.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * Dismisses the last cart dialog, if one exists, as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (addCartSuccessDialog != null){
            addCartSuccessDialog.dismiss();
        }
    }
}
