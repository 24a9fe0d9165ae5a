/*
 * Mutable holder for one home page ad, filled field by field through its setters: a name, a type
 * code, a brand id, an image address and a target address.
 */
package com.quaravik.app.bean;

/**
 * A home page ad of helper/main_page_ad. type 0 only shows a toast, 1 opens url.
 */
public class AdInfo {
    private String name;
    private int type;
    private int brandId;
    /**
     * The picture shown for the ad; url is kept apart from it.
     */
    private String imageUrl;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
