// Stand-in for the customer-service SDK's event settings (com.qiyukf.unicorn.api.event.SDKEvents).
package com.qiyukf.unicorn.api.event;

/** Where the SDK finds the app's event handlers. */
public class SDKEvents {
    public EventProcessFactory eventProcessFactory;
}
