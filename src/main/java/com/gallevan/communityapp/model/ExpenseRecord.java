/*
 * Groups expense entries under one time value. The outer object holds a time string and a list of
 * Info entries, and each entry has its own state, money and add_time strings. Neither level is
 * Serializable.
 */
package com.gallevan.communityapp.model;

import java.util.List;

public class ExpenseRecord {
    private String time;
    private List<Info> info;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes show up in this
     * record. It is null until setInfo runs.
     */
    public List<Info> getInfo() {
        return info;
    }

    public void setInfo(List<Info> info) {
        this.info = info;
    }

    /**
     * Static, so it can be created without an outer ExpenseRecord. Because money is a String,
     * totals must be parsed before summing.
     */
    public static class Info {
        private String state;
        private String money;
        private String add_time;

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getAdd_time() {
            return add_time;
        }

        public void setAdd_time(String add_time) {
            this.add_time = add_time;
        }
    }
}
