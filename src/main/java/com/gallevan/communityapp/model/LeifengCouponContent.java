package com.gallevan.communityapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * Carries one group-buy offer and its list of included goods, and the whole graph is Serializable.
 * The default serialVersionUID is computed from the class shape, so changing a field invalidates
 * previously serialized copies.
 */
public class LeifengCouponContent implements Serializable {
    private String id;
    private String seller_id;
    private String name;
    private String pic_a;
    private String now_price;
    /**
     * The start and end times are raw strings. Nothing checks that start_time comes before
     * end_time or that either one parses.
     */
    private String start_time;
    private String end_time;
    /**
     * Serializing succeeds only if the list implementation is serializable. Its LeifengCouponGoods
     * elements already implement Serializable.
     */
    private List<LeifengCouponGoods> group_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic_a() {
        return pic_a;
    }

    public void setPic_a(String pic_a) {
        this.pic_a = pic_a;
    }

    public String getNow_price() {
        return now_price;
    }

    public void setNow_price(String now_price) {
        this.now_price = now_price;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Returns the live list, not a copy, so edits by the caller change this object. It is null
     * until setGroup_info is called.
     */
    public List<LeifengCouponGoods> getGroup_info() {
        return group_info;
    }

    public void setGroup_info(List<LeifengCouponGoods> group_info) {
        this.group_info = group_info;
    }
}
