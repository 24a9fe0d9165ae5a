package com.quaravik.app.payUtil.alipay;

/**
 * data of order/alipay on the XS screens: the signed Alipay order string.
 */
public class AlipayJson {
    private String sign;

    public String getSign() {
        return sign;
    }
}
