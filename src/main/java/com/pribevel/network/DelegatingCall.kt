/*
 * Base for a Retrofit Call that hands out results of type TOut while an underlying Call of TIn
 * does the HTTP work. Enqueue and clone are final and route to the subclass hooks. Request,
 * cancellation, timeout and executed state are all read from the delegate, so cancelling the
 * wrapper cancels the real request.
 */
package com.pribevel.network

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Callback

abstract class DelegatingCall<TIn, TOut>(private val delegate: Call<TIn>) : Call<TOut> {
    final override fun enqueue(callback: Callback<TOut>) {
        doEnqueue(callback)
    }

    abstract fun doEnqueue(callback: Callback<TOut>)

    override fun isExecuted(): Boolean {
        return delegate.isExecuted
    }

    final override fun clone(): Call<TOut> {
        return cloneCall()
    }

    abstract fun cloneCall(): Call<TOut>

    override fun request(): Request {
        return delegate.request()
    }

    override fun cancel() {
        delegate.cancel()
    }

    override fun isCanceled(): Boolean = delegate.isCanceled

    override fun timeout(): Timeout = delegate.timeout()

    protected fun getDelegate(): Call<TIn> = delegate
}
