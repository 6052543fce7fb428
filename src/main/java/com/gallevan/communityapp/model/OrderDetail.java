/*
 * Carries the full detail of one order: header strings for buyer, delivery, payment, state and
 * refund, plus a list of Content line items. Both levels are Serializable, so the object can be
 * written to an object stream. The default serialVersionUID is computed from the class shape, so
 * changing any field breaks reading older serialized copies. All amounts and codes are Strings,
 * and nothing here cross-checks them.
 */
package com.gallevan.communityapp.model;

import java.io.Serializable;
import java.util.List;

public class OrderDetail implements Serializable {
    private String type;
    private String order_name;
    private String user_name;
    private String tenement_phone;
    private String payment_platform;
    private String address;
    private String create_time;
    private String state;
    /**
     * give_name and give_phone are stored apart from user_name and tenement_phone. Nothing copies
     * one pair into the other, so each must be set on its own.
     */
    private String give_name;
    private String give_phone;
    /**
     * total is stored, not summed from content. Items priced "12.50" × "2" and "3.00" × "1" add up
     * to 28.00 only if the producer set total to match.
     */
    private String total;
    /**
     * re_state and re_time travel together but are not linked. Either one can be null while the
     * other is set.
     */
    private String re_state;
    private String re_time;
    /**
     * Serialization needs the list implementation to be serializable. The Content elements
     * implement Serializable below.
     */
    private List<Content> content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_name() {
        return order_name;
    }

    public void setOrder_name(String order_name) {
        this.order_name = order_name;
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

    public String getPayment_platform() {
        return payment_platform;
    }

    public void setPayment_platform(String payment_platform) {
        this.payment_platform = payment_platform;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getGive_name() {
        return give_name;
    }

    public void setGive_name(String give_name) {
        this.give_name = give_name;
    }

    public String getGive_phone() {
        return give_phone;
    }

    public void setGive_phone(String give_phone) {
        this.give_phone = give_phone;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getRe_state() {
        return re_state;
    }

    public void setRe_state(String re_state) {
        this.re_state = re_state;
    }

    public String getRe_time() {
        return re_time;
    }

    public void setRe_time(String re_time) {
        this.re_time = re_time;
    }

    /**
     * Returns the live list, not a copy, so caller edits change this order detail. It is null
     * until setContent runs.
     */
    public List<Content> getContent() {
        return content;
    }

    public void setContent(List<Content> content) {
        this.content = content;
    }

    /**
     * Static and Serializable, so line items can be built without an outer instance and written
     * along with it.
     */
    public static class Content implements Serializable {
        private String pic;
        private String name;
        private String info;
        /**
         * price and number are both text. A line amount needs both parsed: for example, "8.50" and
         * "3" give 25.50. A null or malformed value fails during parsing, not here.
         */
        private String price;
        private String number;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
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

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }
}
