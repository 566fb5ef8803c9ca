package com.tormero.flash.alerts.on.call.sms.model;

import android.graphics.drawable.Drawable;

/**
 * A launcher app as the notification page's grid shows it: label, icon, package and whether it is
 * chosen. Only the label and package are stored, through toApplicationInfo.
 */
public class ApplicationInfoToShow {
    private String name;
    private Drawable icon;
    private String packageName;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public ApplicationInfo toApplicationInfo() {
        ApplicationInfo info = new ApplicationInfo();
        info.setName(name);
        info.setPackageName(packageName);
        return info;
    }
}
