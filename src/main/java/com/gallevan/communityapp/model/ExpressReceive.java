/*
 * Holds one parcel-receipt entry as four String properties (consignee, time, state, phone) with
 * plain accessors. Nothing is checked or derived.
 */
package com.gallevan.communityapp.model;

public class ExpressReceive {
    private String consignee;
    private String add_time;
    /**
     * Free-form status text. Any meaning attached to its values lives in the callers that set and
     * read it.
     */
    private String state;
    private String phone;

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
