package com.pribevel.utils.extensions

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/*
 * The three-argument sendEvent(scope, channel, event) is in SendEvent.kt: in this file it would
 * have the same JVM signature as the extension below.
 */

/**
 * Sends event to channel from a new coroutine in this scope, so the caller does not wait for a
 * receiver.
 */
fun <T> CoroutineScope.sendEvent(channel: SendChannel<T>, event: T) {
    launch { channel.send(event) }
}

/**
 * Same as sendEvent.
 */
fun <T> CoroutineScope.launchAction(channel: SendChannel<T>, action: T) {
    launch { channel.send(action) }
}
