/*
 * Turns the delegate's outcome into a Result and always reports it through the caller's
 * onResponse, wrapped in a successful Response, so the caller never receives onFailure.
 */
package com.pribevel.network

import com.pribevel.utils.Logger
import java.io.IOException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ResultCallback<T : Any>(
    private val callback: Callback<Result<T>>,
    private val resultCall: ResultCall<T>
) : Callback<T> {
    override fun onFailure(call: Call<T>, t: Throwable) {
        Logger.log("ResultCall-> onFailure-> ERROR: ${t.message}")
        // An IOException, such as a dropped connection or a timeout, becomes NetworkError; any
        // other throwable becomes a Failure with neither code nor message.
        val result = when (t) {
            is IOException -> Result.NetworkError
            else -> Result.Failure(null, null)
        }
        callback.onResponse(resultCall, Response.success(result))
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<T>, response: Response<T>) {
        Logger.log("ResultCall-> onResponse: ${response.body()}")
        val code = response.code()
        // Any 2xx code counts as success; any other code, for example 404, becomes Failure(404,
        // the HTTP status message).
        val result = if (code in 200..299) {
            val body = response.body()
            // the body is passed on as is, even when empty
            Result.Success(body as T)
        } else {
            Result.Failure(code, response.message())
        }
        callback.onResponse(resultCall, Response.success(result))
    }
}
