package com.netease.buff.core

/** Who is using the app: the logged-in user and session, [qe.AppSession]. */
typealias BuffSession = qe.AppSession
