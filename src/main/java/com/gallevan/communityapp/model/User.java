/*
 * Serializable record of eleven String fields: identity and contact values (userid, phone,
 * nickname, head, sex, name), an authentication value, and four location ids (community_id,
 * building_id, unit_id, residence_id). With only String fields, a whole instance can be passed
 * between components or stored as one object, and toString renders every field for logging.
 */
package com.gallevan.communityapp.model;

import java.io.Serializable;

/**
 * 用户信息
 */
public class User implements Serializable {

    private String userid;
    private String phone;
    private String nickname;
    private String head;
    private String sex;
    private String name;
    /**
     * Held as text, so any test of its value is a string comparison made by the caller.
     */
    private String authentication;
    /**
     * The four location ids are independent Strings; nothing here checks that they are consistent
     * with one another.
     */
    private String community_id;
    private String building_id;
    private String unit_id;
    private String residence_id;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    @Override
    public String toString() {
        // Concatenates all eleven fields in declaration order, each in single quotes; a null field
        // prints as the text null, e.g. userid='null'.
        return "User{" +
                "userid='" + userid + '\'' +
                ", phone='" + phone + '\'' +
                ", nickname='" + nickname + '\'' +
                ", head='" + head + '\'' +
                ", sex='" + sex + '\'' +
                ", name='" + name + '\'' +
                ", authentication='" + authentication + '\'' +
                ", community_id='" + community_id + '\'' +
                ", building_id='" + building_id + '\'' +
                ", unit_id='" + unit_id + '\'' +
                ", residence_id='" + residence_id + '\'' +
                '}';
    }
}
