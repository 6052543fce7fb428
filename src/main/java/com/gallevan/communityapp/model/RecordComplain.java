package com.gallevan.communityapp.model;

/**
 * Holds one complaint submission: four ids that locate the home, the complainant's name and phone,
 * a type, free text and up to four pictures. All values are Strings, set through independent
 * accessors with no validation. Unlike RecordRepair, there is no id or status field, so the record
 * carries no handle or progress of its own.
 */
public class RecordComplain {
    /**
     * Together, these four ids identify the complainant's residence. Each one can be set or left
     * null on its own.
     */
    private String community_id;
    private String building_id;
    private String unit_id;
    private String residence_id;
    /**
     * The time is stored as text. Sorting complaints by date requires parsing it.
     */
    private String add_time;
    private String name;
    /**
     * The complaint category is free text or a code. Its allowed values are not defined in this
     * class.
     */
    private String type;
    private String telephone;
    private String content;
    /**
     * There are four fixed picture slots, and any of them can be null. Display code should skip
     * empty slots rather than assume four pictures.
     */
    private String pic_a;
    private String pic_b;
    private String pic_c;
    private String pic_d;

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

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPic_a() {
        return pic_a;
    }

    public void setPic_a(String pic_a) {
        this.pic_a = pic_a;
    }

    public String getPic_b() {
        return pic_b;
    }

    public void setPic_b(String pic_b) {
        this.pic_b = pic_b;
    }

    public String getPic_c() {
        return pic_c;
    }

    public void setPic_c(String pic_c) {
        this.pic_c = pic_c;
    }

    public String getPic_d() {
        return pic_d;
    }

    public void setPic_d(String pic_d) {
        this.pic_d = pic_d;
    }
}
