/*
 * Fills a lazy list with one item per stream and, while loading continues with no message set, a
 * trailing loading row. The item count comes from items at the moment of invoke. Keys, content
 * types and item bodies are built around that same list, and the selected list feeds both the key
 * selector and the item body. The enclosing pane caches this object and rebuilds it when its keyed
 * inputs change.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.snapshots.SnapshotStateMap
import app.selvivia.androidtv.ui.screens.collection.`CollectionScreenKt$CollectionScreen$lambda$14$3$0$0$$inlined$itemsIndexed$default$3`
import coil.util.ContinuationCallback
import okio.internal.EocdRecord
import kotlin.text.`StringsKt__StringsKt$$ExternalSyntheticLambda0`

class StreamsLazyColumnContent(
    val items: List<*>,
    val enabled: Boolean,
    val selected: List<*>?,
    val lastFocused: SnapshotStateMap<*, *>,
    val itemCount: Int?,
    val label: String?,
    val record: EocdRecord,
    val action: (Any?, Any?) -> Unit,
    val book: StreamsFocusBook,
    val toggleRefreshFocused: MutableState<Any?>,
) : (LazyListIntervalContent) -> Unit {
    override fun invoke(content: LazyListIntervalContent) {
        val selectedList = selected
        val keySelector = `StringsKt__StringsKt$$ExternalSyntheticLambda0`(2, selectedList)
        val list = items
        // The count is captured once per invoke, so 5 streams yield exactly 5 items. A longer list
        // needs a new content object before the extra rows appear.
        val size = list.size
        val key = ContinuationCallback(keySelector, 19, list)
        val contentType = `TrackSettingsPaneKt$SettingsPane$lambda$10$0$$inlined$itemsIndexed$default$2`(11, list)
        val itemContent = `CollectionScreenKt$CollectionScreen$lambda$14$3$0$0$$inlined$itemsIndexed$default$3`(
            list,
            selectedList,
            lastFocused,
            itemCount,
            label,
            record,
            list,
            action,
            book,
            1,
        )
        content.items(size, key, contentType, ComposableLambdaImpl(2039820996, true, itemContent))
        // While more streams are loading and no message is set, show a loading row at the end.
        if (enabled && ((toggleRefreshFocused.value as String?) == null)) {
            // The fixed key "loading-more" keeps this row's identity stable as stream items change
            // above it. The holder is read as String?, so it must hold a string or null; any other
            // value makes the cast throw.
            LazyListIntervalContent.`item$default`(content, "loading-more", SubtitleStylePaneKt.`lambda$1237724180`, 2)
        }
    }
}
