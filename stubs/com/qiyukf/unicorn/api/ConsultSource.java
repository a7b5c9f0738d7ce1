// Stand-in for the customer-service SDK's ConsultSource (com.qiyukf.unicorn.api): where a
// conversation was started from, passed to the chat screen in its intent.
package com.qiyukf.unicorn.api;

import java.io.Serializable;

/** The page a conversation is opened from. */
public class ConsultSource implements Serializable {
    public final String sourceUri;
    public final String sourceTitle;
    public final String custom;
    public int vipLevel;
    /** When true the chat screen is started without clearing the activities above it. */
    public boolean forbidUseCleanTopStart;

    public ConsultSource(String sourceUri, String sourceTitle, String custom) {
        this.sourceUri = sourceUri;
        this.sourceTitle = sourceTitle;
        this.custom = custom;
    }
}
