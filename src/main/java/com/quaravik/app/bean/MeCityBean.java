package com.quaravik.app.bean;

import java.util.List;

/**
 * A city of assets/citys.json as SpinnerView reads it, with its areas.
 */
public class MeCityBean {
    private String id;
    private String name;
    private List<MeAreaBean> meAreaBean;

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

    public List<MeAreaBean> getMeAreaBean() {
        return meAreaBean;
    }

    public void setMeAreaBean(List<MeAreaBean> meAreaBean) {
        this.meAreaBean = meAreaBean;
    }
}
