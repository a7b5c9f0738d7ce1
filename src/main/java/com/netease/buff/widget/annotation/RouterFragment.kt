package com.netease.buff.widget.annotation

/**
 * Marks a fragment that a router makes: it reads its arguments from the "_arg" entry the router
 * puts in, and has no other way to be opened.
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.SOURCE)
annotation class RouterFragment
