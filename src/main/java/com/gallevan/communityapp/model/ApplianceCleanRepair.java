/*
 * Holds one repair type label; WantToRepairActivity builds one per grid cell and sends the tapped
 * cell's type.
 */
package com.gallevan.communityapp.model;

public class ApplianceCleanRepair {
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
