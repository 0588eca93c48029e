// Stand-in for Getui's com.igexin.sdk.message.GTNotificationMessage: a notification (the app reads nothing from it).
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
