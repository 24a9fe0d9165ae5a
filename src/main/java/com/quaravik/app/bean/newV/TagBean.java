package com.quaravik.app.bean.newV;

import java.io.Serializable;

/**
 * One series tag of a brand. status: 1 unselected, 2 selected, 3 the expand/collapse cell.
 */
public class TagBean implements Serializable {
    public int status;
    public String tagStr;
}
