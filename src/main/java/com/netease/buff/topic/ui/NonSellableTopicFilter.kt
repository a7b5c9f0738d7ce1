/*
 * A predicate that is true for topics whose allowSellOrder is false, for use with removeAll.
 */
package com.netease.buff.topic.ui

import com.netease.buff.topic.model.Topic

internal val NonSellableTopicFilter: (Topic) -> Boolean = { !it.allowSellOrder }
