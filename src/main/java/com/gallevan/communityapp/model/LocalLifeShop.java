/*
 * Groups a list of sellers under one category name.
 */
package com.gallevan.communityapp.model;

import java.util.List;

public class LocalLifeShop {
    private String name;
    private List<Shop> sellers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list reference, not a copy. It is null until setSellers runs.
     */
    public List<Shop> getSellers() {
        return sellers;
    }

    public void setSellers(List<Shop> sellers) {
        this.sellers = sellers;
    }
}
