// Stand-in for the picker library com.jzxiang.pickerview: the answer of a TimePickerDialog.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    /** millseconds：选中的时刻（今天的日期加上选中的时、分） */
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
