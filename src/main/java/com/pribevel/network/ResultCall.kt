/*
 * Wraps a call so that its callbacks arrive as a Result through ResultCallback. It works only
 * asynchronously, and cloning wraps a clone of the delegate so that each copy can run once.
 */
package com.pribevel.network

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ResultCall<T : Any>(proxy: Call<T>) : DelegatingCall<T, Result<T>>(proxy) {

    override fun doEnqueue(callback: Callback<Result<T>>) {
        getDelegate().enqueue(ResultCallback(callback, this))
    }

    override fun cloneCall(): Call<Result<T>> = ResultCall(getDelegate().clone())

    override fun execute(): Response<Result<T>> =
        throw UnsupportedOperationException("ResultCall is enqueued only")
}
