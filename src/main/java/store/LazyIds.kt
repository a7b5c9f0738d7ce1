package store

import java.util.concurrent.ConcurrentHashMap

/**
 * Ids of goods kept for the bargain checks of the selling screens (see
 * `BargainMessageUtils.canBargain`); empty until a screen adds one.
 */
object LazyIds : MutableSet<String> by ConcurrentHashMap.newKeySet()
