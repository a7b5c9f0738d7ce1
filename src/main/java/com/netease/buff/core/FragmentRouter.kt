package com.netease.buff.core

/**
 * The pages a list fragment can be created for. A page travels in the fragment's arguments under
 * the "_arg" key.
 */
object FragmentRouter {

    /** A page a fragment shows. */
    enum class Page {
        /** The orders of the items the user rents out. */
        RENT_OUT_ORDERS
    }
}
