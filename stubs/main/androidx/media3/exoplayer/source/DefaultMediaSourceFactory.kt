// Stand-in for media3's media source factory (plain): holds its data source factory.
package androidx.media3.exoplayer.source

import androidx.media3.datasource.DataSource

interface MediaSource {
    interface Factory
}

class DefaultMediaSourceFactory(private val dataSourceFactory: DataSource.Factory) : MediaSource.Factory
