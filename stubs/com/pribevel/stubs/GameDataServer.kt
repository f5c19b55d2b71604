// Stand-in for the remote game-data host (www.gamehost.example): a loopback HTTP server that
// serves the sample games_data.json and placeholder question images from the class-path folder
// games/data/ (stubs/resources/games/data).
package com.pribevel.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class GameDataServer {
    private var server: HttpServer? = null

    /**
     * When set, every request is answered with this HTTP status and no body.
     */
    @Volatile
    var failWithStatus: Int? = null

    /**
     * Requests received since start().
     */
    @Volatile
    var requestCount = 0
        private set

    /**
     * Starts on a free port and returns the base URL, e.g. "http://127.0.0.1:40123/".
     */
    fun start(): String {
        val httpServer = HttpServer.create(InetSocketAddress(HOST, 0), 0)
        httpServer.createContext("/") { exchange -> exchange.use { handle(it) } }
        httpServer.start()
        server = httpServer
        requestCount = 0
        return "http://$HOST:${httpServer.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    private fun handle(exchange: HttpExchange) {
        requestCount++
        failWithStatus?.let {
            exchange.sendResponseHeaders(it, -1)
            return
        }
        val name = exchange.requestURI.path.removePrefix("/")
        val bytes = if (name.startsWith(ROOT) && !name.endsWith("/") && !name.contains("..")) {
            GameDataServer::class.java.classLoader?.getResourceAsStream(name)?.use { it.readBytes() }
        } else {
            null
        }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
            return
        }
        exchange.responseHeaders.add("Content-Type", contentType(name))
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun contentType(name: String): String = when {
        name.endsWith(".json") -> "application/json; charset=utf-8"
        name.endsWith(".png") -> "image/png"
        else -> "application/octet-stream"
    }

    companion object {
        private const val HOST = "127.0.0.1"
        private const val ROOT = "games/data/"
    }
}
