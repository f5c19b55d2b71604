package com.pribevel.enums

import androidx.annotation.DrawableRes
import com.pribevel.findthedifference.R
import com.pribevel.utils.AppConstants
import java.util.Locale

/**
 * A content edition of the game. code keys the edition's data (and is stored as
 * "currentDbTypeCode"); languageCode is the locale language the app uses for it. Which editions
 * have content is AppConstants.DB_TYPE_LIST.
 */
enum class EDbType(val code: String, val languageCode: String, @DrawableRes val imageRes: Int) {
    EN("en", "en", R.drawable.ic_db_type_en),
    FR("fr", "fr", R.drawable.ic_db_type_fr),
    JA("ja", "ja", R.drawable.ic_db_type_ja),
    IW("iw", "iw", R.drawable.ic_db_type_iw),
    AR("ar", "ar", R.drawable.ic_db_type_ar),
    ISRAEL("il", "iw", R.drawable.ic_db_type_israel)
}

private fun findDbType(dbTypeCode: String): EDbType =
    EDbType.values().firstOrNull { it.code == dbTypeCode } ?: AppConstants.DEFAULT_DB_TYPE

/**
 * The edition's image; an unknown code gets the default edition's image.
 */
@DrawableRes
fun getImageForDbTypeCode(dbTypeCode: String): Int = findDbType(dbTypeCode).imageRes

/**
 * The edition's locale language; an unknown code gets the default edition's language.
 */
fun getLanguageCodeForDbTypeCode(dbTypeCode: String): String = findDbType(dbTypeCode).languageCode

/**
 * True when this db-type code's language is the language of the current default locale. Both
 * sides go through Locale so old and new ISO codes (iw/he) compare equal.
 */
fun String.isCurrentDbTypeLanguageLocale(): Boolean =
    Locale(getLanguageCodeForDbTypeCode(this)).language == Locale.getDefault().language
