/*
 * Carries six String values named register, recommend, evaluate, login, wechat and tencent, each
 * with a plain getter and setter. Nothing is validated or converted: a numeric value stays text
 * and must be parsed by the caller, and an unset field reads back as null.
 */
package com.gallevan.communityapp.model;

public class IntegralRule {
    private String register;
    private String recommend;
    private String evaluate;
    private String login;
    private String wechat;
    private String tencent;

    public String getRegister() {
        return register;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(String evaluate) {
        this.evaluate = evaluate;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getWechat() {
        return wechat;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public String getTencent() {
        return tencent;
    }

    public void setTencent(String tencent) {
        this.tencent = tencent;
    }
}
