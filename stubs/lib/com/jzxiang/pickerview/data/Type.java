// Stand-in for the picker library com.jzxiang.pickerview: what a TimePickerDialog lets the user pick.
// Written for this project from the app's calls; the real library isn't served by Maven Central.
package com.jzxiang.pickerview.data;

public enum Type {
    /** 时、分 */
    HOURS_MINS
}
