/*
 * Holds the full detail of one health-care product as eight String properties. There is no id, so
 * the caller must keep track of which product was requested.
 */
package com.gallevan.communityapp.model;

public class HealthCareGoodsDetail {
    private String name;
    private String price;
    /**
     * Long descriptive text, stored as given without trimming or length limits.
     */
    private String explain;
    private String state;
    /**
     * Four fixed picture slots, pic_a to pic_d, filled independently. Any slot can be null, so
     * code showing them should skip empty ones rather than assume all four exist.
     */
    private String pic_a;
    private String pic_b;
    private String pic_c;
    private String pic_d;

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

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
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
}
