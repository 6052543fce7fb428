/*
 * Binds repair requests to ListView rows and reports cancel and complete taps back to the hosting
 * screen. Each bind fills the address, owner, telephone, content id and time texts. The record's
 * status then picks which of the cancel and complete buttons show, and with which icons. The
 * message falls back to a placeholder when it is empty. Up to four photos appear in a strip that
 * is hidden when none exists. Taps on either button go to onHandleListener with the row position.
 */
package com.gallevan.communityapp.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallevan.communityapp.R;
import com.gallevan.communityapp.model.RecordRepair;
import com.gallevan.communityapp.util.ViewHolder;

import java.util.List;

import org.xutils.x;

public class RecordRepairListViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<RecordRepair> recordRepairList;
    /**
     * Supplied by the caller and called from both buttons' click handlers, with no null check.
     */
    private onHandleListener onHandleListener;

    public RecordRepairListViewAdapter(Context mContext, List<RecordRepair> recordRepairList,RecordRepairListViewAdapter.onHandleListener onHandleListener) {
        inflater = LayoutInflater.from(mContext);
        this.recordRepairList = recordRepairList;
        this.onHandleListener = onHandleListener;
    }

    @Override
    public int getCount() {
        return recordRepairList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_lv_record_repair, parent, false);
        }
        TextView tv_address = ViewHolder.get(view, R.id.tv_address);
        TextView tv_name = ViewHolder.get(view, R.id.tv_owner_name);
        TextView tv_telphone = ViewHolder.get(view, R.id.tv_repairItem);
        TextView tv_content_id = ViewHolder.get(view, R.id.tv_repairType);
        TextView tv_addtTime = ViewHolder.get(view, R.id.tv_data);
        TextView tv_content = ViewHolder.get(view, R.id.tv_repairHarry);

        LinearLayout ll_images = ViewHolder.get(view, R.id.ll_images);
        ImageView iv_pic_a = ViewHolder.get(view, R.id.iv_pic_a);
        ImageView iv_pic_b = ViewHolder.get(view, R.id.iv_pic_b);
        ImageView iv_pic_c = ViewHolder.get(view, R.id.iv_pic_c);
        ImageView iv_pic_d = ViewHolder.get(view, R.id.iv_pic_d);

        ImageView iv_cancle = ViewHolder.get(view,R.id.iv_cancel);
        ImageView iv_complete = ViewHolder.get(view,R.id.iv_complete);
        View fl_cancel = ViewHolder.get(view, R.id.fl_cancel);//按钮连同上面的字
        View fl_complete = ViewHolder.get(view, R.id.fl_complete);
        RecordRepair repairRecord = recordRepairList.get(position);
        // The address is built from the community, building, unit and residence ids, in that
        // order, with no separator.
        String strAddress = repairRecord.getCommunity_id()+repairRecord.getBuilding_id()+repairRecord.getUnit_id()+repairRecord.getResidence_id();
        tv_address.setText(strAddress);
        tv_name.setText(repairRecord.getName());
        // The telephone goes into the view with id tv_repairItem and the content id into
        // tv_repairType, matching the variable names rather than the ids.
        tv_telphone.setText(repairRecord.getTelephone());
        tv_content_id.setText(repairRecord.getContent_id());
        tv_addtTime.setText(repairRecord.getAdd_time());

        // "1" shows both buttons, with their own icons. "2" shows only complete, with the ready icon.
        // "3" shows only cancel, with the ready icon. Any other status leaves the buttons as the
        // recycled row had them.
        String status = repairRecord.getStatus();

        /**
         * 第一次判断，根据status的状态来决定 撤销按钮 和 完成按钮的图标以及显示状态
         */
        if("1".equals(status)){
            fl_cancel.setVisibility(View.VISIBLE);
            fl_complete.setVisibility(View.VISIBLE);
            iv_cancle.setImageResource(R.drawable.ic_cancle_record);//复用的条目可能还是完成后的图标
            iv_complete.setImageResource(R.drawable.ic_complete_record);
        }
        else if("2".equals(status)){
            fl_complete.setVisibility(View.VISIBLE);
            fl_cancel.setVisibility(View.GONE);
            iv_complete.setImageResource(R.drawable.ic_complete_ready);
        }
        else if("3".equals(status)){
            fl_cancel.setVisibility(View.VISIBLE);
            fl_complete.setVisibility(View.GONE);
            iv_cancle.setImageResource(R.drawable.ic_cancle_ready);
        }

        /**
         * 第二次判断，没有留言时显示默认文字
         */
        if(("".equals(repairRecord.getContent()))&& repairRecord.getContent().length()<=0){
            tv_content.setText("暂无留言");
        }else{
            tv_content.setText(repairRecord.getContent());
        }

        // TextUtils.isEmpty treats null and "" alike, so the strip is hidden only when all four
        // paths are null or empty.
        if((TextUtils.isEmpty(repairRecord.getPic_a()))&&
                (TextUtils.isEmpty(repairRecord.getPic_b()))&&
                (TextUtils.isEmpty(repairRecord.getPic_c()))&&
                (TextUtils.isEmpty(repairRecord.getPic_d()))){

            ll_images.setVisibility(View.GONE);
        }
        else{
            ll_images.setVisibility(View.VISIBLE);
            // Each stored photo path is appended to the uploads base prefix and bound to its own
            // image view in a, b, c, d order; the view of a missing photo is hidden.
            String[] pics = {repairRecord.getPic_a(), repairRecord.getPic_b(), repairRecord.getPic_c(), repairRecord.getPic_d()};
            ImageView[] ivPics = {iv_pic_a, iv_pic_b, iv_pic_c, iv_pic_d};
            for (int i = 0; i < ivPics.length; i++) {
                // Each photo keeps its own slot, unlike a packed layout. For example, pic_a
                // "a.jpg", pic_b "", pic_c "c.jpg" and pic_d "" show iv_pic_a and iv_pic_c and
                // hide iv_pic_b and iv_pic_d.
                ivPics[i].setVisibility(TextUtils.isEmpty(pics[i]) ? View.GONE : View.VISIBLE);
            }
            // All four views are bound on every pass, hidden ones included, each with the uploads
            // prefix plus its stored value.
            x.image().bind(iv_pic_a,"http://203.0.113.10/chang_zhi/all/Public/uploads/" +repairRecord.getPic_a());
            x.image().bind(iv_pic_b,"http://203.0.113.10/chang_zhi/all/Public/uploads/" +repairRecord.getPic_b());
            x.image().bind(iv_pic_c,"http://203.0.113.10/chang_zhi/all/Public/uploads/" +repairRecord.getPic_c());
            x.image().bind(iv_pic_d,"http://203.0.113.10/chang_zhi/all/Public/uploads/" +repairRecord.getPic_d());
        }
        // Both listeners are attached on every bind, whatever the status, replacing any left on a
        // recycled row. The captured final position makes each tap report the record shown.
        iv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHandleListener.onCancel(position);
            }
        });

        iv_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHandleListener.onComplete(position);
            }
        });
        return view;
    }

    /**
     * 响应事件的回调
     */
    public interface onHandleListener{
        /**
         * Called with the position captured when the row was bound; the adapter does not remove or
         * update the record itself.
         */
        void onCancel(int position);
        void onComplete(int position);
    }

}
