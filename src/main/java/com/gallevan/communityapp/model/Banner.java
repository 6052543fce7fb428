/*
 * Plain holder for a banner's picture, jump, type, specialpage_id, page_type and banner_id, all
 * strings with matching getters and setters. Getter and setter names keep the fields' underscores,
 * as in getSpecialpage_id. Nothing here checks or converts the values.
 */
package com.gallevan.communityapp.model;

public class Banner {
    private String picture;
    private String jump;
    private String type;
    private String specialpage_id;
    private String page_type;
    private String banner_id;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getJump() {
        return jump;
    }

    public void setJump(String jump) {
        this.jump = jump;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSpecialpage_id() {
        return specialpage_id;
    }

    public void setSpecialpage_id(String specialpage_id) {
        this.specialpage_id = specialpage_id;
    }

    public String getPage_type() {
        return page_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }
}
