package com.pribevel.enums

import androidx.annotation.StringRes
import com.pribevel.findthedifference.R

/**
 * Whether the game's editions are chosen by language or by country. changeRes labels the "change"
 * button on the main screen; newDbTypeTextRes is the "new edition" balloon text.
 */
enum class EDbTypeCategory(@StringRes val changeRes: Int, @StringRes val newDbTypeTextRes: Int) {
    LANGUAGE(R.string.change_db_type_language, R.string.new_db_type_language_text),
    COUNTRY(R.string.change_db_type_country, R.string.new_db_type_country_text)
}
