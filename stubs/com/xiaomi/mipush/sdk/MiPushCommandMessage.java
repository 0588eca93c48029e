// Stand-in for Xiaomi's com.xiaomi.mipush.sdk.MiPushCommandMessage: a command result (the app only prints it).
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
}
