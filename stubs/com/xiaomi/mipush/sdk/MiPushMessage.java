// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.MiPushMessage: a pushed message (the app only prints it).
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
}
