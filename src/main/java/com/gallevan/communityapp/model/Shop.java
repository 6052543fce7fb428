/*
 * Mutable value holder with six String fields, each read through a getter that returns it as
 * stored and replaced through a setter that does no checking, so any field stays null until set.
 * Accessor names keep the underscores, giving bean properties such as seller_id and pic_b;
 * distance is text, not a number.
 */
package com.gallevan.communityapp.model;

public class Shop {
    private String id;
    private String seller_id;
    private String pic_b;
    private String name;
    private String distance;
    private String group;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeller_id() {
        return seller_id;
    }

    public void setSeller_id(String seller_id) {
        this.seller_id = seller_id;
    }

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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
