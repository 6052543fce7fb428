/*
 * Mutable holder for one item's name, price, status, four picture slots pic_a to pic_d and a list
 * of SupermarketGoodsEvaluate entries, with every scalar a String passed through unchecked.
 */
package com.gallevan.communityapp.model;

import java.util.List;

public class SupermarketGoodsDetail {
    private String name;
    private String price;
    private String pic_a;
    private String pic_b;
    private String pic_c;
    private String pic_d;
    private String status;
    /**
     * Stored and returned by reference, not copied, so edits made through getEvaluate change this
     * object; it stays null until setEvaluate is called, so callers check before iterating.
     */
    private List<SupermarketGoodsEvaluate> evaluate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPic_a() {
        return pic_a;
    }

    public void setPic_a(String pic_a) {
        this.pic_a = pic_a;
    }

    public String getPic_b() {
        return pic_b;
    }

    public void setPic_b(String pic_b) {
        this.pic_b = pic_b;
    }

    public String getPic_c() {
        return pic_c;
    }

    public void setPic_c(String pic_c) {
        this.pic_c = pic_c;
    }

    public String getPic_d() {
        return pic_d;
    }

    public void setPic_d(String pic_d) {
        this.pic_d = pic_d;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<SupermarketGoodsEvaluate> getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(List<SupermarketGoodsEvaluate> evaluate) {
        this.evaluate = evaluate;
    }
}
