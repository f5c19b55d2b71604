package com.pribevel.utils.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * Sends event to channel from a new coroutine in scope, so the caller does not wait for a
 * receiver.
 */
fun <T> sendEvent(scope: CoroutineScope, channel: SendChannel<T>, event: T) {
    scope.launch { channel.send(event) }
}
