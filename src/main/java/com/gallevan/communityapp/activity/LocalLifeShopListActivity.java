/*
 * Shows the shops of one local-life category. The category id, address and coordinates arrive as
 * intent extras, the header title is picked from the id, and the shop list is fetched with a POST
 * request. onCreate finds the views, attaches listeners and then runs initData, which issues the
 * first search with sort state "1". Each later pick in the sort popup reruns the search with a new
 * state and relabels the sort bar. A successful reply replaces shopList and the adapter, and
 * tapping a row opens the shop detail screen, but only for a logged-in user.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.LocalLifeListViewAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.Shop;
import com.gallevan.communityapp.model.Sort;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.view.MyListView;
import com.gallevan.communityapp.view.ShopSortPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 本地生活 分类商店列表
 */
public class LocalLifeShopListActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    /**
     * Replaced as a whole by each successful search; the row click listener reads this field at
     * click time, so a position always indexes the latest reply.
     */
    private List<Shop> shopList;
    private LocalLifeListViewAdapter shopListAdapter;
    /**
     * Holds the most recently built popup so its item handler can dismiss it and onDestroy can
     * close it if it is still showing.
     */
    private ShopSortPopupWindow shopSortPopupWindow;

    private ImageView iv_top_back;
    private TextView tv_top_center;
    private TextView tv_address;
    private TextView tv_sort;
    private TextView tv_no_info;
    private MyListView lv_shop;
    private LinearLayout ll_sort;

    /**
     * Category id from the intent; it chooses the header title and is sent as the class parameter
     * of every search.
     */
    private String classId;
    private String curAddress;
    /**
     * latitude is sent as x_axis and longitude as y_axis, both unchanged from the intent extras of
     * the same names.
     */
    private String latitude;
    private String longitude;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_life_shop_list);
        context=this;
        // Views must be looked up before listeners are attached and before initData writes text
        // into them.
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back= (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center= (TextView) findViewById(R.id.tv_top_center);
        tv_address= (TextView) findViewById(R.id.tv_address);
        tv_sort= (TextView) findViewById(R.id.tv_sort);
        tv_no_info= (TextView) findViewById(R.id.tv_no_info);
        lv_shop= (MyListView) findViewById(R.id.lv_shop);
        ll_sort= (LinearLayout) findViewById(R.id.ll_sort);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        ll_sort.setOnClickListener(this);
    }

    private void initData() {
        classId=getIntent().getStringExtra("classId");
        curAddress=getIntent().getStringExtra("address");
        latitude=getIntent().getStringExtra("x_axis");
        longitude=getIntent().getStringExtra("y_axis");
        Dlog.e(classId+";"+curAddress+";"+latitude+";"+longitude);

        tv_address.setText(curAddress);
        // classId must not be null here, because a switch on a null String throws a
        // NullPointerException; an id outside "9" to "31" matches no case and leaves the title as
        // the layout set it.
        switch (classId) {
            case "9":
                tv_top_center.setText("火锅");
                break;
            case "10":
                tv_top_center.setText("自助餐厅");
                break;
            case "11":
                tv_top_center.setText("甜点饮品");
                break;
            case "12":
                tv_top_center.setText("烤肉");
                break;
            case "13":
                tv_top_center.setText("香锅烤鱼");
                break;
            case "14":
                tv_top_center.setText("温泉洗浴");
                break;
            case "15":
                tv_top_center.setText("足疗按摩");
                break;
            case "16":
                tv_top_center.setText("KTV");
                break;
            case "17":
                tv_top_center.setText("酒吧");
                break;
            case "18":
                tv_top_center.setText("DIY手工");
                break;
            case "19":
                tv_top_center.setText("儿童乐园");
                break;
            case "20":
                tv_top_center.setText("母婴馆");
                break;
            case "21":
                tv_top_center.setText("儿童摄影");
                break;
            case "22":
                tv_top_center.setText("博物馆");
                break;
            case "23":
                tv_top_center.setText("科技馆");
                break;
            case "24":
                tv_top_center.setText("汽车");
                break;
            case "25":
                tv_top_center.setText("汽车美容");
                break;
            case "26":
                tv_top_center.setText("维修保养");
                break;
            case "27":
                tv_top_center.setText("汽车用品");
                break;
            case "28":
                tv_top_center.setText("美发");
                break;
            case "29":
                tv_top_center.setText("美甲美睫");
                break;
            case "30":
                tv_top_center.setText("美容spa");
                break;
            case "31":
                tv_top_center.setText("减肥");
                break;
        }

        // The first load uses state "1", the same state that the first entry of the sort popup
        // sends.
        searchData("1");
    }

    /**
     * Posts the user, category, coordinates and sort state, where state is "1", "2" or "3". With
     * no network it only shows a toast, and neither the loading bar nor a request is started.
     */
    private void searchData(String state) {
        Dlog.e(classId+";"+latitude+";"+longitude+";"+state);
        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Submarket/List/classSellerList");
            // Visitors who are not logged in are sent as user "0".
            if (user!=null) {
                params.addBodyParameter("user", user.getUserid());
            } else {
                params.addBodyParameter("user", "0");
            }
            params.addBodyParameter("class", classId);
            params.addBodyParameter("x_axis", latitude);
            params.addBodyParameter("y_axis", longitude);
            params.addBodyParameter("state", state);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    // errCode 0 swaps in a new list and adapter and shows the list; 4011 hides the
                    // list and shows the empty-state text; any other code leaves the screen as it
                    // was.
                    if (errCode == 0) {
                        shopList= JSON.parseArray(data,Shop.class);
                        lv_shop.setVisibility(View.VISIBLE);
                        tv_no_info.setVisibility(View.GONE);
                        shopListAdapter=new LocalLifeListViewAdapter(context,shopList);
                        lv_shop.setAdapter(shopListAdapter);
                        // The listener is set again after every successful load; it passes the
                        // tapped shop's id on to the detail screen.
                        lv_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                Dlog.e(shopList.get(position).getId());
                                overlayShopDetailActivity(shopList.get(position).getId());
                            }
                        });
                    } else if (4011 == errCode) {
                        lv_shop.setVisibility(View.GONE);
                        tv_no_info.setVisibility(View.VISIBLE);
                    }
                }

                // Failures and cancellations change nothing on screen; onFinished still runs after
                // them and hides the loading bar.
                @Override
                public void onError(Throwable throwable, boolean b) {

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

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
     * Only a logged-in user reaches the detail screen, which receives the shop id under seller_id;
     * anyone else gets a toast asking them to log in.
     */
    private void overlayShopDetailActivity(String seller_id){
        if (user!=null) {
            Bundle bundle = new Bundle();
            bundle.putString("seller_id", seller_id);
            overlay(LocalLifeShopDetailActivity.class, bundle);
        } else {
            toast("请先登录");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_sort:
                showShopSortPopupWindow();
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * Builds a fresh three-entry list and popup on every tap. The entry order matters because the
     * click handler maps positions 0, 1 and 2 to states "1", "2" and "3". For example, picking the
     * third entry calls searchData("3") and copies that entry's name and icon onto the sort bar.
     */
    private void showShopSortPopupWindow(){
        final List<Sort> sortList=new ArrayList<>();
        Sort sort1=new Sort();
        sort1.setDrawable(getResources().getDrawable(R.drawable.ic_sort_distance));
        sort1.setName("距离您最近");
        Sort sort2=new Sort();
        sort2.setDrawable(getResources().getDrawable(R.drawable.ic_sort_intelligent));
        sort2.setName("智能排序");
        Sort sort3=new Sort();
        sort3.setDrawable(getResources().getDrawable(R.drawable.ic_sort_sales));
        sort3.setName("销量最高");
        sortList.add(sort1);
        sortList.add(sort2);
        sortList.add(sort3);
        shopSortPopupWindow=new ShopSortPopupWindow(context, sortList, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 0) {
                    searchData("1");
                } else if (1 == i) {
                    searchData("2");
                } else if (2 == i) {
                    searchData("3");
                }
                tv_sort.setText(sortList.get(i).getName());
                Drawable drawable=sortList.get(i).getDrawable();
                // setCompoundDrawables draws with the drawable's existing bounds, so the icon is
                // first sized to its minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tv_sort.setCompoundDrawables(drawable, null, null, null);

                shopSortPopupWindow.dismiss();
            }
        });
        // The popup is made exactly as wide as the sort bar and opens directly below it.
        shopSortPopupWindow.setWidth(ll_sort.getWidth());
        shopSortPopupWindow.showAsDropDown(ll_sort);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a popup that is still showing when the activity ends, so its window does not
        // outlive the activity.
        if (shopSortPopupWindow!=null) {
            shopSortPopupWindow.dismiss();
        }
    }
}
