package com.quaravik.app.bean;

import java.util.List;

/**
 * A province of assets/citys.json as SpinnerView reads it, with its cities.
 */
public class MeProvinceBean {
    private String id;
    private String name;
    private List<MeCityBean> meCityBean;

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

    public List<MeCityBean> getMeCityBean() {
        return meCityBean;
    }

    public void setMeCityBean(List<MeCityBean> meCityBean) {
        this.meCityBean = meCityBean;
    }
}
