/*
 * Holds one property-fee bill line, placing a residence by four id strings and carrying price,
 * quantity, total and two date ranges. Nothing is computed or validated: total is stored as given,
 * and every field is text. Accessors are plain get/set pairs, and values stay null until set.
 */
package com.gallevan.communityapp.model;

public class PropertyBill {
    private String name;
    /**
     * Community, building, unit and residence ids together identify one home. Each is set
     * separately, and none is checked against the others.
     */
    private String community_id;
    private String building_id;
    private String unit_id;
    private String residence_id;
    /**
     * price, num and total are independent strings. For example, price "2.5" and num "80" make 200
     * only if total was set to "200", because nothing here multiplies them.
     */
    private String price;
    private String num;
    /**
     * start/end and top_time/end_time are two separate pairs. end and end_time are different
     * fields, so check which one a caller needs before changing either.
     */
    private String start;
    private String end;
    private String total;
    private String top_time;
    private String end_time;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getTop_time() {
        return top_time;
    }

    public void setTop_time(String top_time) {
        this.top_time = top_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
