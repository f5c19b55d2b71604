package com.pribevel.db.models

/**
 * A tap area of a TYPE_TAP question. x and y are ratios (0..1) of the image width and height;
 * radius is a ratio of the image width.
 */
data class TapPoint(
    val x: Float,
    val y: Float,
    val radius: Float
)
