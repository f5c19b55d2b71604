/*
 * Adapter that Retrofit uses to wrap each raw call in a ResultCall, reporting the inner type as
 * the body type to parse.
 */
package com.pribevel.network

import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter

class ResultCallAdapter(private val type: Type) : CallAdapter<Type, Call<Result<Type>>> {
    override fun responseType(): Type = type

    override fun adapt(call: Call<Type>): Call<Result<Type>> {
        return ResultCall(call)
    }
}
