/*
 * Shows one recommended special page from the supermarket. It reads a SupermarketRecommended from
 * the intent and posts its id and page type to the banner-content endpoint, then parses the reply
 * into a SpecialPageDetail. The first background image is bound into the top ImageView, and the
 * second is downloaded on a background thread to become the goods area's background. The goods
 * fill a grid: tapping an item opens the goods detail screen, and its add-to-cart callback posts
 * to the cart endpoint for a logged-in user, broadcasts a cart-number change and shows a dialog
 * for one second. Error 4220 shows the server message and closes the page after 1.5 seconds.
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
import com.gallevan.communityapp.model.SupermarketRecommended;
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

public class SupermarketRecommendedGoodsActivity extends BaseActivity implements
        View.OnClickListener {

    private Context context;

    private ImageView iv_top_back;
    private TextView tv_top_center;

    private ScrollView scroll_view;
    private ImageView iv_top;

    private MyGridView gv_goods;
    private LinearLayout ll_goods;

    /**
     * Both fields are set in the load callback; goodsList is then read by position from both grid
     * listeners, so it must stay the list the adapter was built with.
     */
    private SpecialPageDetail specialPageDetail;
    private List<SpecialPageGoods> goodsList;

    private SpecialPageSupermarketGridViewAdapter goodsGridViewAdapter;

    /**
     * Kept as a field so that the timer task and onDestroy can dismiss the dialog that is showing.
     */
    private AddCartSuccessDialog addCartSuccessDialog;

    private SupermarketRecommended supermarketRecommended;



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

        // The launching intent must carry this extra; if it is absent, getSerializableExtra
        // returns null and the getId call just below throws.
        supermarketRecommended = (SupermarketRecommended) getIntent().getSerializableExtra("SupermarketRecommended");
        Dlog.e(supermarketRecommended.getId() + ";" + supermarketRecommended.getPage_type());

        // Unlike addToCart, this request is sent without a connectivity check, and its error and
        // cancel handlers are empty, so a failed load leaves an empty page.
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Banner/supBannerContent");
        params.addBodyParameter("banner_id", supermarketRecommended.getId());
        params.addBodyParameter("page_type", supermarketRecommended.getPage_type());

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String errMsg = JsonUtils.getErrMsg(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {

                    specialPageDetail = JSON.parseObject(data, SpecialPageDetail.class);
                    // The image path is the uploads directory plus the file name from the
                    // response; xUtils loads it asynchronously into iv_top.
                    x.image().bind(iv_top, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + specialPageDetail.getBackground_one());

                    // The second background is fetched separately because it is applied as a
                    // Drawable background of ll_goods rather than set as an ImageView source.
                    new DownloadImageTask().execute("http://203.0.113.10/chang_zhi/all/Public/uploads/" + specialPageDetail.getBackground_two());

                    goodsList = specialPageDetail.getGoods();

                    // With a null or empty goods list the grid gets neither an adapter nor
                    // listeners.
                    if (goodsList != null && !goodsList.isEmpty()) {

                        goodsGridViewAdapter = new SpecialPageSupermarketGridViewAdapter(context, goodsList, new OnSpecialZoneListener() {
                            @Override
                            public void add2ShoppingCart(int position) {
                                // user is null when nobody is logged in; in that case no request
                                // is sent and only a login prompt is shown.
                                if (user != null) {
                                    addToCart(goodsList.get(position).getId());
                                }else
                                    toast("请先登录");
                            }
                        });
                        gv_goods.setAdapter(goodsGridViewAdapter);

                        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                bundle.putString("goods_id", goodsList.get(position).getId());
                                // Opens SupermarketGoodsActivity with the tapped item's goods_id
                                // in the bundle.
                                overlay(SupermarketGoodsActivity.class, bundle);
                            }
                        });
                    }
                }else if (4220 == errCode) {
                    toast(errMsg);
                    // Timer(true) runs on a daemon thread; after 1500 ms it finishes the activity
                    // so the toast can be read first.
                    new Timer(true).schedule(new TimerTask() {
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
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void addToCart(String goods_id) {
        // Assumes user is non-null; the only caller, add2ShoppingCart, checks that first.
        Dlog.e(user.getUserid() + ";" + goods_id);
        if (NetUtils.isConnected(context)) {
            // The loading bar is hidden in onFinished, which xUtils calls after success, error or
            // cancellation, so it never stays up after a reply.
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
                    if (errCode == 0) {
                        Intent intent = new Intent();
                        // Sent only when the add succeeded, so listeners for this action hear only
                        // about real cart changes.
                        intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                        sendBroadcast(intent);

                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        Timer timer = new Timer();
                        // The task reads addCartSuccessDialog when it runs, 1000 ms later, so it
                        // dismisses whichever dialog the field holds at that moment.
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();
                            }
                        }, 1000);
                    } else if(4014 == errCode) {
                        toast(errMsg);
                    } else {
                        toast(errMsg);
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    hideLoadingBar();
                }
            });

        } else
            toast("网络连接异常");

    }

    // DownloadImageTask是自定义的一个类，继承自AsyncTask
    private class DownloadImageTask extends AsyncTask<String,Void,Drawable> {
        //doInBackground方法内部执行后台任务,不可在此方法内修改UI
        @Override
        protected Drawable doInBackground(String... params) {
            //loadImageFromNetwork为自定义方法，用于从URL中加载图
            return loadImageFromNetwork(params[0]);
        }

        //onPostExecute方法用于在执行完后台任务后更新UI,显示结果
        @Override
        protected void onPostExecute(Drawable result) {
            // Runs on the UI thread; result is null when loading failed, which leaves ll_goods
            // with no background.
            ll_goods.setBackgroundDrawable(result);
        }

    }

    /**
     * Called from doInBackground, so the blocking URL stream is opened off the UI thread. An
     * IOException is logged and turns into a null return, and both outcomes are logged.
     */
    private Drawable loadImageFromNetwork(String imageUrl) {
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

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener; it simply finishes without any
        // broadcast.
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is null until an item has been added; dismissing it here keeps a dialog that
        // is still showing from outliving the activity.
        if (addCartSuccessDialog != null) {
            addCartSuccessDialog.dismiss();
        }
    }
}
