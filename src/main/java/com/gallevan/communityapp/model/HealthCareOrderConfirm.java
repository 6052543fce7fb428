package com.gallevan.communityapp.model;

/**
 * 健康医药订单确认：与超市订单确认同样的字段
 */
public class HealthCareOrderConfirm extends SupermarketOrderConfirm {}
