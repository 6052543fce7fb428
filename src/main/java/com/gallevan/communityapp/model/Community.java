/*
 * Holds a community's id, name and sortLetters. SortAdapter uses the first character of
 * sortLetters as the section key and shows sortLetters as the group header, so it must be
 * non-empty for rows shown there.
 */
package com.gallevan.communityapp.model;

public class Community {
    private String id;
    private String name;
    private String sortLetters;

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

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
