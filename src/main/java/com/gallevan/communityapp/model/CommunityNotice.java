/*
 * Holds one community notice as five independent String properties with plain getters and setters.
 * Nothing is validated or derived, and every field stays null until its setter runs.
 */
package com.gallevan.communityapp.model;

public class CommunityNotice {
    private String id;
    private String title;
    /**
     * The time is kept as raw text, so sorting notices by date means parsing it first. The
     * underscore is part of both accessor names.
     */
    private String add_time;
    private String picture;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
