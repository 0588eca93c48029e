// Stand-in for OPPO's com.coloros.mcssdk.mode.SubscribeResult: one alias, tag or account of a result.
// The OPPO stand-in reports no alias, tag or account results, so none is built.
package com.coloros.mcssdk.mode;

public class SubscribeResult {
}
