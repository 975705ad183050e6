/*
 * Fills a lazy list from the settings sections. Each section adds an optional header item and then
 * one item per row. Header keys come from the section index, as header_0 or header_1, so they
 * differ between sections. Row keys, content types and content come from helper objects that each
 * capture that section's rows. The row content also gets the landing options, picker state, first
 * focus requester, record and row-change callback, so every row draws on the same shared state.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.focus.FocusRequester
import androidx.tv.material3.`ButtonKt$$ExternalSyntheticLambda1`

import app.selvivia.androidtv.ui.screens.search.`SearchScreenKt$$ExternalSyntheticLambda7`

import coil.util.ContinuationCallback

import okio.internal.EocdRecord

internal class PlayerSettingsSectionsContent(
    private val sections: List<PlayerPaneSection>,
    private val landingOptions: ArrayList<String>,
    private val landingPickOpen: Boolean,
    private val changed: Int,
    private val firstRequester: FocusRequester,
    private val record: EocdRecord,
    private val onRowChange: (String, String) -> Unit,
) : (LazyListIntervalContent) -> Unit {
    override fun invoke(scope: LazyListIntervalContent) {
        sections.forEachIndexed { sectionIndex, section ->
            val title = section.title
            // A section with a null title adds no header, so its rows follow the previous
            // section's rows directly.
            if (title != null) {
                scope.item(
                    key = "header_$sectionIndex",
                    content = ComposableLambdaImpl(
                        941447525,
                        true,
                        `ButtonKt$$ExternalSyntheticLambda1`(title, 12, section),
                    ),
                )
            }
            val rows = section.rows
            // count is rows.size, so a section with no rows adds no row items, though a titled one
            // still shows its header.
            scope.items(
                count = rows.size,
                key = ContinuationCallback(`SearchScreenKt$$ExternalSyntheticLambda7`(22), 15, rows),
                contentType = `TrackSettingsPaneKt$SettingsPane$lambda$10$0$$inlined$itemsIndexed$default$2`(8, rows),
                itemContent = ComposableLambdaImpl(
                    802480018,
                    true,
                    `PlayerSettingsTakeoverContentKt$PlayerSettingsRowsPane$lambda$0$0$2$0$0$$inlined$items$default$4`(
                        rows,
                        landingOptions,
                        landingPickOpen,
                        changed,
                        firstRequester,
                        record,
                        onRowChange,
                    ),
                ),
            )
        }
    }
}
