package com.pribevel.dataClasses

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * What the screen header (CustomHeaderView) shows. shouldShowHeader false means the screen has no
 * header at all.
 */
data class HeaderItem(
    val title: String = "",
    val shouldShowOnlyTitle: Boolean = false,
    val subTitle: String = "",
    @ColorInt val componentsColor: Int = DEFAULT_COMPONENTS_COLOR,
    val shouldShowBack: Boolean = false,
    val backImage: BackImage = BackImage.NONE,
    val shouldShowCoins: Boolean = false,
    val isCoinsClickable: Boolean = false,
    val shouldShowHeader: Boolean = true
) {
    enum class BackImage {
        BACK_ARROW,
        X,
        NONE
    }

    companion object {
        /**
         * Title and counter colour of the headers built without an explicit colour.
         */
        @ColorInt
        val DEFAULT_COMPONENTS_COLOR: Int = Color.rgb(0x1A, 0x23, 0x7E)

        fun createNoHeader(): HeaderItem = HeaderItem(shouldShowHeader = false)

        /**
         * Centred title and the coin counter, no back button.
         */
        fun createMainHeader(title: String): HeaderItem = HeaderItem(
            title = title,
            shouldShowOnlyTitle = true,
            shouldShowCoins = true
        )

        /**
         * Title, subtitle, a close (X) button and the coin counter, in the given colour.
         */
        fun createSimpleHeaderWithSubTitle(
            title: String,
            subTitle: String,
            @ColorInt color: Int
        ): HeaderItem = HeaderItem(
            title = title,
            subTitle = subTitle,
            componentsColor = color,
            shouldShowBack = true,
            backImage = BackImage.X,
            shouldShowCoins = true
        )

        /**
         * Title with a back arrow and the coin counter, for list screens.
         */
        fun createBackHeader(title: String): HeaderItem = HeaderItem(
            title = title,
            shouldShowBack = true,
            backImage = BackImage.BACK_ARROW,
            shouldShowCoins = true
        )
    }
}
