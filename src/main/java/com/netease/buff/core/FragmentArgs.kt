package com.netease.buff.core

/**
 * Arguments a fragment is created with, kept in its bundle under "_arg".
 */
object FragmentArgs {

    /** The mode a fragment opens in; [DEFAULT] is the plain one. */
    enum class Mode {
        DEFAULT
    }
}
