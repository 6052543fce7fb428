/*
 * Pairs one LeifengCouponContent with a list of ShopEvaluate entries. toString joins both by
 * string concatenation, which prints "null" for an unset part and uses each element's own
 * toString.
 */
package com.gallevan.communityapp.model;

import java.util.List;

public class LeifengCoupon {
    private LeifengCouponContent content;
    private List<ShopEvaluate> evaluate;

    public LeifengCouponContent getContent() {
        return content;
    }

    public void setContent(LeifengCouponContent content) {
        this.content = content;
    }

    public List<ShopEvaluate> getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(List<ShopEvaluate> evaluate) {
        this.evaluate = evaluate;
    }

    @Override
    public String toString() {
        return "LeifengCoupon{" +
                "content=" + content +
                ", evaluate=" + evaluate +
                '}';
    }
}
