/*
 * Loads one bill for the fee kind passed in the "type" extra, shows it, and lets the user go on to
 * pay that bill or to prestore money. onCreate binds the views, wires the clicks and then calls
 * initData, which posts the user id and type to the server. The callback parses the returned data
 * into propertyBill and fills the views. It also keeps the bill total in strMoney and the bill
 * name in order_number. onClick reads those two fields, so the payment button moves on only after
 * a successful load has set strMoney; the type string goes on to both follow-up screens under the
 * key "rentalType".
 */
package com.gallevan.communityapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gallevan.communityapp.R;
import com.gallevan.communityapp.base.BaseActivity;
import com.gallevan.communityapp.model.PropertyBill;
import com.gallevan.communityapp.util.Dlog;
import com.gallevan.communityapp.util.JsonUtils;
import com.gallevan.communityapp.util.NetUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

//物业缴费服务
public class PropertyPaymentActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_top_back;
    private TextView tv_top_center;
    /**
     * These views are filled only in onSuccess; until a load succeeds they keep whatever text the
     * layout gives them.
     */
    private TextView tv_pay_end_date,tv_payment_ID,tv_community_name,tv_address,tv_price,tv_pay_type,tv_unit,tv_should_pay,tv_start_number_item,tv_start_number,tv_end_number_item,tv_end_number,tv_pay_final_date;
    private TextView tv_total;
    private Button btn_payment;
    private Button btn_subscribe;
    /**
     * Last parsed bill; stays null until the request returns errCode 0.
     */
    private PropertyBill propertyBill;
    /**
     * Bill total copied from getTotal on a successful load; onClick treats null as "nothing loaded
     * yet" and refuses to open the confirm page.
     */
    private String strMoney;
    private String type;
    /**
     * The bill's name, handed to the confirm page as its order number.
     */
    private String order_number;
    private Context context;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_property_payment);
        context=this;
        // The order matters: initListener and the network callback dereference the view fields, so
        // initView must run first.
        initView();
        initListener();
        initData();
    }


    private void initView() {
        //返回
        iv_top_back = (ImageView) findViewById(R.id.iv_top_back);
        //标题
        tv_top_center = (TextView) findViewById(R.id.tv_top_center);
        tv_top_center.setText("物业缴费");
        //总计
        tv_total=(TextView)findViewById(R.id.tv_total);
        //结束日期
        tv_pay_end_date=(TextView)findViewById(R.id.tv_pay_end_date);
        //预定
        btn_subscribe=(Button)findViewById(R.id.btn_subscribe);
        //在线支付
        btn_payment=(Button)findViewById(R.id.btn_payment);
        //所属小区
        tv_community_name=(TextView)findViewById(R.id.tv_community_name);
        //缴费编号
        tv_payment_ID=(TextView)findViewById(R.id.tv_payment_ID);
        //缴费地址
        tv_address=(TextView)findViewById(R.id.tv_address);
        //缴费项目
        tv_pay_type=(TextView)findViewById(R.id.tv_pay_type);
        //缴费单位
        tv_unit=(TextView)findViewById(R.id.tv_unit);
        //缴费单价
        tv_price=(TextView)findViewById(R.id.tv_price);
        //应收金额
        tv_should_pay=(TextView)findViewById(R.id.tv_should_pay);
        //起数项目内容
        tv_start_number_item=(TextView)findViewById(R.id.tv_tv_start_number_item);
        //起数
        tv_start_number=(TextView)findViewById(R.id.tv_start_number);
        //止数项目内容
        tv_end_number_item=(TextView)findViewById(R.id.tv_end_number_item);
        //止数
        tv_end_number=(TextView)findViewById(R.id.tv_end_number);
        //缴费截止期限
        tv_pay_final_date=(TextView)findViewById(R.id.tv_pay_final_date);
    }

    private void initListener() {
        iv_top_back.setOnClickListener(this);
        btn_subscribe.setOnClickListener(this);
        btn_payment.setOnClickListener(this);

    }
    private void initData() {
        // "1" to "6" select the fee kind, as sent by the index page; any other or missing value
        // still shows the shared fields but leaves the item rows unlabeled.
        type=getIntent().getStringExtra("type");
        // user is not declared here and is inherited from BaseActivity; its id is sent with every
        // request.
        Dlog.e(user.getUserid()+";"+type);
        // When offline no request is made, so strMoney stays null and the payment button only
        // shows its toast.
        if (NetUtils.isConnected(context)){
            // Paired with hideLoadingBar in onFinished, which xUtils calls after success, error or
            // cancel alike.
            showLoadingBar();
            RequestParams params=new RequestParams("http://203.0.113.10/chang_zhi/api/index.php/Api/Charg/charg");
            params.addBodyParameter("userid",user.getUserid());
            // The server picks the bill by user id plus this fee type code.
            params.addBodyParameter("leixing",type);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Dlog.e(result);
                    // JsonUtils splits the response into code, message and data payload; only the
                    // data part is parsed into PropertyBill.
                    int errCode = JsonUtils.getErrCode(result);
                    String errMsg = JsonUtils.getErrMsg(result);
                    String data = JsonUtils.getData(result);
                    if (errCode==0){

                        propertyBill= JSON.parseObject(data,PropertyBill.class);
                        String building_id=propertyBill.getBuilding_id();
                        String unit_id=propertyBill.getUnit_id();
                        String residence_id=propertyBill.getResidence_id();
                        // The parts are joined with no separator, e.g. building "3", unit "2",
                        // residence "101" gives "32101".
                        String address=building_id+unit_id+residence_id;
                        order_number=propertyBill.getName();
                        // Same value as the displayed total, kept as a string and forwarded
                        // unchanged to the confirm page.
                        strMoney =propertyBill.getTotal();
                        tv_total.setText(propertyBill.getTotal());
                        tv_pay_end_date.setText(propertyBill.getTop_time());
                        tv_community_name.setText(propertyBill.getCommunity_id());
                        tv_payment_ID.setText(propertyBill.getName());
                        tv_price.setText(propertyBill.getPrice());
                        tv_address.setText(address);
                        tv_should_pay.setText(propertyBill.getTotal());
                        tv_pay_final_date.setText(propertyBill.getEnd_time());
                        // Types 1, 4 and 6 are area-based: the start row shows the area from
                        // getNum and the end row a late fee from getEnd. Types 2, 3 and 5 are
                        // meter-based and show the start and end readings from getStart and
                        // getEnd.
                        if ("1".equals(type)){
                            //物业费
                            tv_pay_type.setText("物业费");
                            tv_unit.setText("㎡");
                            tv_start_number_item.setText("面积");
                            tv_start_number.setText(propertyBill.getNum());
                            tv_end_number_item.setText("滞纳金(元)");
                            tv_end_number.setText(propertyBill.getEnd());
                        }else if ("2".equals(type)){
                            //水费
                            tv_pay_type.setText("水费");
                            tv_unit.setText("m³");
                            tv_start_number_item.setText("起数");
                            tv_start_number.setText(propertyBill.getStart());
                            tv_end_number_item.setText("止数");
                            tv_end_number.setText(propertyBill.getEnd());
                        }else if ("3".equals(type)){
                            //电费
                            tv_pay_type.setText("电费");
                            tv_unit.setText("度");
                            tv_start_number_item.setText("起数");
                            tv_start_number.setText(propertyBill.getStart());
                            tv_end_number_item.setText("止数");
                            tv_end_number.setText(propertyBill.getEnd());
                        }else if ("4".equals(type)){
                            //卫生费
                            tv_pay_type.setText("卫生费");
                            tv_unit.setText("㎡");
                            tv_start_number_item.setText("面积");
                            tv_start_number.setText(propertyBill.getNum());
                            tv_end_number_item.setText("滞纳金(元)");
                            tv_end_number.setText(propertyBill.getEnd());
                        }else if ("5".equals(type)){
                            //燃气费
                            tv_pay_type.setText("燃气费");
                            tv_unit.setText("m³");
                            tv_start_number_item.setText("起数");
                            tv_start_number.setText(propertyBill.getStart());
                            tv_end_number_item.setText("止数");
                            tv_end_number.setText(propertyBill.getEnd());
                        }else if ("6".equals(type)){
                            //电梯费
                            tv_pay_type.setText("电梯费");
                            tv_unit.setText("㎡");
                            tv_start_number_item.setText("面积");
                            tv_start_number.setText(propertyBill.getNum());
                            tv_end_number_item.setText("滞纳金(元)");
                            tv_end_number.setText(propertyBill.getEnd());
                        }
                    }else if (4013==errCode){
                        toast(errMsg);
                        // Passing true makes the timer thread a daemon, so the pending close does
                        // not keep the process alive.
                        new java.util.Timer(true).schedule(new java.util.TimerTask() {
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
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    hideLoadingBar();
                }
            });
        }else {
            toast("网络连接异常");
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_subscribe:
                //预定
                Bundle bundle1=new Bundle();
                bundle1.putString("rentalType",type);
                overlay(PropertyPredictActivity.class,bundle1);
                break;
            case R.id.btn_payment:
                //在线缴费
                if (strMoney==null){
                    toast("暂无金额");
                }else{
                    //进入支付确认页面
                    Bundle bundle=new Bundle();
                    // The confirm page receives the type, the total string and the bill name as
                    // order_number, all taken from the last successful load.
                    bundle.putString("rentalType",type);
                    bundle.putString("total",strMoney);
                    bundle.putString("order_number",order_number);
                    overlay(PropertyConfimActivity.class,bundle);
                }
                break;
            case R.id.iv_top_back:
                finish();
                break;
        }
    }
}
