/*
 * Holds an id, a page type and a short title as Strings. Implementing Serializable lets Java
 * serialization carry it, for example as an Intent or Bundle extra.
 */
package com.gallevan.communityapp.model;

import java.io.Serializable;

public class SupermarketRecommended implements Serializable{

    private String id;
    private String page_type;
    private String short_title;

    public String getShort_title() {
        return short_title;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
    }

    public String getPage_type() {
        return page_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
