/*
 * One section of a listing: a class id and class name paired with the SupermarketGoods in it. The
 * list is kept by reference and is null until set, so iterating getGoods needs a null check.
 */
package com.gallevan.communityapp.model;

import java.util.List;

public class SupermarketHome {
    private String class_id;
    private String class_name;
    private List<SupermarketGoods> goods;

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public List<SupermarketGoods> getGoods() {
        return goods;
    }

    public void setGoods(List<SupermarketGoods> goods) {
        this.goods = goods;
    }
}
