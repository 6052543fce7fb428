/*
 * Builds the local-life home screen: the app's shared location client finds the device, the
 * address goes to the top-left label, and then the user id (or "0" when no one is logged in) and
 * coordinates are posted to get categories of nearby sellers. Each category becomes a section in
 * ll_content with a title and a MyListView of sellers. A location fix, a login broadcast and a tap
 * on the address all end up in initData, which needs latitude and longitude from an earlier fix.
 * Category icons open a list screen carrying class ids "1" to "7" and the coordinates. Seller taps
 * need a logged-in user, which the logout broadcast clears.
 */
package com.gallevan.communityapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.activity.HealthCareActivity;
import com.gallevan.communityapp.activity.LocalLifeItemActivity;
import com.gallevan.communityapp.activity.LocalLifeShopDetailActivity;
import com.gallevan.communityapp.adapter.LocalLifeListViewAdapter;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.model.LocalLifeShop;
import com.gallevan.communityapp.model.Shop;
import com.gallevan.communityapp.model.User;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.MyListView;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class LocalLifeFragment extends BaseFragment implements View.OnClickListener {
    private View view;
    //Context
    private Context context;
    //当前经纬度地址
    private String latitude;
    private String longitude;
    /**
     * Address text from the fix, shown in the header and passed on to the category screen.
     */
    private String curAddress;
    //百度定位
    private LocationClient locationClient = null;
    /**
     * Held so onDestroyView can unregister this exact instance from the shared client.
     */
    private BDLocationListener locationListener;
    //控件
    private TextView tv_top_center;
    private TextView tv_top_left;

    private ImageView iv_food;
    private ImageView iv_movie;
    private ImageView iv_entertainment;
    private ImageView iv_baby_mom;
    private ImageView iv_car;
    private ImageView iv_shopping_center;
    private ImageView iv_beauty;
    private ImageView iv_health_care;

    private LinearLayout ll_content;

    private List<LocalLifeShop> localLifeShopList;
    private LocalLifeListViewAdapter localLifeListViewAdapter;
    /**
     * Left pointing at the sellers of the last category processed; each section's click handler
     * uses its own captured list instead.
     */
    private List<Shop> shopList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local_life, container, false);
        context = getActivity();
        initView(view);
        // Must follow initView, since it attaches listeners to the views found there.
        initListener();

        registerBroadcastReceiver();

        return view;
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gallevan.communityapp.action.login.success");
        intentFilter.addAction("com.gallevan.communityapp.action.logout.success");
        context.registerReceiver(receiver,intentFilter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.gallevan.communityapp.action.login.success")){
                // The logged-in User arrives in the "user" extra; the old sections are removed
                // first so the rebuild doesn't duplicate them.
                user = (User)intent.getExtras().get("user");
                ll_content.removeAllViews();
                initData();
            }else if(action.equals("com.gallevan.communityapp.action.logout.success")){
                // Only the user is cleared; sections already shown stay until the next rebuild.
                user = null;
            }
        }
    };

    private void initView(View view) {
        tv_top_center = (TextView) view.findViewById(R.id.tv_top_center);
        tv_top_center.setText("本地生活");
        tv_top_left = (TextView) view.findViewById(R.id.tv_top_left);
        tv_top_left.setText("定位中…");
        // The client comes from the shared app object, so it can outlive this fragment's views.
        locationClient = app.locationClient;
        locationListener = new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                latitude = bdLocation.getLatitude() + "";
                longitude = bdLocation.getLongitude() + "";
                curAddress = bdLocation.getAddrStr();
                tv_top_left.setText(curAddress);

                // Stops after the first fix, so each start yields one rebuild; tapping the address
                // starts it again.
                locationClient.stop();

                // Cleared before rebuilding so a new fix replaces the sections rather than adding
                // to them.
                ll_content.removeAllViews();
                initData();
            }
        };
        // The listener is registered before start so the first fix reaches this fragment.
        locationClient.registerLocationListener(locationListener);
        locationClient.start();

        iv_food = (ImageView) view.findViewById(R.id.iv_food);
        iv_movie = (ImageView) view.findViewById(R.id.iv_movie);
        iv_entertainment = (ImageView) view.findViewById(R.id.iv_entertainment);
        iv_baby_mom = (ImageView) view.findViewById(R.id.iv_baby_mom);
        iv_car = (ImageView) view.findViewById(R.id.iv_car);
        iv_shopping_center = (ImageView) view.findViewById(R.id.iv_shopping_center);
        iv_beauty = (ImageView) view.findViewById(R.id.iv_beauty);
        iv_health_care = (ImageView) view.findViewById(R.id.iv_health_care);

        ll_content = (LinearLayout) view.findViewById(R.id.ll_content);

    }

    private void initListener() {
        tv_top_left.setOnClickListener(this);
        iv_food.setOnClickListener(this);
        iv_movie.setOnClickListener(this);
        iv_entertainment.setOnClickListener(this);
        iv_baby_mom.setOnClickListener(this);
        iv_car.setOnClickListener(this);
        iv_shopping_center.setOnClickListener(this);
        iv_beauty.setOnClickListener(this);
        iv_health_care.setOnClickListener(this);
    }

    private void initData() {
        // Both coordinates must be set, or the user just sees a location-failure toast; without a
        // network only the connection toast appears.
        if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
            if (NetUtils.isConnected(context)) {
                showLoadingBar();
                RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/List/indexList");
                // The server gets "0" as the user id when no one is logged in.
                if(user != null){
                    params.addBodyParameter("user", user.getUserid());
                }else {
                    params.addBodyParameter("user", "0");
                }
                // latitude is sent as x_axis and longitude as y_axis; the category screen gets the
                // same pairing.
                params.addBodyParameter("x_axis", latitude);
                params.addBodyParameter("y_axis", longitude);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Dlog.e(result);
                        int errCode = JsonUtils.getErrCode(result);
                        String data = JsonUtils.getData(result);
                        if (errCode == 0) {
                            localLifeShopList = JSON.parseArray(data, LocalLifeShop.class);
                            // One section per category, added in response order; the layout is
                            // inflated with no parent because addView attaches it below.
                            for (int i = 0; i < localLifeShopList.size(); i++) {
                                String name = localLifeShopList.get(i).getName();
                                shopList = localLifeShopList.get(i).getSellers();
                                // A final copy per iteration, so a tap opens a seller from its own
                                // section; shopList ends up holding only the last category.
                                final List<Shop> sellers = shopList;
                                View view = LayoutInflater.from(context).inflate(R.layout.item_food_eg_layout, null);
                                TextView tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
                                MyListView lv_item_list = (MyListView) view.findViewById(R.id.lv_item_list);
                                tv_item_name.setText(name);

                                // The field is overwritten on each pass, so after the loop it
                                // refers only to the last section's adapter.
                                localLifeListViewAdapter = new LocalLifeListViewAdapter(context, shopList);
                                lv_item_list.setAdapter(localLifeListViewAdapter);
                                lv_item_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        overlayShopDetailActivity(sellers.get(position).getSeller_id());
                                    }
                                });

                                ll_content.addView(view);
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
                        // onFinished runs after success, error or cancel, so the loading bar shown
                        // before the request is always hidden.
                        hideLoadingBar();
                    }
                });
            } else {
                toast("网络连接异常");
            }
        } else {
            toast("定位失败");
        }
    }
    /**
     * Seller details open only for a logged-in user; otherwise a login prompt toast is shown.
     */
    private void overlayShopDetailActivity(String seller_id){
        if(user != null){
            Bundle bundle = new Bundle();
            bundle.putString("seller_id", seller_id);
            overlay(LocalLifeShopDetailActivity.class, bundle);
        }else {
            toast("请先登录");
        }
    }

    private void overlayLocalLifeItemActivity(String class_id) {
        Bundle bundle = new Bundle();
        // The String id goes in with putSerializable, alongside the address and both coordinates
        // under the keys the request used.
        bundle.putSerializable("class_id", class_id);
        bundle.putString("address", curAddress);
        bundle.putString("x_axis", latitude);
        bundle.putString("y_axis", longitude);
        overlay(LocalLifeItemActivity.class, bundle);
    }

    @Override
    public void onClick(View v) {
        // Icons map to class ids 1 food, 2 movie, 3 entertainment, 4 parent-child, 5 car, 6
        // supermarket, 7 beauty, each gated on a fix; health care needs no location, and tapping
        // the address restarts the client, whose next fix rebuilds the page.
        switch (v.getId()) {
            case R.id.iv_food:    //美食
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    overlayLocalLifeItemActivity("1");
                } else {
                    toast("定位失败");
                }
                break;
            case R.id.iv_movie:    //电影
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    overlayLocalLifeItemActivity("2");
                } else {
                    toast("定位失败");
                }
                break;
            case R.id.iv_entertainment:    //娱乐
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    overlayLocalLifeItemActivity("3");
                } else {
                    toast("定位失败");
                }
                break;
            case R.id.iv_baby_mom:    //亲子
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    overlayLocalLifeItemActivity("4");
                } else {
                    toast("定位失败");
                }
                break;
            case R.id.iv_car:    //汽车
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    overlayLocalLifeItemActivity("5");
                } else {
                    toast("定位失败");
                }
                break;
            case R.id.iv_shopping_center:    //商超
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    overlayLocalLifeItemActivity("6");
                } else {
                    toast("定位失败");
                }
                break;
            case R.id.iv_beauty:    //丽人
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    overlayLocalLifeItemActivity("7");
                } else {
                    toast("定位失败");
                }
                break;
            case R.id.iv_health_care:    //健康
                overlay(HealthCareActivity.class);
                break;
            case R.id.tv_top_left:
                locationClient.start();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopped while paused; onResume does not restart it, so a new fix comes only from a tap
        // on the address or a new view.
        locationClient.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the shared client outlives the view, leaving the listener registered would let
        // later fixes update views that no longer exist.
        locationClient.unRegisterLocationListener(locationListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the shared client and unregisters the receiver with the Context captured in
        // onCreateView.
        locationClient.stop();
        if(receiver != null){
            context.unregisterReceiver(receiver);
        }
    }
}
