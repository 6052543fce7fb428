/*
 * Carries one coupon as five String properties and is Serializable so instances can be written to
 * an object stream. No serialVersionUID is declared, so the default one is computed from the class
 * shape. Adding, removing or retyping a field makes previously serialized copies unreadable.
 */
package com.gallevan.communityapp.model;

import java.io.Serializable;

public class Coupon implements Serializable {
    private String id;
    /**
     * deno and denomination are separate fields, and nothing here keeps them consistent with each
     * other.
     */
    private String deno;
    private String denomination;
    private String condition;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeno() {
        return deno;
    }

    public void setDeno(String deno) {
        this.deno = deno;
    }

    public String getDenomination() {
        return denomination;
    }

    public void setDenomination(String denomination) {
        this.denomination = denomination;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
