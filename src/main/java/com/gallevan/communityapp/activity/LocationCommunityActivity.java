/*
 * Lets the user pick their residential community from a list fetched once in initData. Each name
 * is converted to pinyin, grouped under its uppercase initial (A to Z, otherwise "#") and sorted
 * with PinyinComparator. The side bar jumps to the first row under a touched letter, and the
 * search box refilters the source list on every keystroke; both do nothing until an adapter
 * exists. A tapped row is either returned to a caller that started this screen for a result, or
 * forwarded with the incoming user_id to ComplementInfoActivity.
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.adapter.SortAdapter;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.Community;
import com.gallevan.communityapp.util.CharacterParser;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;
import com.gallevan.communityapp.util.PinyinComparator;
import com.gallevan.communityapp.view.ClearEditText;
import com.gallevan.communityapp.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 这里是小区位置，按照字母排序
 */
public class LocationCommunityActivity extends BaseActivity implements View.OnClickListener{

    private Context context;
    private ImageView iv_top_back;
    private TextView tv_top_center;
    /** 弹出字母框*/
    private TextView dialog;
    private SortAdapter adapter;
    private ClearEditText et_search;
    private SideBar sideBar;
    /** 汉字转换成拼音的类*/
    private CharacterParser characterParser;
    /** 源数据*/
    private List<Community> SourceDateList = new ArrayList<Community>();
    /** 拼音排序*/
    private PinyinComparator pinyinComparator;
    private ListView sortListView;
    /**
     * Read from the intent and passed on only when the screen was not opened for a result.
     */
    private String user_id;
    /**
     * Holds the most recently tapped community.
     */
    private Community community;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_community);
        context=this;
        initView();
        initListener();
        initData();
    }

    private void initView() {
        iv_top_back= (ImageView) findViewById(R.id.iv_top_back);
        tv_top_center= (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("定位所在小区");
        et_search= (ClearEditText) findViewById(R.id.et_search);
        sortListView= (ListView) findViewById(R.id.lv_cell);
        sideBar= (SideBar) findViewById(R.id.sidebar);
        dialog= (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The side bar can be touched before the list has loaded, when there is no adapter
                // to ask yet.
                if (adapter == null) {
                    return;
                }
                // Only the first char of the touched letter is used; -1 means no row sits under
                // that letter, and the list then stays where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if(position != -1){
                    sortListView.setSelection(position);
                }
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item comes from the adapter rather than from SourceDateList, so the position
                // refers to whatever rows are shown after filtering.
                community= (Community) adapter.getItem(i);
                Dlog.e("选择了："+community.getName()+";id:"+community.getId());
                Bundle bundle=new Bundle();
                bundle.putString("community_name",community.getName());
                bundle.putString("community_id",community.getId());
                //以返回结果方式打开时，把小区带回去
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK,new Intent().putExtras(bundle));
                    finish();
                    return;
                }
                // Otherwise the user id travels with the chosen community to the next form.
                bundle.putString("user_id",user_id);
                overlay(ComplementInfoActivity.class,bundle);
            }
        });
        //根据输入框输入值的改变来过滤搜索
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change, including deleting back to an empty box, which restores
                // the full list.
                filterData(charSequence.toString());
            }
            @Override
            public void afterTextChanged(Editable editable) {}
        });
    }

    private void initData() {
        user_id=getIntent().getStringExtra("user_id");
        characterParser = CharacterParser.getInstance();//实例化汉字转拼音类

        if (NetUtils.isConnected(context)) {
            showLoadingBar();
            RequestParams params=new RequestParams("http://203.0.113.1/chang_zhi/api/index.php/Api/Address/community");
            // A GET request with no parameters; the whole community list is loaded at once.
            x.http().get(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    int errCode= JsonUtils.getErrCode(result);
                    String data= JsonUtils.getInfo(result,"data");
                    if (errCode==0) {
                        List<Community> cellList= JSON.parseArray(data,Community.class);
                        Dlog.e("cellList:"+cellList);
                        if (!cellList.isEmpty()&&cellList.size()>0) {
                            for (int i=0;i<cellList.size();i++) {
                                // Each row is rebuilt as a new Community that carries only the
                                // name and id, plus the sort letter computed below.
                                Community community = new Community();
                                community.setName(cellList.get(i).getName());
                                community.setId(cellList.get(i).getId());
                                //汉字转换成拼音
                                String pinyin = characterParser.getSelling(cellList.get(i).getName());
                                // Only the first pinyin character counts, uppercased. For example,
                                // pinyin beginning with "zh" gives "Z", while a first character
                                // outside A to Z puts the row in the "#" group.
                                String sortString = pinyin.substring(0, 1).toUpperCase();
                                // 正则表达式，判断首字母是否是英文字母
                                if (sortString.matches("[A-Z]")) {
                                    community.setSortLetters(sortString.toUpperCase());
                                } else {
                                    community.setSortLetters("#");
                                }
                                //组装
                                SourceDateList.add(community);
                            }
                            Dlog.e("SourceDateList:" + SourceDateList);
                            // 根据a-z进行排序源数据
                            pinyinComparator = new PinyinComparator();
                            // Sorting before the adapter is built keeps rows that share a letter
                            // next to each other.
                            Collections.sort(SourceDateList, pinyinComparator);
                            adapter = new SortAdapter(context, SourceDateList);
                            sortListView.setAdapter(adapter);
                        } else {
                            toast("暂无信息");
                        }
                    } else {
                        toast("暂无信息");
                    }
                }
                @Override
                public void onError(Throwable throwable, boolean b) {
                    toast("网络连接失败");
                    // After a failure the adapter is built over whatever SourceDateList already
                    // holds, so the null-adapter guards in the side bar and in filterData no
                    // longer stop early; this adapter is not attached to the list view.
                    adapter = new SortAdapter(context, SourceDateList);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {}

                @Override
                public void onFinished() {
                    // Runs after success, error or cancellation alike, so the loading bar never
                    // stays up once a request ends.
                    hideLoadingBar();
                }
            });
        } else {
            toast("网络连接异常");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_top_back:
                finish();
                break;
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    private void filterData(String filterStr){
        // 数据未加载时没有适配器
        if (adapter == null) {
            return;
        }
        // With an empty query this variable becomes SourceDateList itself, so the sort below
        // reorders the source list in place.
        List<Community> filterDateList = new ArrayList<Community>();
        if(TextUtils.isEmpty(filterStr)){
            filterDateList = SourceDateList;
        }else{
            filterDateList.clear();
            for(Community sortModel : SourceDateList){
                String name = sortModel.getName();
                // A row matches when the typed text occurs anywhere in its name or begins its
                // pinyin; for example, typing "zh" keeps names whose pinyin starts with "zh".
                if(name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)){
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The adapter receives the filtered and sorted list, which is what later item clicks index
        // into.
        adapter.updateListView(filterDateList);
    }
}
