/*
 * Turns PackageInstaller result broadcasts into user-facing status text sent through
 * UpdateBus.onStatus. Success and failure only report text, while a pending user action launches
 * the system confirmation screen carried in the broadcast.
 */
package com.belsarex.tv.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller

/** Kurulumun sonucunu dinler ve durumu UpdateBus üzerinden bildirir. */
class InstallResultReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // A missing status extra falls back to STATUS_FAILURE, so such a broadcast is reported as
        // a failure.
        when (val status = intent.getIntExtra(
            PackageInstaller.EXTRA_STATUS,
            PackageInstaller.STATUS_FAILURE,
        )) {
            PackageInstaller.STATUS_SUCCESS -> {
                // onStatus is nullable; when nothing is listening, every message here is dropped.
                UpdateBus.onStatus?.invoke("Yüklendi, uygulama yeniden açılıyor…")
            }

            // When the EXTRA_INTENT extra is absent, this branch launches nothing and reports
            // nothing.
            PackageInstaller.STATUS_PENDING_USER_ACTION -> {
                // Kullanıcı onayı gerekiyor: sistem onay ekranı açılır.
                @Suppress("DEPRECATION")
                intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)?.let { confirm ->
                    confirm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    try {
                        context.startActivity(confirm)
                        UpdateBus.onStatus?.invoke("Yükleme ekranında \"Yükle\" seçeneğini onaylayın")
                    } catch (e: Exception) {
                        UpdateBus.onStatus?.invoke("Yükleyici açılamadı: ${e.message}")
                    }
                }
            }

            else -> {
                // Falls back to the numeric status when the installer gives no message.
                val message = intent.getStringExtra(PackageInstaller.EXTRA_STATUS_MESSAGE)
                    ?: "kod $status"
                UpdateBus.onStatus?.invoke("Yüklenemedi: $message")
            }
        }
    }
}
