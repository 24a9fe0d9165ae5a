package com.quaravik.app.bean;

import java.util.List;

/**
 * A province of assets/citys.json as SpinnerView reads it, with its cities.
 */
public class MeProvinceBean extends MeAreaBean {
    private List<MeCityBean> meCityBean;

    public List<MeCityBean> getMeCityBean() {
        return meCityBean;
    }

    public void setMeCityBean(List<MeCityBean> meCityBean) {
        this.meCityBean = meCityBean;
    }
}
