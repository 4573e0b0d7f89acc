// Stand-in for the old WeChat SDK's PayResp (com.tencent.mm.sdk.modelpay), not served.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
    public String extData;
}
