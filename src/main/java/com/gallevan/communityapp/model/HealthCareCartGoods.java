package com.gallevan.communityapp.model;

/**
 * 健康医药购物车商品：与超市购物车商品同样的字段
 */
public class HealthCareCartGoods extends SupermarketShoppingCarGoods {}
