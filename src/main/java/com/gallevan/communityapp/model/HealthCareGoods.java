/*
 * Holds one health-care goods list entry as five String properties. Only one picture slot exists
 * here, while the detail view uses four.
 */
package com.gallevan.communityapp.model;

public class HealthCareGoods {
    private String id;
    private String name;
    /**
     * The price is text, not a number. Arithmetic needs parsing, and a null or non-numeric value
     * fails at that point.
     */
    private String price;
    private String pic_a;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
