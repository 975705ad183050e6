// Stand-in for androidx.tvprovider (not served by any registry): a Watch Next row read from the
// platform's TvContract.WatchNextPrograms table, with only the members the app uses.
package androidx.tvprovider.media.tv

import android.database.Cursor
import android.media.tv.TvContract

class WatchNextProgram private constructor(val id: Long, val internalProviderId: String?) {
    companion object {
        @JvmField
        val PROJECTION: Array<String> = arrayOf(
            TvContract.WatchNextPrograms._ID,
            TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID,
        )

        @JvmStatic
        fun fromCursor(cursor: Cursor): WatchNextProgram {
            val idIndex = cursor.getColumnIndex(TvContract.WatchNextPrograms._ID)
            val providerIndex = cursor.getColumnIndex(TvContract.WatchNextPrograms.COLUMN_INTERNAL_PROVIDER_ID)
            return WatchNextProgram(
                id = if (idIndex >= 0 && !cursor.isNull(idIndex)) cursor.getLong(idIndex) else -1L,
                internalProviderId = if (providerIndex >= 0 && !cursor.isNull(providerIndex)) cursor.getString(providerIndex) else null,
            )
        }
    }
}
