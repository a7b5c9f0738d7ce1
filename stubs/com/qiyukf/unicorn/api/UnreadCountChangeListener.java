// Stand-in for the customer-service SDK's unread-count listener (com.qiyukf.unicorn.api).
package com.qiyukf.unicorn.api;

/** Told the new number of unread service messages. */
public interface UnreadCountChangeListener {
    void onUnreadCountChange(int count);
}
