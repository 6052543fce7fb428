/*
 * Searches health-care goods and shows the results in a pull-to-refresh grid with load-more
 * paging, plus a badge on the cart icon with the user's cart count. onCreate binds the views,
 * starts an auto-refresh 150 ms later whose handler runs searchGoods for page 1, fetches the cart
 * count, and registers a receiver that fetches it again on every cart-change or pay-success
 * broadcast. searchGoods replaces goodsList and builds a new adapter; loadMoreGoods appends the
 * next page to that same list, so a first search must have succeeded before paging. The search
 * term and currentPage are shared state: editing the text or pulling down resets the page to 1,
 * and each load-more raises it by one. Adding to the cart posts the item, then broadcasts the
 * cart-change action, which this screen also receives.
 */
package com.gallevan.communityapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.gallevan.communityapp.adapter.HealthCareGoodsGridViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.listener.OnGoodsGridViewListener;
import com.gallevan.communityapp.model.HealthCareGoods;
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

public class HealthCareSearchResultActivity extends BaseActivity implements View.OnClickListener {
    private Context context;
    private String search;
    /**
     * The page number last requested; page 1 always comes from searchGoods and later pages from
     * loadMoreGoods.
     */
    private int currentPage = 1;
    /**
     * Id of the item whose add-to-cart button was pressed last.
     */
    private String goods_id;
    /**
     * Replaced by each successful searchGoods, appended to by loadMoreGoods, and cleared when a
     * search returns a nonzero code; the click handlers read items from it by grid position.
     */
    private List<HealthCareGoods> goodsList;
    /**
     * Created on the activity's thread during construction and used to delay refresh and load-more
     * work by 500 ms.
     */
    private Handler handler = new Handler();
    private HealthCareGoodsGridViewAdapter healthCareGoodsGridViewAdapter;
    private AddCartSuccessDialog addCartSuccessDialog;
    private BadgeView badgeView;

