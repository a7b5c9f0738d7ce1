// Stand-in for the vendor login SDK's request kinds (com.netease.loginapi.expose.URSAPI).
package com.netease.loginapi.expose;

/** The login SDK request a callback answers. */
public enum URSAPI {
    /** Registration of this app installation with the login service. */
    INIT_MOB_APP
}
