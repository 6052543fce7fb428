/*
 * Groups a ShopInfo with two lists, ShopLeifengCoupon entries under group and ShopEvaluate entries
 * under evaluate. Getters return the stored lists themselves, so changes made through them show up
 * in this object, and toString prints "null" for any part left unset.
 */
package com.gallevan.communityapp.model;

import java.util.List;

public class ShopDetail {
    private ShopInfo info;
    private List<ShopLeifengCoupon> group;
    private List<ShopEvaluate> evaluate;

    public ShopInfo getInfo() {
        return info;
    }

    public void setInfo(ShopInfo info) {
        this.info = info;
    }

    public List<ShopLeifengCoupon> getGroup() {
        return group;
    }

    public void setGroup(List<ShopLeifengCoupon> group) {
        this.group = group;
    }

    public List<ShopEvaluate> getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(List<ShopEvaluate> evaluate) {
        this.evaluate = evaluate;
    }

    @Override
    public String toString() {
        return "ShopDetail{" +
                "info=" + info +
                ", group=" + group +
                ", evaluate=" + evaluate +
                '}';
    }
}
