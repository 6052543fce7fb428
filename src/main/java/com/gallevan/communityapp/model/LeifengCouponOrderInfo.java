/*
 * Holds the detail of one group-buy coupon order, with every value, including amounts and status
 * codes, stored as a String. Callers read the coded fields and map them to display text
 * themselves, since this class does no conversion.
 */
package com.gallevan.communityapp.model;

/**
 * 团购券订单详情（Submarket/Order/orderInfo）
 */
public class LeifengCouponOrderInfo {
    private String name;//订单号（即券码）
    private String seller;//商家名称
    private String group_name;//套餐名称
    private String pic_a;//套餐图片
    private String number;//数量
    /**
     * This total is stored, not computed from number. For example, number "3" and total "45.00"
     * are taken as given, even if they disagree with a unit price elsewhere.
     */
    private String total;//总计
    private String add_time;//购买时间
    /**
     * The validity window is two unchecked strings. Deciding whether a coupon has expired needs
     * both values parsed, and nothing here orders them.
     */
    private String start_time;//有效期开始
    private String end_time;//有效期结束
    /**
     * Codes are strings, so test them with equals. For example, "3".equals(getState()) is true for
     * an expired coupon, while == on strings compares references. A null or unlisted code matches
     * none of the values.
     */
    private String state;//1 未使用，2 已使用，3 已过期
    private String pay_state;//1 未支付，2 已支付，3 已退款
    private String evaluate;//1 待评价，2 已评价

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getPic_a() {
        return pic_a;
    }

    public void setPic_a(String pic_a) {
        this.pic_a = pic_a;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPay_state() {
        return pay_state;
    }

    public void setPay_state(String pay_state) {
        this.pay_state = pay_state;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }
}
