/*
 * Holds one purchased group-buy entry for a management list as thirteen String properties with
 * plain accessors. Amounts, counts, times and status codes are all kept as text, so callers must
 * parse or compare them with equals. The class is not Serializable, unlike LeifengCouponContent.
 */
package com.gallevan.communityapp.model;

public class LeifengCouponManagement {
    private String id;
    private String name;
    private String pic_a;
    private String seller;
    /**
     * Per the note on package_id, this field carries a display name. Code that needs a key to look
     * up the package must use getPackage_id instead.
     */
    private String group_id;
    private String add_time;
    private String start_time;
    private String end_time;
    /**
     * total and number are independent strings, and nothing here checks that the total matches the
     * quantity. For example, number "2" at a unit price of "9.90" gives 19.80 only if the producer
     * set total that way.
     */
    private String total;
    private String number;
    /**
     * The codes for pay_state and evaluate are not defined in this class. Compare them as strings,
     * because a null value matches no code.
     */
    private String pay_state;
    private String evaluate;
    private String package_id;//套餐id（group_id 是套餐名称）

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

    public String getPic_a() {
        return pic_a;
    }

    public void setPic_a(String pic_a) {
        this.pic_a = pic_a;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPay_state() {
        return pay_state;
    }

    public void setPay_state(String pay_state) {
        this.pay_state = pay_state;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }
}
