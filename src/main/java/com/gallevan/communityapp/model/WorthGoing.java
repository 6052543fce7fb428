/*
 * Mutable holder of id, pic_a, name, distance and group, all Strings with pass-through accessors.
 * It has nearly the same fields as Shop but is an unrelated type, so code that handles both needs
 * separate paths.
 */
package com.gallevan.communityapp.model;

public class WorthGoing {
    private String id;
    private String pic_a;
    private String name;
    private String distance;
    private String group;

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
