// Stand-in for the push client's notification message (com.netease.push.utils.NotifyMessage).
package com.netease.push.utils;

/** A notification delivered by the push service. */
public class NotifyMessage {
    private final String title;
    private final String msg;
    private final String ext;
    private final String serviceType;

    public NotifyMessage(String title, String msg, String ext, String serviceType) {
        this.title = title;
        this.msg = msg;
        this.ext = ext;
        this.serviceType = serviceType;
    }

    public String getTitle() {
        return title;
    }

    public String getMsg() {
        return msg;
    }

    /** The app's own payload, as sent. */
    public String getExt() {
        return ext;
    }

    /** The channel that carried the message. */
    public String getServiceType() {
        return serviceType;
    }
}
