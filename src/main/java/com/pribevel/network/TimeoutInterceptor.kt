/*
 * Lets a single request override the client's connect, read and write timeouts through the headers
 * CONNECT_TIMEOUT, READ_TIMEOUT and WRITE_TIMEOUT, given in milliseconds. Each header that is
 * present replaces its timeout for this chain only and is stripped before the request goes out.
 * Headers that are absent keep the chain's current values.
 */
package com.pribevel.network

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response

class TimeoutInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var connectTimeout = chain.connectTimeoutMillis()
        var readTimeout = chain.readTimeoutMillis()
        var writeTimeout = chain.writeTimeoutMillis()
        val requestBuilder = request.newBuilder()

        val connectTimeoutHeader = request.header("CONNECT_TIMEOUT")
        if (connectTimeoutHeader != null) {
            // A non-numeric value makes toInt throw NumberFormatException out of intercept; a
            // value of "15000" sets a 15-second connect timeout.
            connectTimeout = connectTimeoutHeader.toInt()
            requestBuilder.removeHeader("CONNECT_TIMEOUT")
        }

        val readTimeoutHeader = request.header("READ_TIMEOUT")
        if (readTimeoutHeader != null) {
            readTimeout = readTimeoutHeader.toInt()
            requestBuilder.removeHeader("READ_TIMEOUT")
        }

        val writeTimeoutHeader = request.header("WRITE_TIMEOUT")
        if (writeTimeoutHeader != null) {
            writeTimeout = writeTimeoutHeader.toInt()
            requestBuilder.removeHeader("WRITE_TIMEOUT")
        }

        return chain
            .withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
            .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
            .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
            .proceed(requestBuilder.build())
    }
}
