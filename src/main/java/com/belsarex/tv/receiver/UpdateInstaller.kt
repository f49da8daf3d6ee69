/*
 * Installs an APK over the running app through a PackageInstaller session: it creates a
 * full-install session for this package, copies the file in and commits with a broadcast
 * PendingIntent aimed at InstallResultReceiver. The outcome arrives later at that receiver, not as
 * a return value.
 */
package com.belsarex.tv.receiver

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Build
import java.io.File
import java.io.IOException

/**
 * Güncelleme APK'sını PackageInstaller oturumuna yazar ve kurulumu başlatır.
 */
object UpdateInstaller {

    const val ACTION = "com.belsarex.tv.INSTALL_RESULT"

    /** APK'yı oturuma yazar ve commit görevini başlatır. Sonuç ACTION alıcısına iner. */
    @Throws(IOException::class)
    fun install(ctx: Context, apk: File) {
        val packageInstaller = ctx.packageManager.packageInstaller
        val params = PackageInstaller.SessionParams(
            PackageInstaller.SessionParams.MODE_FULL_INSTALL,
        ).apply {
            setAppPackageName(ctx.packageName)
        }
        val sessionId = packageInstaller.createSession(params)
        val session = packageInstaller.openSession(sessionId)
        try {
            apk.inputStream().use { input ->
                session.openWrite("update.apk", 0, apk.length()).use { output ->
                    input.copyTo(output)
                    // fsync flushes the written bytes to disk before the stream closes and commit
                    // runs.
                    session.fsync(output)
                }
            }
            // Using sessionId as the request code keeps PendingIntents of different sessions
            // apart; FLAG_MUTABLE on Android 12 and later lets the installer add its status extras
            // to the intent.
            val statusIntent = PendingIntent.getBroadcast(
                ctx,
                sessionId,
                Intent(ctx, InstallResultReceiver::class.java)
                    .setAction(ACTION)
                    .setPackage(ctx.packageName),
                PendingIntent.FLAG_UPDATE_CURRENT or
                    (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0),
            )
            session.commit(statusIntent.intentSender)
        } catch (e: Throwable) {
            // Any failure abandons the session so no half-written session lingers, then the
            // original error is rethrown.
            try { session.abandon() } catch (_: Throwable) {}
            throw e
        } finally {
            try { session.close() } catch (_: Throwable) {}
        }
    }
}
