/*
 * A shared factory that hands out a new AtomicBoolean set to false on every call.
 */
package com.netease.buff.entry

import java.util.concurrent.atomic.AtomicBoolean

object AtomicBooleanFactory : () -> AtomicBoolean {
    override fun invoke(): AtomicBoolean {
        return AtomicBoolean(false)
    }
}
