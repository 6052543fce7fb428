package com.gallevan.communityapp.model;

/**
 * 家政服务预约记录：与家电清洗预约记录同样的字段
 */
public class RecordHomeService extends RecordApplianceCleaning {}
