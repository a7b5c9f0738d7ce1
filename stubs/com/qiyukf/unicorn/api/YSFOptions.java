// Stand-in for the customer-service SDK's options (com.qiyukf.unicorn.api.YSFOptions).
package com.qiyukf.unicorn.api;

import com.qiyukf.nimlib.sdk.StatusBarNotificationConfig;
import com.qiyukf.unicorn.api.event.SDKEvents;

/** Settings handed to Unicorn.init. */
public class YSFOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
    public UnicornGifImageLoader gifImageLoader;
    public boolean logSwitch;
    public boolean autoTrackUser;
    public UICustomization uiCustomization;
    public boolean isPullMessageFromServer;
    public int pullMessageCount;
    public SDKEvents sdkEvents;
}
