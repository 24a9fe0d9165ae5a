package com.quaravik.app.bean.newV;

/**
 * A row of two texts, the label on the left and the amount on the right.
 */
public class LeftRightBean {
    private String leftTitle;
    private String rightTitle;

    public String getLeftTitle() {
        return leftTitle;
    }

    public void setLeftTitle(String leftTitle) {
        this.leftTitle = leftTitle;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public void setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
    }
}
