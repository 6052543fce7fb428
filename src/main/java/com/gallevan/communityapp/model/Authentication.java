/*
 * Holds an authentication value plus community, building, unit and residence ids, each as a String
 * with a plain getter and setter and no checks. Ids stay text, so callers must parse them before
 * doing arithmetic, and any field left unset reads back as null.
 */
package com.gallevan.communityapp.model;

public class Authentication {
    private String authentication;
    private String community_id;
    private String building_id;
    private String unit_id;
    private String residence_id;

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getCommunity_id() {
        return community_id;
    }

    public void setCommunity_id(String community_id) {
        this.community_id = community_id;
    }

    public String getBuilding_id() {
        return building_id;
    }

    public void setBuilding_id(String building_id) {
        this.building_id = building_id;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }

    public String getResidence_id() {
        return residence_id;
    }

    public void setResidence_id(String residence_id) {
        this.residence_id = residence_id;
    }
}
