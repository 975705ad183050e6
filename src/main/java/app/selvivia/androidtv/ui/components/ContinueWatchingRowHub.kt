/*
 * Holds every argument of a ContinueWatchingRow call and replays that call when invoked with a
 * composer, so the row can be composed again on its own with the same inputs. No value is
 * transformed: the fields are passed through in declaration order. The only added arguments are
 * the composer and a flag value from Stack.updateChangedFlags(1).
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.Video

/**
 * The trailing changed parameter is a plain constructor argument, not a property, so invoke cannot
 * read it. The flags passed on always come from Stack.updateChangedFlags(1).
 */
class ContinueWatchingRowHub(
    val items: List<LibraryItem>,
    val onItemSelected: (LibraryItem) -> Unit,
    val onItemFocused: (LibraryItem) -> Unit,
    val modifier: Modifier,
    val title: String,
    val backgrounds: Map<String, String>,
    val episodeStills: Map<String, String>,
    val names: Map<String, String>,
    val episodeVideos: Map<String, Video>,
    val useEpisodeThumbnail: Boolean,
    val episodeReleasedAt: Map<String, Long>,
    val newSeasonIds: Set<String>,
    val seriesPremiereIds: Set<String>,
    val unwatchedCounts: Map<String, Int>,
    val isSelectable: Boolean,
    val focusRequester: FocusRequester?,
    val initialFocusIndex: Int,
    val onViewAll: (() -> Unit)?,
    val onRowAction: ((Any?) -> Unit)?,
    val hiddenIds: Set<String>,
    val syncSettings: ProviderSyncSettings,
    val isVisible: Boolean,
    val quickSettings: RowQuickSettings,
    val payload: Any?,
    changed: Int,
) : Function2<GapComposer, Int, Unit> {

    override fun invoke(
        composer: GapComposer,
        changed: Int,
    ) {
        // Argument order must match ContinueWatchingRow's parameter list exactly. Several
        // neighbours share a type (three String-to-String maps, three String sets, two LibraryItem
        // callbacks), so a swap would still compile.
        ContinueWatchingRow(
            this.items,
            this.onItemSelected,
            this.onItemFocused,
            this.modifier,
            this.title,
            this.backgrounds,
            this.episodeStills,
            this.names,
            this.episodeVideos,
            this.useEpisodeThumbnail,
            this.episodeReleasedAt,
            this.newSeasonIds,
            this.seriesPremiereIds,
            this.unwatchedCounts,
            this.isSelectable,
            this.focusRequester,
            this.initialFocusIndex,
            this.onViewAll,
            this.onRowAction,
            this.hiddenIds,
            this.syncSettings,
            this.isVisible,
            this.quickSettings,
            this.payload,
            composer,
            Stack.updateChangedFlags(1),
        )
    }
}
