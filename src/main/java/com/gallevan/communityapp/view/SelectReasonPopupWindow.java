/*
 * Popup listing cancellation reasons in single-choice mode, with cancel and confirm buttons.
 * Tapping a row only checks it; confirm reads the checked position and passes it to the listener
 * as an index into reasonList. Cancel dismisses the popup but confirm does not, so the caller
 * closes it after handling the reason. Dimming is not done here either: the caller calls
 * backgroundAlpha when showing and when closing.
 */
package com.gallevan.communityapp.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gallevan.communityapp.R;

import java.util.List;

/**
 * 取消订单原因选择弹窗（底部），选中一个原因后点确定回调其序号
 */
public class SelectReasonPopupWindow extends PopupWindow implements View.OnClickListener {

    private Activity activity;
    private ListView lv_reason;
    private TextView tv_cancel;
    private TextView tv_confirm;
    private OnHandleClickListener listener;

    public SelectReasonPopupWindow(Activity activity, List<String> reasonList, OnHandleClickListener listener) {
        super(LayoutInflater.from(activity).inflate(R.layout.popup_select_reason, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        this.listener = listener;
        View view = getContentView();
        lv_reason = (ListView) view.findViewById(R.id.lv_reason);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView) view.findViewById(R.id.tv_confirm);
        // Single-choice mode makes the ListView remember one checked row, which
        // getCheckedItemPosition reads on confirm; the item layout decides whether the checked
        // state is visible.
        lv_reason.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lv_reason.setAdapter(new ArrayAdapter<>(activity, R.layout.popup_select_reason_item, reasonList));
        tv_cancel.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_confirm:
                int position = lv_reason.getCheckedItemPosition();
                // With no row checked, confirm does nothing and the popup stays open.
                if (position != ListView.INVALID_POSITION) {
                    listener.onConfirm(position);
                }
                break;
        }
    }

    /**
     * 设置所在窗口的透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // For example, 0.7f dims the activity window behind the popup and 1f restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        activity.getWindow().setAttributes(lp);
    }

    public interface OnHandleClickListener {
        void onConfirm(int position);
    }
}
