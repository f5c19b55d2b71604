package com.pribevel.enums

/**
 * How a question's picture is shown: a plain image, a zoomed-in image, emoji text or an image
 * with tap points.
 */
enum class EQuestionImageType {
    TYPE_NORMAL,
    TYPE_ZOOM,
    TYPE_EMOJI,
    TYPE_TAP
}
