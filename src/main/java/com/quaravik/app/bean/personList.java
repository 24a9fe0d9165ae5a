package com.quaravik.app.bean;

/**
 * data of the XS profile request: the profile sits under the key "list".
 */
public class personList {
    private PersonInfoBean list;

    public PersonInfoBean getList() {
        return list;
    }
}
