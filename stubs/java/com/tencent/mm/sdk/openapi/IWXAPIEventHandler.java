// Stand-in for the old WeChat SDK's IWXAPIEventHandler (com.tencent.mm.sdk.openapi), not served.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Has only onResp here; the SDK's handler also has onReq(BaseReq).
 */
public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
