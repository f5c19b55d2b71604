package com.pribevel.enums

import androidx.annotation.DrawableRes
import com.pribevel.findthedifference.R

/**
 * Icon set for the found-differences row of a find-the-difference question: selectedRes for a
 * found difference, unselectedRes for one still hidden.
 */
enum class EFtdFruit(@DrawableRes val selectedRes: Int, @DrawableRes val unselectedRes: Int) {
    APPLE(R.drawable.ic_fruit_apple_selected, R.drawable.ic_fruit_apple_unselected),
    ORANGE(R.drawable.ic_fruit_orange_selected, R.drawable.ic_fruit_orange_unselected),
    GRAPE(R.drawable.ic_fruit_grape_selected, R.drawable.ic_fruit_grape_unselected);

    companion object {
        fun getRandomFruit(): EFtdFruit = values().random()
    }
}
