/*
 * Shows a topic page's goods. onCreate binds the views, then initData reads a SpecialPage from the
 * launching intent and posts its id and page_type. On a zero error code it parses the data into a
 * SpecialPageDetail. The detail's first background goes into the header image, and
 * DownloadImageTask fetches the second to become the goods container's background. The detail's
 * type picks which grid adapter and item-click target to install, and the cart buttons call
 * addToCart with an endpoint that matches the type. The grid listeners index goodsList by
 * position, so they rely on the list that was installed with the adapter.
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
import com.gallevan.communityapp.adapter.SpecialPageLocalLifeGridViewAdapter;
import com.gallevan.communityapp.adapter.SpecialPageSupermarketGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnSpecialZoneListener;
import com.gallevan.communityapp.model.SpecialPage;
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

public class SpecialPageGoodsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The activity itself, kept so the anonymous callbacks can hand it to the adapters, NetUtils
     * and the dialog.
     */
    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private MyGridView gv_goods;
    private SpecialPageSupermarketGridViewAdapter specialPageSupermarketGridViewAdapter;
    /**
     * A second instance of the supermarket adapter class, used only when type is "2"; its cart
     * endpoint and item-click target differ from the "1" case.
     */
    private SpecialPageSupermarketGridViewAdapter specialPageHealthCareGridViewAdapter;
    /**
     * Used only when type is "3"; it is built without a cart listener.
     */
    private SpecialPageLocalLifeGridViewAdapter specialPageLocalLifeGridViewAdapter;
    /**
     * Goods from the last successful response, null until then; every grid listener reads it by
     * position.
     */
    private List<SpecialPageGoods> goodsList;
    /**
     * The detail's type string: "1", "2" and "3" each select a layout, and any other value leaves
     * the grid without an adapter and shows no message.
     */
    private String type;
    private SpecialPageDetail specialPageDetail;
    /**
     * Holds only the latest cart-success dialog; onDestroy dismisses it if one was created.
     */
    private AddCartSuccessDialog addCartSuccessDialog;
    private ScrollView scroll_view;
    private SpecialPage specialPage;
    private LinearLayout ll_goods;
    private ImageView iv_top;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_page_goods);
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
        ll_goods = (LinearLayout) findViewById(R.id.ll_goods);
        gv_goods = (MyGridView) findViewById(R.id.gv_goods);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        scroll_view.smoothScrollBy(0, 0);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
    }

    private void initData() {
        // The launcher must put a SpecialPage under the "SpecialPage" key, because the next line
        // dereferences it straight away.
        specialPage = (SpecialPage) getIntent().getSerializableExtra("SpecialPage");
        Dlog.e(specialPage.getId() + ";" + specialPage.getPage_type());
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Banner/indexBannerContent");
        // The banner id and page type are sent as form body fields, both taken from the
        // SpecialPage.
        params.addBodyParameter("banner_id", specialPage.getId());
        params.addBodyParameter("page_type", specialPage.getPage_type());
        x.http().post(params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                // errCode gates everything that follows; a non-zero code leaves the screen
                // unchanged.
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0){
                    specialPageDetail = JSON.parseObject(data, SpecialPageDetail.class);
                    type = specialPageDetail.getType();
                    // Both background names are appended to the same uploads prefix. The first is
                    // bound straight into iv_top, and the second is downloaded on a background
                    // thread.
                    x.image().bind(iv_top, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + specialPageDetail.getBackground_one());
                    new DownloadImageTask().execute("http://203.0.113.10/chang_zhi/all/Public/uploads/" + specialPageDetail.getBackground_two());

                    goodsList = specialPageDetail.getGoods();
                    // A null or empty list takes the else branch, which shows a toast and finishes
                    // 1.5 s later.
                    if (goodsList != null && !goodsList.isEmpty()){
                        // Type "1" is supermarket goods: cart adds post to the supermarket cart
                        // endpoint, and tapping an item passes goods_id to
                        // SupermarketGoodsActivity with no login check.
                        if ("1".equals(type)){
                            specialPageSupermarketGridViewAdapter = new SpecialPageSupermarketGridViewAdapter(context, goodsList, new OnSpecialZoneListener() {
                                @Override
                                public void add2ShoppingCart(int position) {
                                    // addToCart reads user.getUserid(), so it is called only when
                                    // user is non-null; otherwise a log-in prompt is toasted.
                                    if (user != null){
                                        addToCart(goodsList.get(position).getId(), "http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketCart");
                                    } else {
                                        toast("请先登录");
                                    }
                                }
                            });
                            gv_goods.setAdapter(specialPageSupermarketGridViewAdapter);
                            gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("goods_id", goodsList.get(position).getId());
                                    overlay(SupermarketGoodsActivity.class, bundle);
                                }
                            });
                        } else if ("2".equals(type)){
                            // Type "2" reuses the supermarket adapter class but posts to the
                            // medicine cart endpoint, and an item tap needs a user before
                            // HealthCareGoodsActivity is opened.
                            specialPageHealthCareGridViewAdapter = new SpecialPageSupermarketGridViewAdapter(context, goodsList, new OnSpecialZoneListener() {
                                @Override
                                public void add2ShoppingCart(int position) {
                                    if (user != null){
                                        addToCart(goodsList.get(position).getId(), "http://203.0.113.10/chang_zhi/api/index.php/Medicine/Cart/medicineCart");
                                    } else {
                                        toast("请先登录");
                                    }
                                }
                            });
                            gv_goods.setAdapter(specialPageHealthCareGridViewAdapter);
                            gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if (user != null){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("goods_id", goodsList.get(position).getId());
                                        overlay(HealthCareGoodsActivity.class, bundle);
                                    } else {
                                        toast("请先登录");
                                    }
                                }
                            });
                        } else if ("3".equals(type)){
                            // Type "3" uses the local-life adapter, which has no cart button; the
                            // tapped item's id is sent as seller_id to
                            // LocalLifeShopDetailActivity.
                            specialPageLocalLifeGridViewAdapter = new SpecialPageLocalLifeGridViewAdapter(context, goodsList);
                            gv_goods.setAdapter(specialPageLocalLifeGridViewAdapter);
                            gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position,
                                                        long id) {
                                    if (user != null){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("seller_id",goodsList.get(position).getId());
                                        overlay(LocalLifeShopDetailActivity.class, bundle);
                                    } else {
                                        toast("请先登录");
                                    }
                                }
                            });
                        }
                    } else {
                        toast("暂无商品");
                        // The true argument makes the timer thread a daemon. finish then runs 1500
                        // ms later on that timer thread.
                        Timer timer = new Timer(true);
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    }
                }
            }

            // Network errors and cancellation reach these empty handlers, so the page stays
            // without goods or a message.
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
     * Posts one unit (number "1") of goods_id for the current user to the given cart url; callers
     * choose the url by page type. user must be non-null.
     */
    private void addToCart(String goods_id, String url){
        Dlog.e(user.getUserid() + ";" + goods_id);
        // With no connectivity only a toast is shown, and no loading bar is opened that would need
        // hiding.
        if (NetUtils.isConnected(context)){
            // onFinished hides this bar once the request ends.
            showLoadingBar();
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("good_id", goods_id);
            params.addBodyParameter("number", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0){
                        // On success the activity broadcasts the cart-number action so that
                        // receivers for it can update, then shows the dialog for 1000 ms.
                        Intent intent = new Intent();
                        intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                        sendBroadcast(intent);
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();

                        //线程延时
                        Timer timer = new Timer();
                        // Each successful add creates a new Timer, and dismiss runs on that
                        // timer's thread one second later.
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
     * Blocking download: it opens the URL stream and decodes it. An IOException is logged and
     * gives null, so callers must accept a null Drawable. DownloadImageTask keeps this call off
     * the main thread.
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
     * Runs loadImageFromNetwork on a background thread and sets the result as ll_goods' background
     * on the UI thread; a null result removes the background.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Drawable> {

        @Override
        protected Drawable doInBackground(String... urls) {

            // Only the first URL is used.
            return loadImageFromNetwork(urls[0]);
        }

        @Override
        protected void onPostExecute(Drawable result) {
            ll_goods.setBackgroundDrawable(result);
        }
    }

    /**
     * Only the back arrow is registered with this listener, so any other id falls through with no
     * action.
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
