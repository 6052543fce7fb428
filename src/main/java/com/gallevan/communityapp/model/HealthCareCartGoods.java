package com.gallevan.communityapp.model;

import java.io.Serializable;
import java.util.List;

public class HealthCareCartGoods implements Serializable {
    private String id;
    private String name;
    private String info;
    private String price;
    private int number;
    private String pic_a;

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

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getPic_a() {
        return pic_a;
    }

    public void setPic_a(String pic_a) {
        this.pic_a = pic_a;
    }

    /**
     * 是否全部未选中
     */
    public static boolean isAllFalse(List<Boolean> array) {
        for (Boolean b : array) {
            if (b) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否全部选中
     */
    public static boolean isAllTrue(List<Boolean> array) {
        for (Boolean b : array) {
            if (!b) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否至少有一个未选中
     */
    public static boolean isHaveOneFasle(List<Boolean> array) {
        for (Boolean b : array) {
            if (!b) {
                return true;
            }
        }
        return false;
    }
}
