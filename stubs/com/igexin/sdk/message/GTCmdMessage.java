// Stand-in for Getui's com.igexin.sdk.message.GTCmdMessage: a command result (the app reads nothing from it).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
