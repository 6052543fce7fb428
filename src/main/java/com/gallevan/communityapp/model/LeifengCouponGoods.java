/*
 * Describes one item inside a group-buy offer, using name, unit, price and picture strings. It is
 * Serializable so it can travel inside LeifengCouponContent's list.
 */
package com.gallevan.communityapp.model;

import java.io.Serializable;

public class LeifengCouponGoods implements Serializable {
    private String pic_a;
    private String name;
    /**
     * A unit label stored as text. Nothing links it to price, so per-unit maths is left to
     * callers.
     */
    private String unit;
    private String price;

    public String getPic_a() {
        return pic_a;
    }

    public void setPic_a(String pic_a) {
        this.pic_a = pic_a;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
