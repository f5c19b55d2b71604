package com.pribevel.utils.extensions

import java.util.Locale

/**
 * Price with two decimals and a dot, e.g. 0.99.
 */
fun formatPrice(price: Double): String = String.format(Locale.US, "%.2f", price)
