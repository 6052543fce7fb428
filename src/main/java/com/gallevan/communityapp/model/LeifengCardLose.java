/*
 * Pairs an id with a number string, both unchecked, for one card-loss entry.
 */
package com.gallevan.communityapp.model;

public class LeifengCardLose {
    private String id;
    private String number;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
