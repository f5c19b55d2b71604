/*
 * Acts as one app-wide event bus for coin animation commands. Callers pass a coroutine scope, the
 * command is sent into a rendezvous channel, and a UI collector reads the commands from
 * getEventFlow. Because receiveAsFlow draws from the one channel, each event reaches only one
 * collector even when several are collecting.
 */
package com.pribevel.helpers

import com.pribevel.enums.ECountAnimAction
import com.pribevel.utils.extensions.sendEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

object CoinAnimationController {
    /**
     * With no buffer, a send suspends until a collector takes the event, so commands sent while
     * nothing collects wait in their senders.
     */
    private val eventChannel = Channel<CoinAnimationEvent>(Channel.RENDEZVOUS) // suspends till received
    private val eventFlow: Flow<CoinAnimationEvent> = eventChannel.receiveAsFlow()
    var coinCount = 0L

    fun blockScreen(coroutineScope: CoroutineScope,shouldBlock:Boolean){
        coroutineScope.sendEvent(eventChannel, CoinAnimationEvent.BlockScreen(shouldBlock))
    }

    fun showCoinsAnimation(coroutineScope: CoroutineScope,coinsAmount: Int, eCountAnimAction: ECountAnimAction){
        coroutineScope.sendEvent(eventChannel, CoinAnimationEvent.ShowCoinsAnimation(coinsAmount,eCountAnimAction))
    }

    fun clearCoinsAnimation(coroutineScope: CoroutineScope){
        coroutineScope.sendEvent(eventChannel, CoinAnimationEvent.ClearCoinsAnimation)
    }

    fun getEventFlow():Flow<CoinAnimationEvent>{
        return eventFlow
    }

    sealed class CoinAnimationEvent {
        data class BlockScreen(val shouldBlock: Boolean) : CoinAnimationEvent()
        data class ShowCoinsAnimation(val coinsAmount:Int,val eCountAnimAction: ECountAnimAction) : CoinAnimationEvent()
        object ClearCoinsAnimation : CoinAnimationEvent()
    }
}
