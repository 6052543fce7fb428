/*
 * Holds one property-fee payment record: four ids locating the home, the owner's name, a template
 * id, the amount paid and the payment time. All values are Strings with plain accessors and no
 * checks. Unlike PropertyBill, it keeps only the paid total, with no price or quantity.
 */
package com.gallevan.communityapp.model;

public class RecordPayfee {
    private String community_id;
    private String building_id;
    private String unit_id;
    private String residence_id;
    private String owner_name;
    /**
     * Refers to a fee template by id only. The template's contents are not held here.
     */
    private String template_id;
    /**
     * The paid amount as text. Summing payments requires parsing each value, and a null total
     * fails at that point.
     */
    private String total;
    private String pay_time;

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

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }
}
