package com.branero.m3u.m3u8.core.models.iptv;

/** A player the user can pick: its name and the drawable resource id of its icon. */
public class Player {
    private String name;
    private Integer icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIcon() {
        return icon;
    }

    public void setIcon(Integer icon) {
        this.icon = icon;
    }
}
