package com.netease.buff.core.model.jumper.ovs

import java.io.Serializable

/**
 * What the wallet screen reports back after a deposit made on behalf of another screen; it travels
 * inside the wallet's launch arguments, so it is [Serializable].
 */
class DepositCallbackInfo : Serializable
