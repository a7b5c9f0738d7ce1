// Stand-in for the customer-service SDK's notification settings (com.qiyukf.nimlib.sdk).
package com.qiyukf.nimlib.sdk;

/** How the SDK shows its messages in the status bar. */
public class StatusBarNotificationConfig {
    /** Drawable id of the notification's small icon. */
    public int notificationSmallIconId;
}
