/*
 * Mutable String-only holder with picture, name, evaluate, address and mobile_phone, each behind a
 * plain getter and setter. Here evaluate is one String, unlike the list held by
 * SupermarketGoodsDetail, so callers receive text and must parse it themselves.
 */
package com.gallevan.communityapp.model;

public class ShopInfo {
    private String pic_b;
    private String name;
    private String evaluate;
    private String address;
    private String mobile_phone;

    public String getPic_b() {
        return pic_b;
    }

    public void setPic_b(String pic_b) {
        this.pic_b = pic_b;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }
}
