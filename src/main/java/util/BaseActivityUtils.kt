package util

import android.content.Context
import base.BaseActivity
import extensions.toActivity

/** The base activity this context is, or wraps; null if there is none. */
fun Context.findBaseActivity(): BaseActivity? = toActivity() as? BaseActivity

/** The base activity [context] is, or wraps; null if there is none. */
@JvmName("findBaseActivityOf")
fun findBaseActivity(context: Context): BaseActivity? = context.findBaseActivity()
