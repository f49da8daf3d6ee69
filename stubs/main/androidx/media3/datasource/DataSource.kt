// Stand-in for media3's data sources (plain): factories that hold their settings, no I/O.
package androidx.media3.datasource

import android.content.Context

interface DataSource {
    /**
     * There is no createDataSource here, unlike media3's DataSource.Factory, so these factories
     * never open a source.
     */
    interface Factory
}

class DefaultHttpDataSource {
    class Factory : DataSource.Factory {
        private var crossProtocolRedirects = false
        private var connectTimeoutMs = 8_000
        private var readTimeoutMs = 8_000
        private var userAgent: String? = null
        fun setAllowCrossProtocolRedirects(allow: Boolean) = apply { crossProtocolRedirects = allow }
        fun setConnectTimeoutMs(ms: Int) = apply { connectTimeoutMs = ms }
        fun setReadTimeoutMs(ms: Int) = apply { readTimeoutMs = ms }
        fun setUserAgent(userAgent: String?) = apply { this.userAgent = userAgent }
    }
}

class DefaultDataSource {
    class Factory(private val context: Context, private val baseDataSourceFactory: DataSource.Factory) : DataSource.Factory
}

class FileDataSource {
    class Factory : DataSource.Factory
}
