/*
 * Retrofit factory that claims only return types of the form Call<Result<X>> and passes X on as
 * the body type.
 */
package com.pribevel.network

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Retrofit

class ResultCallAdapterFactory : CallAdapter.Factory() {

    override fun get(
        returnType: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): CallAdapter<*, *>? {
        // Returning null lets Retrofit try its other factories. A suspend function such as
        // fetchGames arrives here as Call<Result<GamesResponse>>, so X becomes GamesResponse.
        if (getRawType(returnType) != Call::class.java) return null
        val type = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(type) != Result::class.java) return null
        val resultType = getParameterUpperBound(0, type as ParameterizedType)
        return ResultCallAdapter(resultType)
    }
}
