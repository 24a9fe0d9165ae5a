/*
 * Wraps a ZXing ParsedResult and exposes its display text and result type.
 */
package com.quaravik.app.executor;

import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * 二维码解析结果
 */
public class ResultHandler {
    private ParsedResult result;

    public ResultHandler(ParsedResult result) {
        super();
        this.result = result;
    }

    public CharSequence getDisplayContents() {
        String contents = result.getDisplayResult();
        // Strips carriage returns, so "a\r\nb" displays as "a\nb". A null display result would
        // throw here.
        contents = contents.replace("\r", "");
        return contents;
    }

    public final ParsedResultType getType() {
        return result.getType();
    }
}
