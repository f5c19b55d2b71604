package com.pribevel.utils

/**
 * Screen-view tracking; views are written to Logger.
 */
class Tracker {
    fun trackScreen(name: String) {
        Logger.log("screen: $name")
    }
}
