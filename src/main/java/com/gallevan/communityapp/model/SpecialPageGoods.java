package com.gallevan.communityapp.model;

/**
 * 专题商品：与超市商品同样的字段
 */
public class SpecialPageGoods extends SupermarketGoods {}
