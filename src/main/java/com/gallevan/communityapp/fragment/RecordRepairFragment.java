/*
 * Shows a paged list of repair records for the current user, filtered by a state string passed in
 * the fragment arguments. onCreateView looks up the views, wires a pull-to-refresh layout and a
 * tap-to-retry label, then loads page one. Pull-to-refresh reloads page one, and load-more raises
 * the page counter and appends the next page. Each row can confirm or cancel its order through two
 * more POST calls, and a successful call reloads page one. All requests go through xUtils'
 * x.http(), and their results are parsed with fastjson.
 */
package com.gallevan.communityapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.RecordRepairListViewAdapter;
import com.gallevan.communityapp.base.BaseFragment;
import com.gallevan.communityapp.model.RecordRepair;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordRepairFragment extends BaseFragment {
    private Context context;

    private TextView tv_no_info;
    private PtrClassicFrameLayout ptr_list;
    private ListView lv_record;

    /**
     * Read again from the arguments on every initData call and sent unchanged with each list
     * request, so the first page and later pages use the same filter.
     */
    private String state;
    /**
     * The list the adapter is built from and the row click handlers index into; initData replaces
     * it with a fresh parse and loadMoreData appends to it.
     */
    private List<RecordRepair> recordRepairList = new ArrayList<>();
    /**
     * Holds only the last page fetched by loadMoreData until it is appended to recordRepairList.
     */
    private List<RecordRepair> moreRecordRepairList = new ArrayList<>();
    private RecordRepairListViewAdapter recordRepairListViewAdapter;
    /**
     * Delays the refresh and load-more work by 1000 ms after each gesture starts.
     */
    private Handler handler = new Handler();
    /**
     * Number of the last page asked for; starts at 1, is reset to 1 by pull-to-refresh and is
     * raised by one before each load-more request.
     */
    private int page = 1;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_repair, container, false);
        context = getActivity();
        // initView must run before initListener and initData, since both use the views it looks
        // up.
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initView(View view) {
        tv_no_info = (TextView) view.findViewById(R.id.tv_no_info);
        lv_record = (ListView) view.findViewById(R.id.lv_record);
        ptr_list = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_list);
        // After 150 ms the layout starts a refresh by itself, which runs onRefreshBegin below, and
        // load-more is then switched on.
        ptr_list.postDelayed(new Runnable() {

            @Override
            public void run() {
                ptr_list.autoRefresh(true);
                ptr_list.setLoadMoreEnable(true);
            }
        }, 150);

        ptr_list.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The header is closed, then page goes back to 1 before the reload, so the
                        // next load-more asks for page 2 again.
                        ptr_list.refreshComplete();
                        page = 1;
                        initData();
                        ptr_list.setLoadMoreEnable(true);
                    }
                }, 1000);
            }
        });
        ptr_list.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void loadMore() {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ptr_list.loadMoreComplete(true);
                        // The counter is raised before the request, so starting from page 1 the
                        // first load-more asks for page 2, the next one for 3, and so on.
                        page++;
                        Dlog.e("page:" + page);
                        loadMoreData();
                    }
                }, 1000);

            }
        });
    }

    private void initListener() {
        // Tapping the label retries the first-page load; the label is made visible when a
        // first-page request returns a non-zero errCode.
        tv_no_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initData();
            }
        });


    }

    private void initData() {
        // getArguments() must not be null here; the state is read on every call, so a changed
        // argument applies to the next load.
        state = getArguments().getString("state");
        // With no connection, no request is made and the loading bar is not shown; only the toast
        // appears.
        if (NetUtils.isConnected(context)) {
            Dlog.e(user.getUserid() + ";" + state + ";1");
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Repair/repairList");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("state", state);
            // Always asks for the first page, whatever the page field holds; later pages come only
            // from loadMoreData.
            params.addBodyParameter("page", "1");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        tv_no_info.setVisibility(View.GONE);
                        ptr_list.setVisibility(View.VISIBLE);
                        lv_record.setVisibility(View.VISIBLE);

                        // The field is replaced rather than cleared, so pages added earlier by
                        // load-more are dropped, and a new adapter is built around the new list.
                        recordRepairList = JSON.parseArray(data, RecordRepair.class);
                        recordRepairListViewAdapter = new RecordRepairListViewAdapter(context, recordRepairList, new RecordRepairListViewAdapter.onHandleListener() {
                            @Override
                            public void onComplete(int position) {
                                // position is looked up in the field at click time, which still
                                // holds the list this adapter was built with unless a later
                                // initData has replaced both.
                                doComplete(recordRepairList.get(position).getId());
                            }

                            @Override
                            public void onCancel(int position) {
                                doCancel(recordRepairList.get(position).getId());
                            }
                        });
                        lv_record.setAdapter(recordRepairListViewAdapter);
                    } else {
                        // Any non-zero errCode hides the list and shows the label, which can be
                        // tapped to retry.
                        tv_no_info.setVisibility(View.VISIBLE);
                        ptr_list.setVisibility(View.GONE);
                        lv_record.setVisibility(View.GONE);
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
                    // Runs after success, error or cancel, so the loading bar shown above is
                    // hidden in every case.
                    hideLoadingBar();
                }
            });
        } else {
            toast("请检查网络连接");
        }

    }

    /**
     * Posts the order id to confirm a repair; on errCode 0 the server message is toasted and page
     * one is reloaded, otherwise only the message is toasted.
     */
    public void doComplete(String orderId) {
        Dlog.e("GGdoComplete:" + orderId);
        RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Confirm/repairReceipt");
        params.addBodyParameter("order_id", orderId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                int errCode = JsonUtils.getErrCode(result);
                String errMsg = JsonUtils.getErrMsg(result);
                if (errCode == 0) {
                    toast(errMsg);
                    initData();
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

            }
        });
    }

    /**
     * Posts the order id to cancel a repair; on errCode 0 the server message is toasted and the
     * list reloads from page one, otherwise only the message is toasted.
     */
    public void doCancel(String orderId) {
        Dlog.e("GGdoCancel:" + orderId);
        RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Confirm/repairCancel");
        params.addBodyParameter("order_id", orderId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                int errCode = JsonUtils.getErrCode(result);
                String errMsg = JsonUtils.getErrMsg(result);
                if (errCode == 0) {
                    toast(errMsg);
                    initData();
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

            }
        });

    }

    /**
     * Fetches the page held in the page field for the same user and state, and on errCode 0
     * appends it to recordRepairList; for example, with page 3 the request sends "3" and the rows
     * grow by that page's items.
     */
    private void loadMoreData() {
        if (NetUtils.isConnected(context)) {
            Dlog.e(user.getUserid() + ";" + state + ";" + page);
            showLoadingBar();
            RequestParams params = new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Repair/repairList");
            params.addBodyParameter("userid", user.getUserid());
            params.addBodyParameter("state", state);
            params.addBodyParameter("page", page + "");
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode = JsonUtils.getErrCode(result);
                    String data = JsonUtils.getData(result);
                    if (errCode == 0) {
                        moreRecordRepairList = JSON.parseArray(data, RecordRepair.class);
                        // Appends into the same list the click handlers read, so appended rows can
                        // also be confirmed or cancelled by their position.
                        recordRepairList.addAll(moreRecordRepairList);
                        if (recordRepairListViewAdapter != null) {//第一页未加载成功时还没有适配器
                            recordRepairListViewAdapter.notifyDataSetChanged();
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
            toast("请检查网络连接");
        }
    }

}
