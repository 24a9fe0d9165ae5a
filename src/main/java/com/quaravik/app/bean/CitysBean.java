package com.quaravik.app.bean;

import java.util.ArrayList;

/**
 * A region of assets/citys.json ("data" tree), filled by Gson: provinces hold their cities in son,
 * cities their areas.
 */
public class CitysBean {
    private String id;
    private String name;
    private ArrayList<CitysBean> son;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<CitysBean> getSon() {
        return son;
    }
}
