/*
 * Records one points entry as description, points and time strings.
 */
package com.gallevan.communityapp.model;

public class LeifengIntegral {
    private String info;
    /**
     * The points amount is text. Summing entries requires parsing each one, and a sign or format
     * is not enforced here.
     */
    private String integral;
    private String add_time;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getIntegral() {
        return integral;
    }

    public void setIntegral(String integral) {
        this.integral = integral;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }
}
