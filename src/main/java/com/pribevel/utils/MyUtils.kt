package com.pribevel.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.telephony.TelephonyManager
import androidx.core.os.ConfigurationCompat
import io.realm.RealmConfiguration
import java.util.Locale

object MyUtils {
    fun getScreenWidth(): Float = Resources.getSystem().displayMetrics.widthPixels.toFloat()

    fun isAppInstalled(activity: Activity, packageName: String): Boolean =
        AppUtils.isAppInstalled(activity, packageName)

    fun showToast(context: Context, text: String) {
        AppUtils.showToast(context, text)
    }

    /**
     * Language of the device's system locale (not the app's default locale, which
     * LocaleContextHelper changes).
     */
    fun getUserLanguageCode(): String {
        val locale: Locale? = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
        return locale?.language ?: Locale.getDefault().language
    }

    /**
     * Db-type code of a country edition: the lower-case ISO country code ("IL" gives "il").
     */
    fun getCodeByCountry(countryCode: String): String = countryCode.lowercase(Locale.ROOT)

    /**
     * Upper-case ISO country of the SIM, else of the network, else of the default locale.
     */
    fun getUserCountryCode(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val country = telephonyManager?.simCountryIso?.takeIf { it.isNotEmpty() }
            ?: telephonyManager?.networkCountryIso?.takeIf { it.isNotEmpty() }
            ?: Locale.getDefault().country
        return country.uppercase(Locale.ROOT)
    }

    /**
     * Configuration of the old per-edition Realm file "<code>.realm".
     */
    fun getRealmConfigForDbTypeCode(code: String): RealmConfiguration.Builder =
        RealmConfiguration.Builder().name("$code.realm")

    /**
     * Configuration of the old Realm file holding data shared by all editions.
     */
    fun getGeneralRealmConfig(): RealmConfiguration.Builder =
        RealmConfiguration.Builder().name("general.realm")
}
