package app.selvivia.androidtv.playback

import android.content.Context
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource
import app.selvivia.androidtv.network.NetworkClients

/** What every player of a playback is built from: the context and a media source factory that fetches over OkHttp. */
class EngineFactory(val context: Context) {
    val mediaSourceFactory: MediaSource.Factory =
        DefaultMediaSourceFactory(context).setDataSourceFactory(OkHttpDataSource.Factory(NetworkClients.exoPlayerHttpClient))
}
