package com.pribevel.enums

/**
 * In-app products with their store product ids.
 */
enum class EIabProduct(val productId: String) {
    OPEN_LOCKED_LEVEL("open_locked_level"),
    PREMIUM("premium")
}
