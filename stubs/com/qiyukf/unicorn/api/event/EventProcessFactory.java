// Stand-in for the customer-service SDK's event handler factory (com.qiyukf.unicorn.api.event).
package com.qiyukf.unicorn.api.event;

/** Gives the app's handler for an event type, or null to let the SDK handle it. */
public interface EventProcessFactory {
    UnicornEventBase<?> eventOf(int eventType);
}
