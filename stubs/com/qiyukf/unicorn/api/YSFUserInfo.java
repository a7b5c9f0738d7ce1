// Stand-in for the customer-service SDK's user info (com.qiyukf.unicorn.api.YSFUserInfo).
package com.qiyukf.unicorn.api;

/** The signed-in user as the service sees them. */
public class YSFUserInfo {
    public String userId;
    public String authToken;
    /** JSON array of the user's CRM fields. */
    public String data;
}
