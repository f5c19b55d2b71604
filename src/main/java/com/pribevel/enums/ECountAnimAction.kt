package com.pribevel.enums

/**
 * Direction of a counter animation.
 */
enum class ECountAnimAction {
    INCREASE,
    DECREASE
}
