/*
 * Holds one home-service item as id, name, money and price strings.
 */
package com.gallevan.communityapp.model;

public class HomeService {
    private String id;
    private String name;
    /**
     * money and price are separate fields, and nothing here derives one from the other or checks
     * they agree.
     */
    private String money;
    private String price;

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

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
