// Stand-in for the customer-service SDK's UI settings (com.qiyukf.unicorn.api.UICustomization).
package com.qiyukf.unicorn.api;

/** Look of the SDK's chat screen. */
public class UICustomization {
    /** Drawable id of the title bar's back button. */
    public int titleBackBtnIconResId;
    public boolean hideKeyboardOnEnterConsult;
    /** Avatar URL shown beside the user's own messages. */
    public String rightAvatar;
}
