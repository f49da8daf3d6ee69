/*
 * Downloads an update package through the activity's API client, then on the main thread either
 * starts installation or reports the failure message.
 */
package com.belsarex.tv.ui

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/** Güncelleme APK'sını indir; bitince Android kurulum ekranını başlat, hatada durumu bildir. */
suspend fun downloadUpdate(activity: MainActivity, url: String, targetApk: File) {
    @Suppress("UNCHECKED_CAST")
    val result =
        activity.apiClient.downloadFile(url, targetApk, ActivityResultMapper(1, activity) as (Int) -> Unit)
    // isUpdating is reset before either outcome is handled, whether the download succeeded or
    // failed.
    withContext(Dispatchers.Main) {
        activity.isUpdating = false
        result.onSuccess { activity.launchInstaller(targetApk) }
            .onFailure { activity.updateStatus("İndirilemedi: ${it.message}") }
    }
}
