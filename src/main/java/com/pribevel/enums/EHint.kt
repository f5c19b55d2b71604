package com.pribevel.enums

/**
 * A hint and its cost in coins.
 */
enum class EHint(val rewardAmount: Int) {
    REVEAL_LETTER(20),
    REVEAL_ANSWER(60),
    REVEAL_ONE_DIFFERENCE(30),
    IMAGE_ZOOM_OUT(20),
    REMOVE_ONE_ANSWER(30),
    TAP(10)
}
