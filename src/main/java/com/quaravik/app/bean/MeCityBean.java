package com.quaravik.app.bean;

import java.util.List;

/**
 * A city of assets/citys.json as SpinnerView reads it, with its areas.
 */
public class MeCityBean extends MeAreaBean {
    private List<MeAreaBean> meAreaBean;

    public List<MeAreaBean> getMeAreaBean() {
        return meAreaBean;
    }

    public void setMeAreaBean(List<MeAreaBean> meAreaBean) {
        this.meAreaBean = meAreaBean;
    }
}
