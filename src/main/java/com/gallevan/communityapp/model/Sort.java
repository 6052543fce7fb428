/*
 * Pairs a name with an Android Drawable; the setter stores the given Drawable reference itself,
 * not a copy.
 */
package com.gallevan.communityapp.model;

import android.graphics.drawable.Drawable;

public class Sort {
    private String name;
    private Drawable drawable;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }
}
