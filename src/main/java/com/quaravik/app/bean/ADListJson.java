package com.quaravik.app.bean;

import java.io.Serializable;

/**
 * A banner of the XS home page, filled by Gson. type "2" opens the ad's goods page (id, bg_image,
 * name); otherwise a non-empty url is opened in a web page.
 */
public class ADListJson implements Serializable {
    private String id;
    private String type;
    private String url;
    private String image;
    private String bg_image;
    private String name;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getBg_image() {
        return bg_image;
    }

    public String getName() {
        return name;
    }
}
