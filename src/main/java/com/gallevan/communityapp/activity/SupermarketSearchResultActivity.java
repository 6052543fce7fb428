/*
 * Shows goods matching a search term in a pull-to-refresh grid, appends further pages as the user
 * scrolls, lets the user add an item to the cart, and keeps a badge on the cart icon showing the
 * server's cart count. onCreate builds the views, wires the clicks, reads the term from the
 * launching intent and schedules an automatic refresh. That refresh runs searchGoods for page 1,
 * which replaces goodsList and the adapter, and loadMoreGoods then appends later pages to that
 * same list. The fields search and currentPage are shared by all three paths, and editing the text
 * updates search and resets the page to 1. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, refreshes the badge when the cart changes or a payment succeeds, and
 * replaces the user on login or logout.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.SupermarketGoodsGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnGoodsGridViewListener;
import com.gallevan.communityapp.model.SupermarketGoods;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Implements View.OnClickListener so that a single onClick switch serves the back arrow, the cart
 * icon, the search button and the empty-result text.
 */
public class SupermarketSearchResultActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_top_back, iv_shopping_car;
    private EditText et_search;
    private TextView tv_search, tv_no_info;
    private PtrClassicFrameLayout ptr_frame_layout;
    private GridViewWithHeaderAndFooter gv_goods;
    private SupermarketGoodsGridViewAdapter supermarketGoodsGridViewAdapter;
    /**
     * Number of the last page requested. It starts at 1, is reset to 1 on refresh or on any text
     * edit, and is incremented before each load-more request, so after two load-mores it is 3.
     */
    private int currentPage = 1;
    /**
     * Backing list handed to the adapter in searchGoods. loadMoreGoods appends to this same
     * instance, which is why notifyDataSetChanged is enough to show the extra items.
     */
    private List<SupermarketGoods> goodsList;
    private BadgeView badgeView;
    /**
     * Created with the activity on the main thread, so the delayed refresh and load-more runnables
     * posted to it run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Set from the tapped item just before addToCart runs, and read there as the good_id
     * parameter.
     */
    private String goods_id;
    /**
     * Term used by both refresh and load-more. It starts from the intent extra "search" and is
     * overwritten on every edit of et_search.
     */
    private String search;
    private AddCartSuccessDialog addCartSuccessDialog;
    private Context context;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supermarket_search_result);
        // Must be assigned before initView, because the BadgeView is constructed with this
        // context.
        context = this;
        initView();
        initListener();
        initData();
        // Badge is fetched once here; later updates come through the receiver and through the
        // timer in addToCart.
        getShoppingCarGoodsNumber();
        registerUpdateReceiver();
    }
    //注册广播
    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket.cart.number");
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");
        intentFilter.addAction("com.gallevan.communityapp.action.login.success");
        intentFilter.addAction("com.gallevan.communityapp.action.logout.success");
        // The receiver is a field initialized when the activity is constructed, so it already
        // exists when it is registered here.
        registerReceiver(receiver, intentFilter);
    }

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        iv_shopping_car = (ImageView) findViewById(R.id.iv_shopping_car);
        iv_shopping_car.setVisibility(View.VISIBLE);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
        gv_goods = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_goods);
        ptr_frame_layout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        // Badge is attached to the cart icon but stays hidden until the first successful
        // cart-count response calls show().
        badgeView = new BadgeView(context, iv_shopping_car);
        badgeView.setGravity(Gravity.TOP | Gravity.RIGHT);
        badgeView.setBadgeBackgroundColor(Color.WHITE);
        badgeView.setTextColor(getResources().getColor(R.color.main_top_color));
    }

    private void initListener(){
        iv_top_back.setOnClickListener(this);
        iv_shopping_car.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_no_info.setOnClickListener(this);
    }

    /**
     * 获取购物车内商品的数量
     */
    private void getShoppingCarGoodsNumber(){
        RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Supermarket/cartCount");
        // A logged-out user is sent as userid "0"; the search requests below follow the same rule.
        if(user != null) {
            params.addBodyParameter("userid", user.getUserid());
        }else{
            params.addBodyParameter("userid", "0");
        }
        x.http().post(params, new Callback.CommonCallback<String>(){

            @Override
            public void onSuccess(String result) {
                Dlog.e("购物车商品数量:" + result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                // Only errCode 0 updates the badge, and it shows the data string exactly as
                // returned. Other codes and network errors leave the badge as it was.
                if(errCode == 0){
                    //更新购物车数量
                    badgeView.setText(data);
                    badgeView.setTextSize(10);
                    badgeView.show();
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

    private void initData() {
        search = getIntent().getStringExtra("search");
        et_search.setText(search);
        // The watcher only updates fields and sends no request. The new term takes effect on the
        // next refresh or load-more, and because the page is reset, the next load-more asks for
        // page 2 of the new term.
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search = et_search.getText().toString();
                currentPage = 1;
            }
        });

        // 加载数据
        ptr_frame_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptr_frame_layout.autoRefresh();
                ptr_frame_layout.setLoadMoreEnable(true);
            }
        }, 150);

        ptr_frame_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The request starts 500 ms after the pull begins. Page 1 is requested with
                // whatever term search holds at that moment.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 下拉刷新从第一页重新加载
                        currentPage = 1;
                        // 请求数据
                        searchGoods(search);
                    }
                }, 500);
            }
        });
        ptr_frame_layout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // loadMoreComplete(true) is called before the request is sent, so the
                        // footer stays enabled for further loads whatever the next page returns.
                        ptr_frame_layout.loadMoreComplete(true);
                        // 设置当前页
                        currentPage++;
                        Dlog.e("currentPage:" + currentPage);
                        //加载数据
                        loadMoreGoods(search, currentPage);
                    }
                }, 500);
            }
        });
    }


    /**
     * 加载更多商品
     * @param search
     * @param page
     */
    private void loadMoreGoods(String search, int page) {
        if(NetUtils.isConnected(context)){
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Supermarket/supSearch");
            if(user != null) {
                params.addBodyParameter("userid", user.getUserid());
                Dlog.e(user.getUserid() + ";" + search + ";" + page);
            }else{
                params.addBodyParameter("userid", "0");
            }
            params.addBodyParameter("search", search);
            // Page is sent as a string, for example "3" after two load-mores.
            params.addBodyParameter("page", "" + page);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // A non-zero errCode leaves both the list and the grid unchanged.
                    if (errCode == 0) {
                            List<SupermarketGoods> moreGoodsList = JSON.parseArray(data, SupermarketGoods.class);
                            //不为空，可叠加
                            goodsList.addAll(moreGoodsList);
                            supermarketGoodsGridViewAdapter.notifyDataSetChanged();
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
        }else{
            toast("网络连接异常");
        }
    }


    /**
     * 搜索商品
     * @param search
     */
    private void searchGoods(String search) {
        if(NetUtils.isConnected(context)){
            // The loading bar shown here is hidden in onFinished, which runs after success, error
            // or cancellation alike.
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Supermarket/supSearch");
            if(user != null) {
                params.addBodyParameter("userid", user.getUserid());
                Dlog.e(user.getUserid() + ";" + search + ";1");
            }else{
                params.addBodyParameter("userid", "0");
            }
            params.addBodyParameter("search", search);
            // Always requests page 1, whatever the value of currentPage.
            params.addBodyParameter("page", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if(errCode == 0){
                        tv_no_info.setVisibility(View.GONE);
                        ptr_frame_layout.setVisibility(View.VISIBLE);
                        gv_goods.setVisibility(View.VISIBLE);
                        // Each successful search builds a new list and a new adapter, so pages
                        // loaded earlier are dropped rather than merged.
                        goodsList = JSON.parseArray(data, SupermarketGoods.class);
                            supermarketGoodsGridViewAdapter = new SupermarketGoodsGridViewAdapter(context, goodsList, new OnGoodsGridViewListener() {
                                @Override
                                public void add2ShoppingCart(int position) {
                                    // The id is read from goodsList at click time. Logged-out
                                    // users get a prompt to log in, and no request is sent.
                                    goods_id = goodsList.get(position).getId();
                                    if(user != null){
                                        addToCart();
                                    }else{
                                        toast("请先登录");
                                    }
                                }
                            });
                            gv_goods.setAdapter(supermarketGoodsGridViewAdapter);
                            // Tapping an item opens the goods detail screen with that item's id
                            // under the key "goods_id".
                            gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("goods_id", goodsList.get(position).getId());
                                    overlay(SupermarketGoodsActivity.class, bundle);
                                }
                            });
                    }else{
                        // A non-zero errCode shows the no-info text and hides the grid. Tapping
                        // that text runs searchGoods again with search.
                        tv_no_info.setVisibility(View.VISIBLE);
                        ptr_frame_layout.setVisibility(View.GONE);
                        gv_goods.setVisibility(View.GONE);
                        // The list is cleared only when an earlier search filled it, which is also
                        // the only case in which the adapter exists.
                        if(goodsList != null && goodsList.size() > 0) {
                            goodsList.clear();
                            supermarketGoodsGridViewAdapter.notifyDataSetChanged();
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
                    // 第一页到了，收起刷新头
                    ptr_frame_layout.refreshComplete();
                    hideLoadingBar();
                }
            });
        }else{
            toast("网络连接异常");
        }
    }

    /**
     *
     * 添加商品到购物车
     */
    private void addToCart() {
        // Relies on user being non-null; its only caller checks this before calling.
        Dlog.e(user.getUserid() + ";" + goods_id);
        if(NetUtils.isConnected(context)){
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Supermarket/supermarketCart");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("good_id", goods_id);
            // Each tap adds a quantity of exactly 1.
            params.addBodyParameter("number", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if(errCode == 0){
                        //发送广播
                        Intent intent = new Intent();
                        // This activity's own receiver also catches the broadcast and re-fetches
                        // the count, as do other registered screens.
                        intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                        sendBroadcast(intent);
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        // The success dialog is dismissed after 1000 ms, and the cart count is
                        // then fetched once more.
                        Timer time = new Timer();
                        time.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();
                                //更新购物车
                                getShoppingCarGoodsNumber();
                            }
                        }, 1000);
                    }else if(4014 == errCode){
                        toast(errMsg);
                    }else{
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
        }else{
            toast("网络连接异常");
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Retries with the stored term, for example after an empty result.
            case R.id.tv_no_info:
                searchGoods(search);
                break;
            case R.id.tv_search:
                // Searches with the field's current text. The watcher has already copied that text
                // into search, so later refreshes and load-mores use the same term. Empty text
                // gives a toast and sends no request.
                String strSeach = et_search.getText().toString();
                if(TextUtils.isEmpty(strSeach)){
                    toast("请输入内容");
                    return;
                }
                searchGoods(strSeach);
                break;
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_shopping_car:
                // Opening the cart requires a logged-in user.
                if(user == null){
                    toast("请先登录");
                    return;
                }
                overlay(SupermarketShoppingCarActivity.class);
                break;
        }
    }

    /**
     * Cart-change and payment broadcasts re-fetch the badge count. Login and logout both replace
     * user with the "user" extra, so when that extra is null, requests send userid "0" and the
     * cart actions prompt the user to log in.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.gallevan.communityapp.action.supermarket.cart.number")){
                //更新购物车内商品的数量
                getShoppingCarGoodsNumber();
            }else if(action.equals("com.gallevan.communityapp.action.supermarket_pay_success")){
                //更新购物车内商品的数量
                getShoppingCarGoodsNumber();
            }else if(action.equals("com.gallevan.communityapp.action.login.success")){
                //登录成功
                user = (User) intent.getExtras().get("user");
            }else if(action.equals("com.gallevan.communityapp.action.logout.success")){
                //退出登录成功
                user = (User) intent.getExtras().get("user");
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate, so the receiver stops receiving broadcasts once
        // the activity is destroyed.
        super.onDestroy();
        //取消广播监听
        if(receiver!=null)
            unregisterReceiver(receiver);
    }
}
