package com.pribevel.db.models

/**
 * One difference of a find-the-difference question. x and y are ratios (0..1) of the image width
 * and height; radius is a ratio of the image width. isFound is stored with the question.
 */
data class FtdPoint(
    val x: Float,
    val y: Float,
    val radius: Float,
    var isFound: Boolean = false
)
