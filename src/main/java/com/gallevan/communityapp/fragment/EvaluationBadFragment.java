/*
 * Lists a shop's bad reviews page by page in a pull-to-refresh list. Every request posts seller_id
 * from the arguments together with the fixed state "2". initData always asks for page 1 and
 * replaces both the list and the adapter. loadMoreData appends later pages to that same list and
 * notifies the adapter. The two share currentPage: initData resets it to 1, and each load-more
 * increments it before requesting. The first load comes from autoRefresh 150 ms after the view is
 * built, so it passes through the refresh handler like a manual pull.
 */
package com.gallevan.communityapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.ShopEvaluateListViewAdapter;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.model.ShopEvaluate;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 差评
 */
public class EvaluationBadFragment extends BaseFragment implements View.OnClickListener {

    private Context context;
    private PtrClassicFrameLayout ptr_frame_layout;
    private ListView lv_evaluation;

    private Handler handler = new Handler();
    private int currentPage = 1;
    private ShopEvaluateListViewAdapter shopEvaluateListViewAdapter;
    private String seller_id;
    private List<ShopEvaluate> shopEvaluateList;
    private ImageView iv_no_evaluation;
    /**
     * Sent as the state parameter on every request. The field is protected, so a subclass can set
     * another value before loading.
     */
    protected String state = "2";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_evaluation, container, false);
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        lv_evaluation = (ListView) view.findViewById(R.id.lv_evaluation);
        ptr_frame_layout = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_frame_layout);
        iv_no_evaluation = (ImageView) view.findViewById(R.id.iv_no_evaluation);
        iv_no_evaluation.setOnClickListener(this);

        ptr_frame_layout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // autoRefresh triggers onRefreshBegin below, so the first load takes the same 500
                // ms path as a manual pull.
                ptr_frame_layout.autoRefresh(); //自动刷新
                ptr_frame_layout.setLoadMoreEnable(true);
            }
        }, 150);
        ptr_frame_layout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initData();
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
                        // The footer is closed with more pages still allowed before the next page
                        // is even requested. Running out of pages shows a toast rather than
                        // turning load-more off.
                        ptr_frame_layout.loadMoreComplete(true);
                        // Example: after a refresh currentPage is 1. The first load-more makes it
                        // 2 and requests page 2, and the next one requests page 3.
                        currentPage++;
                        Dlog.e("currentPage:" + currentPage);
                        loadMoreData(currentPage);
                    }
                }, 500);
            }
        });
    }

    private void initData() {
        // Resetting here keeps later load-more requests in step with the freshly loaded first
        // page.
        currentPage = 1;
        // seller_id must be present in the arguments. It is stored in the field because
        // loadMoreData reads the field, not the arguments.
        seller_id = getArguments().getString("seller_id");
        Dlog.e(seller_id + "2差评; 1");
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/List/evaluateList");
        // The seller id is sent under the key user_id.
        params.addBodyParameter("user_id", seller_id);
        params.addBodyParameter("state", state);
        params.addBodyParameter("page", "1");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                // errCode 0 replaces everything with page 1, and 4011 shows the empty image. Any
                // other code leaves the views exactly as they were.
                if (errCode == 0) {
                    iv_no_evaluation.setVisibility(View.GONE);
                    ptr_frame_layout.setVisibility(View.VISIBLE);
                    lv_evaluation.setVisibility(View.VISIBLE);

                    // loadMoreData appends into this same list object, which is the one the
                    // adapter below is built on.
                    shopEvaluateList = JSON.parseArray(data, ShopEvaluate.class);
                    shopEvaluateListViewAdapter = new ShopEvaluateListViewAdapter(context, shopEvaluateList);
                    lv_evaluation.setAdapter(shopEvaluateListViewAdapter);

                } else if (4011 == errCode) {
                    iv_no_evaluation.setVisibility(View.VISIBLE);
                    ptr_frame_layout.setVisibility(View.GONE);
                    lv_evaluation.setVisibility(View.GONE);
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
                ptr_frame_layout.refreshComplete();
            }
        });

    }

    /**
     * Expects initData to have succeeded at least once, since shopEvaluateList and its adapter are
     * created there.
     */
    private void loadMoreData(int page) {
        Dlog.e(seller_id + ";2差评;" + page);
        RequestParams params = new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Submarket/List/evaluateList");
        params.addBodyParameter("user_id", seller_id);
        params.addBodyParameter("state", state);
        // The page number is sent as a string. For example, a page value of 3 becomes "3".
        params.addBodyParameter("page", page + "");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Dlog.e(result);
                int errCode = JsonUtils.getErrCode(result);
                String data = JsonUtils.getData(result);
                if (errCode == 0) {
                    List<ShopEvaluate> moreEvaluateList = JSON.parseArray(data, ShopEvaluate.class);
                    // Appending to the list the adapter already holds, then calling
                    // notifyDataSetChanged, redraws the rows without replacing the adapter.
                    shopEvaluateList.addAll(moreEvaluateList);
                    shopEvaluateListViewAdapter.notifyDataSetChanged();
                } else if (4011 == errCode) {
                    // currentPage is not stepped back here. For example, if page 3 returns 4011,
                    // the next load-more asks for page 4.
                    toast("没有更多评价了");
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_no_evaluation:
                // Tapping the empty image reloads page 1 directly, without the pull animation or
                // the 500 ms delay.
                initData();
                break;
        }
    }
}
