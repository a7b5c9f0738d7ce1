// Stand-in for the customer-service SDK's permission request event (com.qiyukf.unicorn.api.event.entry).
package com.qiyukf.unicorn.api.event.entry;

/** An SDK event asking the app to obtain permissions. */
public class RequestPermissionEventEntry {
}
