package app.selvivia.androidtv.data

import androidx.datastore.preferences.core.Preferences
import app.selvivia.androidtv.domain.model.LibraryItem
import java.util.concurrent.ConcurrentHashMap

/**
 * Caches decoded library items, each kept together with the raw text it was
 * decoded from.
 */
internal class DecodedLibraryCache {
    /**
     * Keeping raw with items lets a caller tell whether the stored text changed since it was
     * decoded.
     */
    private data class Entry(val raw: String, val items: Map<String, LibraryItem>)

    private val entries = ConcurrentHashMap<Preferences.Key<String>, Entry>()
}
