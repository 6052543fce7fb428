/*
 * Holds one evaluation as nine String fields: its id, its text, the user's id and head value, four
 * picture slots and a score. Every value, the score included, is kept as text with a plain getter
 * and setter and no checks, so a caller that needs a number must parse eva_score itself.
 */
package com.gallevan.communityapp.model;

public class SupermarketGoodsEvaluate {

    private String eva_id;
    private String eva_content;
    private String eva_user_id;
    /**
     * Pictures sit in four fixed slots, a to d, rather than in a list, so at most four can be held
     * and an unused slot reads back as null.
     */
    private String eva_pic_a;
    private String eva_pic_b;
    private String eva_pic_c;
    private String eva_pic_d;
    private String eva_score;
    private String eva_user_head;

    public String getEva_id() {
        return eva_id;
    }

    public void setEva_id(String eva_id) {
        this.eva_id = eva_id;
    }

    public String getEva_content() {
        return eva_content;
    }

    public void setEva_content(String eva_content) {
        this.eva_content = eva_content;
    }

    public String getEva_user_id() {
        return eva_user_id;
    }

    public void setEva_user_id(String eva_user_id) {
        this.eva_user_id = eva_user_id;
    }

    public String getEva_pic_a() {
        return eva_pic_a;
    }

    public void setEva_pic_a(String eva_pic_a) {
        this.eva_pic_a = eva_pic_a;
    }

    public String getEva_pic_b() {
        return eva_pic_b;
    }

    public void setEva_pic_b(String eva_pic_b) {
        this.eva_pic_b = eva_pic_b;
    }

    public String getEva_pic_c() {
        return eva_pic_c;
    }

    public void setEva_pic_c(String eva_pic_c) {
        this.eva_pic_c = eva_pic_c;
    }

    public String getEva_pic_d() {
        return eva_pic_d;
    }

    public void setEva_pic_d(String eva_pic_d) {
        this.eva_pic_d = eva_pic_d;
    }

    public String getEva_score() {
        return eva_score;
    }

    public void setEva_score(String eva_score) {
        this.eva_score = eva_score;
    }

    public String getEva_user_head() {
        return eva_user_head;
    }

    public void setEva_user_head(String eva_user_head) {
        this.eva_user_head = eva_user_head;
    }

    /**
     * Lists all nine fields in declaration order, each wrapped in single quotes; an unset field
     * prints as 'null' inside the quotes.
     */
    @Override
    public String toString() {
        return "SupermarketGoodsEvaluate{" +
                "eva_id='" + eva_id + '\'' +
                ", eva_content='" + eva_content + '\'' +
                ", eva_user_id='" + eva_user_id + '\'' +
                ", eva_pic_a='" + eva_pic_a + '\'' +
                ", eva_pic_b='" + eva_pic_b + '\'' +
                ", eva_pic_c='" + eva_pic_c + '\'' +
                ", eva_pic_d='" + eva_pic_d + '\'' +
                ", eva_score='" + eva_score + '\'' +
                ", eva_user_head='" + eva_user_head + '\'' +
                '}';
    }
}
