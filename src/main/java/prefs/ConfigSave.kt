package prefs

import app.config.NullableConfig

/** Stores [value] in the setting (null removes it): the same as [NullableConfig.set]. */
fun <T> NullableConfig<T>.save(value: T?) = set(value)
