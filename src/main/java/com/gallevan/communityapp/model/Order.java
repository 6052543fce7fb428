/*
 * Holds one order summary for a list view as nine String properties with plain accessors. Goods,
 * extra info and quantity are flat strings here, while OrderDetail carries the itemised content.
 * Every field stays null until set, and no value is parsed or checked.
 */
package com.gallevan.communityapp.model;

public class Order {
    private String id;
    /**
     * status and re_state are separate fields, and their codes are not defined in this class. Read
     * both when deciding how to display an order, and compare them with equals.
     */
    private String status;
    private String payment_platform;
    private String type;
    private String pic;
    private String goods;
    private String info;
    /**
     * A quantity stored as text. Converting it to an int fails on null or non-numeric input.
     */
    private String number;
    private String re_state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPayment_platform() {
        return payment_platform;
    }

    public void setPayment_platform(String payment_platform) {
        this.payment_platform = payment_platform;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getGoods() {
        return goods;
    }

    public void setGoods(String goods) {
        this.goods = goods;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getRe_state() {
        return re_state;
    }

    public void setRe_state(String re_state) {
        this.re_state = re_state;
    }
}
