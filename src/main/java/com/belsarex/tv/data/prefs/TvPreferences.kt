/*
 * Stores device settings in a private preferences file: an environment flag, one device token per
 * environment, and read-only device facts. The token key is chosen from isTest on every access, so
 * changing isTest switches which token deviceToken reads and saveDeviceToken writes.
 */
package com.belsarex.tv.data.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings

class TvPreferences(context: Context) {

    private val app: Context = context.applicationContext
    private val prefs: SharedPreferences =
        app.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    companion object {
        const val PREF_NAME = "tv"
        const val KEY_DEVICE_TOKEN = "deviceToken"
        const val KEY_DEVICE_TOKEN_TEST = "deviceToken_test"
        const val KEY_ENV = "env"
    }

    /**
     * With isTest true the token lives under deviceToken_test, otherwise under deviceToken; any
     * env value other than test counts as live.
     */
    private fun tokenKey(): String = if (isTest) KEY_DEVICE_TOKEN_TEST else KEY_DEVICE_TOKEN

    /** 'test' veya 'live' ortamı; cihaz anahtarı ortama göre ayrı saklanır. */
    var isTest: Boolean
        get() = prefs.getString(KEY_ENV, "live") == "test"
        set(value) { prefs.edit().putString(KEY_ENV, if (value) "test" else "live").commit() }

    val deviceToken: String
        get() = prefs.getString(tokenKey(), "") ?: ""

    /**
     * A null token is saved as an empty string, the same value deviceToken returns when nothing is
     * stored.
     */
    fun saveDeviceToken(token: String?) {
        prefs.edit().putString(tokenKey(), token ?: "").apply()
    }

    // ANDROID_ID okunamazsa boş döner.
    val hardwareId: String
        @SuppressLint("HardwareIds")
        get() = try {
            Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            ""
        }

    /**
     * Trimming drops the joining space when the manufacturer or model is empty, and the result is
     * cut to at most 60 characters.
     */
    val model: String
        get() = (Build.MANUFACTURER + " " + Build.MODEL).trim().take(60)
}
