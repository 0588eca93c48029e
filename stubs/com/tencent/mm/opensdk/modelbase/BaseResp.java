// Stand-in for WeChat's com.tencent.mm.opensdk.modelbase.BaseResp: WeChat's answer to a request.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public abstract int getType();
}
