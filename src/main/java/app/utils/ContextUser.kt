package app.utils

import android.content.Context
import com.netease.buff.account.model.User
import com.netease.buff.core.PersistentConfig

/** The signed-in user, null when nobody is logged in. */
@Suppress("UnusedReceiverParameter")
val Context.currentUser: User?
    get() = PersistentConfig.user
