// Stand-in for the picker library com.jzxiang.pickerview: a DialogFragment with two NumberPickers
// (hours and minutes, views built in code); "确定" answers the picked time of today in milliseconds,
// never earlier than the minimum set.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    /**
     * The type is stored but never read: this dialog always shows an hour and a minute wheel,
     * while the library picks its columns (year, month, day, hours, minutes) by Type.
     */
    private Type type = Type.HOURS_MINS;
    private String title;
    private boolean cyclic = true;
    private long minMillseconds;
    private OnDateSetListener callBack;

    private NumberPicker np_hour;
    private NumberPicker np_minute;

    public TimePickerDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        if (minMillseconds > 0) {
            now.setTimeInMillis(minMillseconds);
        }
        LinearLayout ll_picker = new LinearLayout(getActivity());
        ll_picker.setOrientation(LinearLayout.HORIZONTAL);
        ll_picker.setGravity(Gravity.CENTER);
        np_hour = new NumberPicker(getActivity());
        np_minute = new NumberPicker(getActivity());
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : String.valueOf(value);
            }
        };
        np_hour.setFormatter(twoDigits);
        np_minute.setFormatter(twoDigits);
        TextView tv_colon = new TextView(getActivity());
        tv_colon.setText(":");
        tv_colon.setTextSize(20);
        tv_colon.setPadding(20, 0, 20, 0);
        ll_picker.addView(np_hour);
        ll_picker.addView(tv_colon);
        ll_picker.addView(np_minute);

        np_hour.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateMinuteRange();
            }
        });
        updateHourRange();
        np_hour.setValue(now.get(Calendar.HOUR_OF_DAY));
        updateMinuteRange();
        np_minute.setValue(now.get(Calendar.MINUTE));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(ll_picker)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onDateSet(TimePickerDialog.this, getCurrentMillSeconds());
                        }
                    }
                });
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    /** 选中的时刻：今天（或最小时刻那天）的日期加上选中的时、分，不早于最小时刻 */
    private long getCurrentMillSeconds() {
        Calendar c = Calendar.getInstance();
        if (minMillseconds > 0) {
            c.setTimeInMillis(minMillseconds);
        }
        c.set(Calendar.HOUR_OF_DAY, np_hour.getValue());
        c.set(Calendar.MINUTE, np_minute.getValue());
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return Math.max(c.getTimeInMillis(), minMillseconds);
    }

    private void updateHourRange() {
        np_hour.setMinValue(minMillseconds > 0 ? field(Calendar.HOUR_OF_DAY) : 0);
        np_hour.setMaxValue(23);
        np_hour.setWrapSelectorWheel(cyclic);
    }

    private void updateMinuteRange() {
        boolean minHour = minMillseconds > 0 && np_hour.getValue() == field(Calendar.HOUR_OF_DAY);
        np_minute.setMinValue(minHour ? field(Calendar.MINUTE) : 0);
        np_minute.setMaxValue(59);
        np_minute.setWrapSelectorWheel(cyclic);
    }

    private int field(int field) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(minMillseconds);
        return c.get(field);
    }

    public static class Builder {
        private final TimePickerDialog dialog = new TimePickerDialog();

        public Builder setType(Type type) {
            dialog.type = type;
            return this;
        }

        /** 对话框标题，空则不显示 */
        public Builder setTitleStringId(String title) {
            dialog.title = title;
            return this;
        }

        /** 滚轮是否首尾相接 */
        public Builder setCyclic(boolean cyclic) {
            dialog.cyclic = cyclic;
            return this;
        }

        /** 能选的最早时刻 */
        public Builder setMinMillseconds(long minMillseconds) {
            dialog.minMillseconds = minMillseconds;
            return this;
        }

        public Builder setCallBack(OnDateSetListener callBack) {
            dialog.callBack = callBack;
            return this;
        }

        public TimePickerDialog build() {
            return dialog;
        }
    }
}
