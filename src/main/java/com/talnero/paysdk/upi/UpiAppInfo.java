/*
 * Holds one UPI app's display name and icon, which the popup grid binds into each cell, plus its
 * package and class name strings.
 */
package com.talnero.paysdk.upi;

import android.graphics.drawable.Drawable;

public class UpiAppInfo {
    /**
     * Kept as a CharSequence so it can go straight to TextView.setText in AppViewHolder.bind.
     */
    private CharSequence name;
    private Drawable icon;
    private String packageName;
    private String className;

    public CharSequence getName() {
        return name;
    }

    public void setName(CharSequence name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
