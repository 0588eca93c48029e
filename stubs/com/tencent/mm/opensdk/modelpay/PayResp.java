// Stand-in for WeChat's com.tencent.mm.opensdk.modelpay.PayResp: the outcome of a WeChat Pay order.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    @Override
    public int getType() {
        return 5;
    }
}
