/*
 * Builds the home screen. On view creation it binds the widgets, starts location, and requests
 * three lists: the banner carousel, the horizontal special-page strip and the worth-buying grid.
 * Each fills its widget from a JSON list only when the response's errCode is 0. The worth-going
 * grid waits for the first location fix, because its request carries the latitude and longitude
 * that the location listener stores. The inherited user field is shared state: it sets the login
 * label, the userid sent with requests ("0" when logged out), and whether gated taps proceed. A
 * broadcast receiver refreshes it on account changes, and onDestroy undoes the receiver and
 * location registrations.
 */
package com.gallevan.communityapp.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.HealthCareActivity;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;
import com.gallevan.communityapp.activity.LoginActivity;
import com.gallevan.communityapp.activity.OpenDoorActivity;
import com.gallevan.communityapp.activity.PropertyActivity;
import com.gallevan.communityapp.activity.SpecialPageGoodsActivity;
import com.gallevan.communityapp.activity.SpecialPageIntroduceActivity;
import com.gallevan.communityapp.activity.SupermarketGoodsActivity;
import com.gallevan.communityapp.adapter.SpecialPageRecyclerViewAdapter;
import com.gallevan.communityapp.adapter.WorthBuyingGridViewAdapter;
import com.gallevan.communityapp.adapter.WorthGoingGridViewAdapter;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.listener.OnWorthBuyingListener;
import com.gallevan.communityapp.model.Banner;
import com.gallevan.communityapp.model.SpecialPage;
import com.gallevan.communityapp.model.SupermarketGoods;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.model.WorthGoing;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.UserSaveUtil;
import com.gallevan.communityapp.view.AddCartSuccessDialog;
import com.gallevan.communityapp.view.MyGridView;
import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class HomePageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are only forwarded to the superclass there.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 100;
    /**
     * The hosting activity, captured in onCreateView before initView runs; it backs the
     * connectivity checks, the adapters and the receiver's register and unregister calls.
     */
    private Context context;
    private View view;
    private TextView tv_top_center, tv_top_left, tv_health_care, tv_supermarket, tv_local_life, tv_open_door, tv_property;
    private RollPagerView roll_pager_view;
    /**
     * Replaced by each successful banner response. The click listener and both pager adapters read
     * it by position, so items and count must come from the same list.
     */
    private List<Banner> bannerList;    //首页Banner数据集
    /**
     * Replaced on each successful special-page response. The strip's click listener reads this
     * field rather than a captured copy, so it always sees the newest list.
     */
    private List<SpecialPage> specialPageList;
    /**
     * Grid clicks and the add-to-cart callback both turn a grid position into a goods id through
     * this list.
     */
    private List<SupermarketGoods> worthBuyingGoodsList;
    private List<WorthGoing> worthGoingList;
    private LinearLayout ll_worth_buying, ll_worth_going;
    private MyGridView gv_worth_buying, gv_worth_going;
    private RecyclerView rv_special_page;
    private ScrollView scroll_view;
    private WorthBuyingGridViewAdapter worthBuyingGridViewAdapter;
    private AddCartSuccessDialog addCartSuccessDialog;
    private SpecialPageRecyclerViewAdapter specialPageRecyclerViewAdapter;
    private LocationClient locationClient = null;
    private BDLocationListener locationListener;
    /**
     * Decimal strings written only by the location listener. While they are still null,
     * getWorthGoingData shows the location-failure toast instead of sending a request.
     */
    private String latitude, longitude;
    private WorthGoingGridViewAdapter worthGoingGridViewAdapter;
    /**
     * Keeps the inherited user in step with the stored user. Login and logout also switch the
     * top-left label and reload the special pages and the worth-buying grid, whose request sends
     * the userid. The other three actions only re-read the user.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.gallevan.communityapp.action.login.success")) {
                //登录成功
                user = (User) UserSaveUtil.readUser(context);
                // If reading the stored user gives null, the label and lists are left as they
                // were.
                if (user == null) {
                    return;
                }
                Dlog.e(user.toString());
                tv_top_left.setVisibility(View.GONE);
                getSpecialPageData();
                getWorthBuyingData();
            } else if (action.equals("com.gallevan.communityapp.action.logout.success")) {
                //退出成功
                user = null;
                tv_top_left.setVisibility(View.VISIBLE);
                tv_top_left.setText("登录");
                getSpecialPageData();
                getWorthBuyingData();
            } else if (action.equals("com.gallevan.communityapp.action.authentication.unbinding")) {
                //解绑成功
                user = (User) UserSaveUtil.readUser(context);
            } else if (action.equals("com.gallevan.communityapp.action.authentication")
                    || action.equals("com.gallevan.communityapp.action.complain")) {
                //认证、补全信息
                user = (User) UserSaveUtil.readUser(context);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters. context must be set before initView, whose permission check uses it, and
        // isLogin and initListener need the views that initView binds.
        view = inflater.inflate(R.layout.fragment_home_page, container, false);
        context = getActivity();
        initView(view);
        isLogin();
        initListener();
        getBannerData();
        getSpecialPageData();
        getWorthBuyingData();
        // The receiver is registered through the activity context, so onDestroy unregisters it
        // through the same context.
        registerBroadcastReceiver();
        return view;
    }

    /**
     * 注册广播接收器
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.login.success");
        intentFilter.addAction("com.gallevan.communityapp.action.logout.success");
        intentFilter.addAction("com.gallevan.communityapp.action.authentication.unbinding");
        intentFilter.addAction("com.gallevan.communityapp.action.authentication");
        intentFilter.addAction("com.gallevan.communityapp.action.complain");
        // Only the five actions added above reach onReceive; any other action is filtered out
        // before the receiver runs.
        context.registerReceiver(receiver, intentFilter);
    }

    private void initView(View view) {
        tv_top_center = (TextView) view.findViewById(R.id.tv_top_center);
        tv_top_center.setText("青鸟驿站");
        tv_top_left = (TextView) view.findViewById(R.id.tv_top_left);
        scroll_view = (ScrollView) view.findViewById(R.id.scroll_view);
        // The ScrollView is moved 20 pixels down just after inflation, before any list has
        // content.
        scroll_view.smoothScrollBy(0, 20);
        tv_health_care = (TextView) view.findViewById(R.id.tv_health_care);
        tv_supermarket = (TextView) view.findViewById(R.id.tv_supermarket);
        tv_local_life = (TextView) view.findViewById(R.id.tv_local_life);
        tv_open_door = (TextView) view.findViewById(R.id.tv_open_door);
        tv_property = (TextView) view.findViewById(R.id.tv_property);
        ll_worth_buying = (LinearLayout) view.findViewById(R.id.ll_worth_buying);
        ll_worth_going = (LinearLayout) view.findViewById(R.id.ll_worth_going);
        rv_special_page = (RecyclerView) view.findViewById(R.id.rv_special_page);
        gv_worth_buying = (MyGridView) view.findViewById(R.id.gv_worth_buying);
        gv_worth_going = (MyGridView) view.findViewById(R.id.gv_worth_going);
        roll_pager_view = (RollPagerView) view.findViewById(R.id.roll_pager_view);
        // A focusable child list can take focus when it lays out, which makes the enclosing
        // ScrollView jump to it, so the three lists are made non-focusable.
        rv_special_page.setFocusable(false);
        gv_worth_buying.setFocusable(false);
        gv_worth_going.setFocusable(false);

        // Location starts while views are being bound. The worth-going section therefore loads
        // only after a fix, either straight away when permission is already held or after the
        // permission dialog.
        checkLocationPermission();
    }

    private void checkLocationPermission() {
        // checkSelfPermission
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSION_LOCATION);
        } else {
            // Uses the client held by app and keeps the listener in a field so onDestroy can
            // unregister it. Each call registers a new anonymous listener.
            locationClient = app.locationClient;
            locationClient.registerLocationListener(locationListener = new BDLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // String concatenation turns the doubles into text; for example, 39.9 becomes
                    // "39.9".
                    latitude = bdLocation.getLatitude() + "";
                    longitude = bdLocation.getLongitude() + "";
                    // The client is stopped after the first fix, so the worth-going list loads
                    // once per start rather than on every position update.
                    locationClient.stop();
                    getWorthGoingData();
                }
            });
            locationClient.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            // Only the first result is checked because only one permission was asked for. An empty
            // array, as when the dialog is dismissed, counts as a denial and leads to the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                locationClient = app.locationClient;
                locationClient.registerLocationListener(locationListener = new BDLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation bdLocation) {
                        latitude = bdLocation.getLatitude() + "";
                        longitude = bdLocation.getLongitude() + "";
                        locationClient.stop();
                        getWorthGoingData();
                    }
                });
                locationClient.start();
            } else {
                toast("请在设置中打开定位权限");
            }
        }
        // Forwarded in every case, including codes this fragment does not handle.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Sets the login label from the user field at creation time; after that, the receiver updates
     * it on login and logout.
     */
    private void isLogin() {
        if (null != user) {
            Dlog.e("HomePage:" + user.toString());
            tv_top_left.setVisibility(View.GONE);
        } else {
            tv_top_left.setVisibility(View.VISIBLE);
            tv_top_left.setText("登录");
        }
    }

    private void initListener() {
        tv_top_left.setOnClickListener(this);
        tv_health_care.setOnClickListener(this);
        tv_supermarket.setOnClickListener(this);
        tv_local_life.setOnClickListener(this);
        tv_open_door.setOnClickListener(this);
        tv_property.setOnClickListener(this);
    }

    /**
     * 获取Banner数据，滚动播放
     */
    private void getBannerData() {
        // Without a connection, no request is sent and the carousel stays empty. The receiver
        // never calls this method, so the carousel is not reloaded later.
        if (NetUtils.isConnected(context)) {
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Index/indexLoop");
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("Banner:" + result);
                    // JsonUtils reads the error code and the data part from the same body. Any
                    // nonzero code leaves the carousel untouched.
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        bannerList = JSON.parseArray(data, Banner.class);
                        // Slides advance every 5000 ms, and each transition animates over 500 ms.
                        roll_pager_view.setPlayDelay(5000);
                        roll_pager_view.setAnimationDurtion(500);
                        // The adapter reads bannerList when pages are built, so the list assigned
                        // above must already be set.
                        roll_pager_view.setAdapter(new RollLoopPagerAdapter(roll_pager_view));
                        roll_pager_view.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The jump, type and special-page id of the tapped banner are all
                                // read from the same list entry.
                                String jump = bannerList.get(position).getJump();
                                String page_type = bannerList.get(position).getType();
                                String specialpage_id = bannerList.get(position).getSpecialpage_id();
                                Bundle bundle;

                                // jump picks the target: "1" and "3" send switch broadcasts, "2"
                                // opens health care and "4" opens a special page. Any other value
                                // does nothing.
                                switch (jump) {
                                    case "1":
                                        //在线超市
                                        Dlog.e("在线超市");
                                        // Sends an action broadcast instead of opening an
                                        // activity; the supermarket entry in onClick sends the
                                        // same action.
                                        sendBroadcast("com.gallevan.communityapp.action.home.to.supermarket");
                                        break;
                                    case "2":
                                        //社区医疗
                                        Dlog.e("社区医疗");
                                        overlay(HealthCareActivity.class);
                                        break;
                                    case "3":
                                        //本地生活
                                        Dlog.e("本地生活");
                                        sendBroadcast("com.gallevan.communityapp.action.home.to.local_life");
                                        break;
                                    case "4":
                                        //专题页
                                        SpecialPage specialPage = new SpecialPage();
                                        specialPage.setPage_type(page_type);
                                        specialPage.setId(specialpage_id);
                                        bundle = new Bundle();
                                        bundle.putSerializable("SpecialPage", specialPage);
                                        Dlog.e("page_type:" + page_type);
                                        if ("1".equals(page_type)) {
                                            overlay(SpecialPageIntroduceActivity.class, bundle);
                                        } else {
                                            overlay(SpecialPageGoodsActivity.class, bundle);
                                        }
                                        break;
                                }
                            }
                        });
                    }
                }

                // Errors and cancellation are ignored, so a failed load leaves the carousel as it
                // was.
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
     * 获取专题页数据
     */
    private void getSpecialPageData() {
        // The layout manager is set again on every call, including the reloads the receiver
        // triggers on login and logout; it lays the strip out horizontally.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_special_page.setLayoutManager(linearLayoutManager);

        // Unlike the other loaders, this request has no connectivity check and no userid
        // parameter, and failures leave the strip unchanged.
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Banner/indexBanner");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e("专题页:" + result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    specialPageList = JSON.parseArray(data, SpecialPage.class);
                    // Each success builds a new adapter and sets its click listener after it is
                    // attached, replacing the previous adapter.
                    specialPageRecyclerViewAdapter = new SpecialPageRecyclerViewAdapter(context, specialPageList);
                    rv_special_page.setAdapter(specialPageRecyclerViewAdapter);
                    specialPageRecyclerViewAdapter.setOnItemClickListener(new SpecialPageRecyclerViewAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("SpecialPage", specialPageList.get(position));
                            // "1".equals is null-safe, so a missing page_type routes to the goods
                            // page like any value other than "1".
                            if ("1".equals(specialPageList.get(position).getPage_type())) {
                                overlay(SpecialPageIntroduceActivity.class, bundle);
                            } else {
                                overlay(SpecialPageGoodsActivity.class, bundle);
                            }
                        }
                    });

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
     * 获取值得购买数据
     */
    private void getWorthBuyingData() {
        // The loading bar is shown before the request; onFinished hides it after success, error or
        // cancellation alike.
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Index/supWorth");

            // Logged-out requests send userid "0" rather than leaving the parameter out.
            if (user != null) {
                params.addBodyParameter("userid", user.getUserid());
            } else {
                params.addBodyParameter("userid", "0");
            }

            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e("值得买:" + result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // A nonzero code hides the whole section, not just the grid.
                    if (errCode == 0) {
                        ll_worth_buying.setVisibility(View.VISIBLE);
                        worthBuyingGoodsList = JSON.parseArray(data, SupermarketGoods.class);
                        // The add-to-cart callback checks user when the button is tapped, not when
                        // the list loaded, so it follows later logins and logouts.
                        worthBuyingGridViewAdapter = new WorthBuyingGridViewAdapter(context, worthBuyingGoodsList,new OnWorthBuyingListener() {
                            @Override
                            public void add2ShoppingCart(int position) {
                                if (user!=null){
                                    addToCart(worthBuyingGoodsList.get(position).getId());
                                }else {
                                    toast("请先登录");
                                }
                            }
                        });
                        gv_worth_buying.setAdapter(worthBuyingGridViewAdapter);
                        gv_worth_buying.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Bundle bundle = new Bundle();
                                // Only the goods id is passed on, under the key "goods_id".
                                bundle.putString("goods_id", worthBuyingGoodsList.get(position).getId());
                                overlay(SupermarketGoodsActivity.class, bundle);
                            }
                        });
                    } else {
                        ll_worth_buying.setVisibility(View.GONE);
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
            toast("请检查网络连接");
        }
    }

    /**
     * 把商品添加到购物车
     */
    private void addToCart(String goods_id) {
        // Expects user to be non-null; its only caller checks this before calling.
        Dlog.e(user.getUserid()+";"+goods_id);
        if (NetUtils.isConnected(context)) {
            showLoadingBar();

            RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Supermarket/supermarketCart");

            // The body parameter is named "good_id", which differs from the "goods_id" bundle key
            // used for the detail page.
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
                        // On success, the cart-number action is broadcast, then a dialog is shown
                        // and a Timer task dismisses it 1000 ms later.
                        intent.setAction("com.gallevan.communityapp.action.supermarket.cart.number");
                        context.sendBroadcast(intent);
                        addCartSuccessDialog = new AddCartSuccessDialog(context);
                        addCartSuccessDialog.show();
                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                addCartSuccessDialog.dismiss();
                            }
                        }, 1000);
                    } else {
                        // Every nonzero code, 4014 included, shows the errMsg from the response.
                        if (4014 == errCode) {
                            toast(errMsg);
                        } else {
                            toast(errMsg);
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
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    /**
     * 获取值得去生活数据
     */
    private void getWorthGoingData() {
        // TextUtils.isEmpty treats null as empty, so before the first fix both values fail this
        // check and the location-failure toast is shown.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            if (NetUtils.isConnected(context)) {
                RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/UserCenter/Index/lifeWorth");

                if (user != null) {
                    params.addBodyParameter("userid", user.getUserid());
                } else {
                    params.addBodyParameter("userid", "0");
                }
                // Latitude is sent as x_axis and longitude as y_axis.
                params.addBodyParameter("x_axis", latitude);
                params.addBodyParameter("y_axis", longitude);

                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e("值得去:" + result);
                        int errCode = JsonUtils.getErrCode(result);
                        String data = JsonUtils.getData(result);
                        // A nonzero code hides the whole worth-going section.
                        if (errCode == 0) {
                            ll_worth_going.setVisibility(View.VISIBLE);
                            worthGoingList = JSON.parseArray(data, WorthGoing.class);
                            worthGoingGridViewAdapter = new WorthGoingGridViewAdapter(context, worthGoingList);
                            gv_worth_going.setAdapter(worthGoingGridViewAdapter);
                            gv_worth_going.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Login is checked when the item is tapped. A logged-out tap
                                    // shows a prompt instead of passing the seller id under
                                    // "seller_id".
                                    if (null != user) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("seller_id", worthGoingList.get(position).getId());
                                        overlay(LocalLifeShopDetailActivity.class, bundle);
                                    } else {
                                        toast("请先登录");
                                    }
                                }
                            });
                        } else {
                            ll_worth_going.setVisibility(View.GONE);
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
        } else {
            toast("定位失败");
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched by resource id; only the six views registered in initListener can
        // reach this method.
        switch (v.getId()) {
            case R.id.tv_top_left:
                //顶部左边"登录"
                overlay(LoginActivity.class);
                break;
            case R.id.tv_health_care:
                //社区医疗
                overlay(HealthCareActivity.class);
                break;
            case R.id.tv_supermarket:
                //在线超市
                sendBroadcast("com.gallevan.communityapp.action.home.to.supermarket");
                break;
            case R.id.tv_local_life:
                //本地生活
                sendBroadcast("com.gallevan.communityapp.action.home.to.local_life");
                break;
            case R.id.tv_open_door:
                //便捷开门
                if (user == null) {
                    toast("请先登录");
                } else {
                    // Opening the door needs a logged-in user whose authentication is not "0". Any
                    // other value, including null, is let through.
                    if ("0".equals(user.getAuthentication())) {
                        toast("请先去个人设置中认证");
                    } else {
                        overlay(OpenDoorActivity.class);
                    }
                }
                break;
            case R.id.tv_property:
                //物业缴费
                if (null == user) {
                    toast("请先登录");
                } else {
                    overlay(PropertyActivity.class);
                }
                break;
            default:
                break;

        }
    }

    /**
     * 用广播发送Intent
     *
     * @param action
     */
    private void sendBroadcast(String action) {
        // The intent carries only the action, with no extras, and is sent through the activity
        // context.
        Intent intent = new Intent(action);
        context.sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // Undoes the registrations made during creation.
        super.onDestroy();
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
        if (locationClient != null) {
            // Removes the listener stored in locationListener from the shared client, so later
            // fixes no longer reach this fragment.
            locationClient.unRegisterLocationListener(locationListener);
        }
        // Stops the carousel's automatic play.
        roll_pager_view.pause();
    }


    /**
     * 自动滚动Banner
     */
    private class RollStaticPagerAdapter extends StaticPagerAdapter {

        /**
         * Builds a new ImageView for each position, loads the uploaded picture named by that
         * banner, and center-crops it to fill the container.
         */
        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            x.image().bind(view, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + bannerList.get(position).getPicture());
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getCount() {
            // The page count follows bannerList, so the list must be set before this adapter is
            // queried.
            return bannerList.size();
        }
    }

    /**
     * 自动无限滚动Banner
     */
    private class RollLoopPagerAdapter extends LoopPagerAdapter {

        /**
         * Hands the pager to LoopPagerAdapter, which builds the endless loop on top of
         * getRealCount.
         */
        public RollLoopPagerAdapter(RollPagerView viewPager) {
            super(viewPager);
        }

        @Override
        public View getView(ViewGroup container, int position) {
            ImageView view = new ImageView(container.getContext());
            // Shows the iv_goods_loading drawable until the banner image has loaded.
            ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.iv_goods_loading).build();
            x.image().bind(view, "http://203.0.113.10/chang_zhi/all/Public/uploads/" + bannerList.get(position).getPicture(), options);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return view;
        }

        @Override
        public int getRealCount() {
            // Reports the true number of banners; the loop repeats these pages without adding any
            // entries to bannerList.
            return bannerList.size();
        }
    }

}
