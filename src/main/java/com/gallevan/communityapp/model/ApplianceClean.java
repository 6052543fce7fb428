/*
 * Plain holder for an id, name, price and money, all kept as strings with matching getters and
 * setters. Any arithmetic on price or money needs the caller to parse them first.
 */
package com.gallevan.communityapp.model;

public class ApplianceClean {
    private String id;
    private String name;
    private String price;
    private String money;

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
