/*
 * Mutable holder for an order confirmation: order-level Strings (name, payment platform and
 * method, user name, phone, address, distributed, total, discount, status) plus a list of nested
 * Goods lines. Goods is a static nested class, so its instances need no enclosing
 * SupermarketOrderConfirm and can be created on their own.
 */
package com.gallevan.communityapp.model;

import java.util.List;

public class SupermarketOrderConfirm {
    private String name;
    private String payment_platform;
    private String payment_method;
    private String user_name;
    private String tenement_phone;
    private String address;
    private String distributed;
    /**
     * Total and discount are text; nothing here sums the goods lines or applies the discount, so
     * any such figure must be computed by the caller after parsing.
     */
    private String total;
    private String discount;
    private String status;
    /**
     * Kept by reference and null until set; each entry is one line of the order.
     */
    private List<Goods> goods;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPayment_platform() {
        return payment_platform;
    }

    public void setPayment_platform(String payment_platform) {
        this.payment_platform = payment_platform;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public void setPayment_method(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getTenement_phone() {
        return tenement_phone;
    }

    public void setTenement_phone(String tenement_phone) {
        this.tenement_phone = tenement_phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistributed() {
        return distributed;
    }

    public void setDistributed(String distributed) {
        this.distributed = distributed;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<Goods> getGoods() {
        return goods;
    }

    public void setGoods(List<Goods> goods) {
        this.goods = goods;
    }

    /**
     * One order line with picture, name, unit price, quantity and info, all Strings. Unlike
     * SupermarketShoppingCarGoods, whose number is an int, the quantity here is text, so a line
     * subtotal needs both values parsed: price "2.50" and number "3" give 7.50.
     */
    public static class Goods {
        private String pic_a;
        private String name;
        private String price;
        private String number;
        private String info;

        public String getPic_a() {
            return pic_a;
        }

        public void setPic_a(String pic_a) {
            this.pic_a = pic_a;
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

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getInfo() {
            return info;
        }

        public void setInfo(String info) {
            this.info = info;
        }
    }
}
