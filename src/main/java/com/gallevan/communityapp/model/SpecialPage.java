/*
 * Serializable holder of four Strings (id, page_type, long_title, name) with plain accessors.
 * Since every field is a String, a whole instance can be serialized as one object, for example put
 * into an Intent as a Serializable extra.
 */
package com.gallevan.communityapp.model;

import java.io.Serializable;

public class SpecialPage implements Serializable {
    private String id;
    private String page_type;
    private String long_title;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPage_type() {
        return page_type;
    }

    public void setPage_type(String page_type) {
        this.page_type = page_type;
    }

    public String getLong_title() {
        return long_title;
    }

    public void setLong_title(String long_title) {
        this.long_title = long_title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
