// Stand-in for androidx.tvprovider (not served by any registry): only the members the app uses,
// handing on to the platform's android.media.tv.TvContract.
package androidx.tvprovider.media.tv

import android.media.tv.TvContract
import android.net.Uri

object TvContractCompat {
    object WatchNextPrograms {
        val CONTENT_URI: Uri = TvContract.WatchNextPrograms.CONTENT_URI
    }
}