    //控件
    private ImageView iv_top_back;
    private TextView tv_top_center;
    private ImageView iv_shopping_car;
    private EditText et_search;
    private TextView tv_search;
    private TextView tv_no_info;
    private GridViewWithHeaderAndFooter gv_goods;
    private PtrClassicFrameLayout ptr_frame_layout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_care_search_result);
        context = this;
        initView();
        initListener();
        initData();
        // Fetches the first cart count; later counts arrive through the receiver registered next.
        getShoppingCarGoodsNumber();
        // Registered here and unregistered in onDestroy, so it lives exactly as long as the
        // activity.
        registerUpdateReceiver();
    }

    private void registerUpdateReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.health.care.cart.number");
        intentFilter.addAction("com.gallevan.communityapp.action.supermarket_pay_success");

        registerReceiver(receiver, intentFilter);
    }

    /**
     * Both actions lead to the same cart-count request; this activity sends the cart-change action
     * itself after a successful add.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the two actions in the filter are delivered here, so getAction is not null.
            if (action.equals("com.gallevan.communityapp.action.health.care.cart.number")) {
                getShoppingCarGoodsNumber();
            } else if (action.equals("com.gallevan.communityapp.action.supermarket_pay_success")) {
                getShoppingCarGoodsNumber();
            }
        }
    };

    private void initView() {
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("社区医疗");
        iv_shopping_car = (ImageView) findViewById(R.id.iv_shopping_car);
        iv_shopping_car.setVisibility(View.VISIBLE);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search = (TextView) findViewById(R.id.tv_search);
        tv_no_info = (TextView) findViewById(R.id.tv_no_info);
        gv_goods = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_goods);
        ptr_frame_layout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame_layout);
        // The badge is tied to the cart icon and appears only after a count request succeeds and
        // calls show.
        badgeView = new BadgeView(context, iv_shopping_car);
        badgeView.setGravity(Gravity.TOP | Gravity.RIGHT);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        iv_shopping_car.setOnClickListener(this);
        tv_search.setOnClickListener(this);
        tv_no_info.setOnClickListener(this);
    }

    private void getShoppingCarGoodsNumber() {
        // No cart count without a logged-in user
        if (user == null) {
            return;
        }
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/Cart/cartCount");
        params.addBodyParameter("userid", user.getUserid());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("购物车商品数量:" + result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    // The response data is shown as it arrives, so a data value of "3" puts 3 on
                    // the badge; a failed request leaves the last count in place.
                    badgeView.setText(data);
                    badgeView.setTextSize(10);
                    badgeView.show();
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

    private void initData() {
        // The term passed in by the caller prefills the box and is what the first auto-refresh
        // searches for.
        search = getIntent().getStringExtra("search");
        et_search.setText(search);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Editing only stores the new term and resets the page; nothing is fetched until a
                // refresh, a load-more or a tap on the search button.
                search = et_search.getText().toString();
                currentPage = 1;
            }
        });

        // After 150 ms, autoRefresh fires the PtrHandler set below, which runs the first search;
        // load-more is switched on at the same time.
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
                // Waits 500 ms, then resets to page 1 and searches the current term, replacing any
                // loaded pages.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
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
                        // The page counter rises before the request is made; after the first
                        // search currentPage is 1, so the first load-more asks for page 2 and the
                        // next for page 3.
                        ptr_frame_layout.loadMoreComplete(true);
                        currentPage++;
                        Dlog.e("currentPage" + ":" + currentPage);
                        loadMoreGoods(search, currentPage);
                    }
                }, 500);
            }
        });
    }

    private void loadMoreGoods(String search, int page) {
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/List/medSearch");
            // A guest is sent as userid "0", so search results are still available when nobody is
            // logged in.
            if (user != null) {
                Dlog.e(user.getUserid() + ";" + search + ";" + page);
                params.addBodyParameter("userid", user.getUserid());
            } else {
                params.addBodyParameter("userid", "0");
            }
            params.addBodyParameter("search", search);
            // The page number is sent as its decimal string, for example "2".
            params.addBodyParameter("page", page + "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // A page with an empty array adds nothing; the new items go to the end of
                        // the list the grid already shows.
                        List<HealthCareGoods> moreGoodsList = JSON.parseArray(data, HealthCareGoods.class);
                        goodsList.addAll(moreGoodsList);
                        healthCareGoodsGridViewAdapter.notifyDataSetChanged();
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
        } else {
            toast("网络连接异常");
        }
    }

    private void searchGoods(String search) {
        if (NetUtils.isConnected(context)) {
            // The loading bar is hidden in onFinished, together with the pull-to-refresh header.
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/List/medSearch");
            if (user != null) {
                params.addBodyParameter("userid", user.getUserid());
                Dlog.e(user.getUserid() + ";" + search + ";" + 1);
            } else {
                params.addBodyParameter("userid", "0");
            }
            params.addBodyParameter("search", search);
            // A search always asks for page 1, whatever currentPage holds.
            params.addBodyParameter("page", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        // A success puts the grid back, in case an earlier search had replaced it
                        // with the no-results text.
                        tv_no_info.setVisibility(View.GONE);
                        ptr_frame_layout.setVisibility(View.VISIBLE);
                        gv_goods.setVisibility(View.VISIBLE);
                        goodsList = JSON.parseArray(data, HealthCareGoods.class);
                        // A new adapter is built for every search; its add-to-cart callback gets a
                        // grid position and looks up the item id in goodsList.
                        healthCareGoodsGridViewAdapter = new HealthCareGoodsGridViewAdapter(context, goodsList, new OnGoodsGridViewListener() {
                            @Override
                            public void add2ShoppingCart(int position) {
                                // The id is stored before the login check, but the cart request is
                                // made only for a logged-in user.
                                goods_id = goodsList.get(position).getId();
                                if (user != null) {
                                    addToCart(goods_id);
                                } else {
                                    toast("请先登录");
                                }
                            }
                        });
                        gv_goods.setAdapter(healthCareGoodsGridViewAdapter);
                        // Opening an item's detail page also requires a login; the item's id goes
                        // into the Bundle under goods_id.
                        gv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if (user == null) {
                                    toast("请先登录");
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("goods_id", goodsList.get(position).getId());
                                    overlay(HealthCareGoodsActivity.class, bundle);
                                }
                            }
                        });
                    } else {
                        // A nonzero code swaps the grid for the no-results text, and tapping that
                        // text retries the stored term.
                        tv_no_info.setVisibility(View.VISIBLE);
                        ptr_frame_layout.setVisibility(View.GONE);
                        gv_goods.setVisibility(View.GONE);

                        // goodsList is non-null only after a success branch that also built the
                        // adapter, so the adapter exists whenever this clear runs.
                        if (goodsList != null && goodsList.size() > 0) {
                            goodsList.clear();
                            healthCareGoodsGridViewAdapter.notifyDataSetChanged();
                        }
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
                    // Runs after success, error or cancellation, so the refresh header and loading
                    // bar are always released.
                    ptr_frame_layout.refreshComplete();
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * Callers check that user is not null first; both the log line and the request read user
     * without a null check.
     */
    private void addToCart(String goods_id) {
        Dlog.e(user.getUserid() + ";" + goods_id);
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Medicine/Cart/medicineCart");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("good_id", goods_id);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    if (errCode == 0) {
                        // The cart-change broadcast reaches this activity's own receiver, which
                        // fetches the count again.
                        Intent intent = new Intent();
                        intent.setAction("com.gallevan.communityapp.action.health.care.cart.number");
                        sendBroadcast(intent);
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        // After 1000 ms the success dialog is dismissed and the count is fetched
                        // once more.
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();
                                getShoppingCarGoodsNumber();
                            }
                        }, 1000);
                    } else if (4014 == errCode) {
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
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
            case R.id.iv_shopping_car:
                if (user != null) {
                    overlay(HealthCareShoppingCarActivity.class);
                } else {
                    toast("请先登录");
                }
                break;
            case R.id.tv_search:
                // The search button uses the box's current text; the text watcher has already
                // reset currentPage if the text was edited.
                String strSeach = et_search.getText().toString();
                if (TextUtils.isEmpty(strSeach)) {
                    toast("请输入内容");
                } else {
                    searchGoods(strSeach);
                }
                break;
            case R.id.tv_no_info:
                // Retries with the stored term, which is the caller's term or the last edited
                // text.
                searchGoods(search);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only after a successful add, so the null check covers screens where
        // nothing was added.
        if (addCartSuccessDialog != null) {
            addCartSuccessDialog.dismiss();
        }
        // receiver is assigned when the activity is constructed, so this check always passes, and
        // each call undoes the registerReceiver made in onCreate.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
}
