/*
 * Holds one appliance-cleaning appointment as eight String properties with plain accessors.
 * RecordApplianceRepair and RecordHomeService extend it without adding fields, so any field or
 * accessor change here also changes those records. No value is parsed or checked, and all fields
 * are null until set.
 */
package com.gallevan.communityapp.model;

public class RecordApplianceCleaning {
    private String id;
    private String community_id;
    private String add_time;
    private String user_name;
    private String phone;
    private String address;
    /**
     * A server-side id kept as text, separate from id. Nothing links the two.
     */
    private String server_id;
    /**
     * A status code stored as a String, with meanings not defined in this class. Compare it with
     * equals, because a null value matches no code.
     */
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }
}
