package com.gallevan.communityapp.model;

/**
 * 家电维修预约记录：家电清洗预约记录加上维修项目
 */
public class RecordApplianceRepair extends RecordApplianceCleaning {
    private String server_id;

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }
}
