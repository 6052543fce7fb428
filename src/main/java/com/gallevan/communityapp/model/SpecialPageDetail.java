/*
 * Holds two background strings, a type string and a list of SpecialPageGoods, each with a plain
 * getter and setter. The type is free text with no check, and getGoods returns the stored list
 * itself, or null if setGoods was never called.
 */
package com.gallevan.communityapp.model;

import java.util.List;

public class SpecialPageDetail {
    private String background_one;
    private String background_two;
    private String type;
    private List<SpecialPageGoods> goods;

    public String getBackground_one() {
        return background_one;
    }

    public void setBackground_one(String background_one) {
        this.background_one = background_one;
    }

    public String getBackground_two() {
        return background_two;
    }

    public void setBackground_two(String background_two) {
        this.background_two = background_two;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<SpecialPageGoods> getGoods() {
        return goods;
    }

    public void setGoods(List<SpecialPageGoods> goods) {
        this.goods = goods;
    }
}
