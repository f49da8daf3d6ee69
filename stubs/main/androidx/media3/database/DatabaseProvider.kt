// Stand-in for media3's database provider (plain): opens no database.
package androidx.media3.database

import android.content.Context

interface DatabaseProvider

class StandaloneDatabaseProvider(private val context: Context) : DatabaseProvider
