// Stand-in for OPPO's com.coloros.mcssdk.mode.SubscribeResult: one alias, tag or account of a result.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
    private final String content;

    public SubscribeResult(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
