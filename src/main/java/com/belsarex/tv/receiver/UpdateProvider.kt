/*
 * Exposes one fixed file, update.apk in cache/update, through a content URI. Every URI maps to the
 * same file: query reports its name and size, getType always says APK, and openFile returns a
 * read-only descriptor; write operations are no-ops.
 */
package com.belsarex.tv.receiver

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import java.io.File
import java.io.FileNotFoundException

/**
 * İndirilen güncelleme APK'sını sunan içerik sağlayıcı. Yalnızca
 * cache/update/update.apk salt okunur olarak açılabilir.
 */
class UpdateProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?,
    ): Cursor? {
        // Without a context the cursor has no columns and no rows.
        val ctx = context ?: return MatrixCursor(emptyArray())
        val file = apkFile(ctx)
        // The row is added even if the file is missing; File.length then reports 0.
        return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply {
            addRow(arrayOf<Any>(file.name, file.length()))
        }
    }

    override fun getType(uri: Uri): String = "application/vnd.android.package-archive"

    /**
     * The uri and mode arguments are ignored, so even a write mode gets a read-only descriptor.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val ctx = context ?: throw FileNotFoundException("Context null")
        val file = apkFile(ctx)
        if (!file.exists()) throw FileNotFoundException("APK dosyası bulunamadı")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
    }

    // Sağlayıcı üzerinden yazma/silme yok
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<out String>?): Int = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        /**
         * Shared path for the update APK; query and openFile only see a download written to
         * exactly this location.
         */
        fun apkFile(ctx: Context) = File(File(ctx.cacheDir, "update"), "update.apk")
    }
}
