/*
 * Returns a new id on each call by appending a random UUID to a fixed prefix.
 */
package app.goodsdetail

import java.util.UUID

internal val bidDetailIdFactory: () -> String = { "bidDetail-" + UUID.randomUUID() }
