/*
 * Carries one delivery address as five String properties and is Serializable so it can be written
 * to an object stream. The default serialVersionUID is computed from the class shape, so any field
 * change breaks reading older serialized copies.
 */
package com.gallevan.communityapp.model;

import java.io.Serializable;

public class DeliveryAddress implements Serializable {
    private String id;
    private String user_name;
    private String telephone;
    private String address;
    /**
     * An unchecked String. Whatever codes it holds are set and interpreted by callers, and
     * comparisons need equals rather than ==.
     */
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
