package com.quaravik.app.bean;

/**
 * A share target of the share grid: its label, icon and the type code the grid switches on.
 */
public class ShareBean {
    private String name;
    private int drawableId;
    private int type;

    public ShareBean(String name, int drawableId, int type) {
        this.name = name;
        this.drawableId = drawableId;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getType() {
        return type;
    }
}
