package app.util

import kotlin.math.ceil
import kotlin.math.floor

/** The largest whole number not above this value, still as a Float. */
fun Float.roundDown(): Float = floor(this)

/** The smallest whole number not below this value, still as a Float. */
fun Float.roundUp(): Float = ceil(this)
