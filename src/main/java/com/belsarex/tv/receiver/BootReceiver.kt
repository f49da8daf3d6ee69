/*
 * Brings MainActivity to the front when a boot, quick-boot or package-replaced broadcast arrives.
 */
package com.belsarex.tv.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.belsarex.tv.ui.MainActivity

/**
 * Cihaz açılışında (normal veya Quick Boot) ya da paket güncellendiğinde
 * uygulamayı ön plana getirir.
 */
class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Actions are matched by substring, so prefixed variants of these names also pass; a null
        // action is ignored.
        val action = intent.action ?: return
        val valid = action.contains("BOOT_COMPLETED") ||
            action.contains("QUICKBOOT_POWERON") ||
            action.contains("MY_PACKAGE_REPLACED")
        if (!valid) return

        // NEW_TASK is needed because the start comes from a receiver context; REORDER_TO_FRONT
        // brings an existing MainActivity forward instead of stacking another.
        val launch = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        try {
            context.startActivity(launch)
        } catch (_: Exception) {
            // Başlatma hatası yok sayılır.
        }
    }
}
