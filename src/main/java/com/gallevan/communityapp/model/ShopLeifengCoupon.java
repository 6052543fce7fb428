/*
 * Mutable holder of eight Strings (id, picture, name, content, a start and end time, and a current
 * and previous price), each behind pass-through accessors. Because times and prices are text, any
 * range check or price comparison needs parsing first.
 */
package com.gallevan.communityapp.model;

public class ShopLeifengCoupon {
    private String id;
    private String pic_a;
    private String name;
    /**
     * Start and end times are stored exactly as given; nothing here checks that the start comes
     * before the end.
     */
    private String start_time;
    private String end_time;
    private String content;
    /**
     * Both prices are text, and nothing enforces now_price being below old_price, so a discount
     * display must parse and compare them itself.
     */
    private String now_price;
    private String old_price;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNow_price() {
        return now_price;
    }

    public void setNow_price(String now_price) {
        this.now_price = now_price;
    }

    public String getOld_price() {
        return old_price;
    }

    public void setOld_price(String old_price) {
        this.old_price = old_price;
    }
}
