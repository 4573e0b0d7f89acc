// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.modelbase), not served.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    /** 0 paid, -1 error, -2 cancelled by the user. */
    public int errCode;
    public String errStr;
}
