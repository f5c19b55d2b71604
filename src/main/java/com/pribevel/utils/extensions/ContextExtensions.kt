package com.pribevel.utils.extensions

import android.content.Context
import android.content.res.Configuration
import androidx.annotation.StringRes
import java.util.Locale

/**
 * The string res in the language languageCode, whatever the app's current language.
 */
fun Context.getLocalizedString(languageCode: String, @StringRes res: Int): String {
    val configuration = Configuration(resources.configuration)
    configuration.setLocale(Locale(languageCode))
    return createConfigurationContext(configuration).getString(res)
}
