/*
 * Request outcome: success with data, HTTP failure with code and message, or network error.
 */
package com.pribevel.network

sealed class Result<out T : Any> {
    data class Success<out T : Any>(val data: T) : Result<T>()
    data class Failure(
        val statusCode: Int?,
        val errorMessage: String?
    ) : Result<Nothing>()

    object NetworkError : Result<Nothing>()
}
