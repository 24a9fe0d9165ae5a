package com.quaravik.app.listener;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives a BaseResp response object from the Tencent mm open SDK.
 */
public interface WxRespListener
{
    void onResp(BaseResp resp);
}
