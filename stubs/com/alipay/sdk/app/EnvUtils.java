// Stand-in for Alipay's com.alipay.sdk.app.EnvUtils: the switch between the live and sandbox
// gateway. The stand-in reaches no gateway, so the switch changes nothing.
package com.alipay.sdk.app;

public class EnvUtils {
    public enum EnvEnum {
        ONLINE, SANDBOX
    }

    public static void setEnv(EnvEnum env) {
    }
}
