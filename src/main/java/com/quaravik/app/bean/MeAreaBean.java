package com.quaravik.app.bean;

/**
 * An area (county) of assets/citys.json as SpinnerView reads it; MeCityBean and MeProvinceBean
 * add their sub-regions to its id and name.
 */
public class MeAreaBean {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
