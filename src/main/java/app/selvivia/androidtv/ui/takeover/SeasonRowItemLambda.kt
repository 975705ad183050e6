/*
 * Draws the refresh row inside a lazy list item. It builds or reuses an outlined refresh icon,
 * remembers three callbacks in the composer's slots, and passes them with the localized refresh
 * title to TakeoverCommonKt.SeasonRow. The main callback is a StreamsRefreshClickAction, which
 * shares the focus book, coroutine scope, list state and three MutableState holders with the rest
 * of the streams takeover. Each callback is rebuilt only when its own keys change.
 */
package app.selvivia.androidtv.ui.takeover

import androidx.activity.compose.BackHandlerKt
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.lazy.LazyItemScopeImpl
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.DpKt
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.shell.`AppShellKt$$ExternalSyntheticLambda1`
import coil.`ImageLoader$Builder$$ExternalSyntheticLambda2`
import okio.internal.EocdRecord
import kotlinx.coroutines.CoroutineScope

/**
 * requester, focusState, refreshError and landedAfterLoad reach the click action but are not
 * invalidation keys, so only the seven keyed values below cause that action to be rebuilt.
 */
class SeasonRowItemLambda(
    val enabled: Boolean,
    val record: EocdRecord,
    val requester: FocusRequester,
    val book: StreamsFocusBook,
    val onRefresh: () -> Unit,
    val scope: CoroutineScope,
    val listState: LazyListState,
    val streams: List<*>,
    val selected: List<*>?,
    val focusState: MutableState<Any?>,
    val refreshError: MutableState<Any?>,
    val landedAfterLoad: MutableState<Any?>,
) : (LazyItemScopeImpl, GapComposer, Int) -> Unit {
    override fun invoke(itemScope: LazyItemScopeImpl, composer: GapComposer, changed: Int) {
        // The body runs unless the bits under mask 17 equal 16, which is the pattern that lets the
        // composer skip: changed = 16 may skip, while 17 must run. When skipped, skipToGroupEnd
        // keeps the previous output and the remembered callbacks.
        if (composer.shouldExecute(changed and 1, (changed and 17) != 16)) {
            val title = DpKt.stringResource(R.string.player_streams_refresh, composer)
            val trailing = if (enabled) "…" else null
            val centralDirectoryOffset = record.centralDirectoryOffset
            // The refresh icon is built once and cached.
            var icon: ImageVector? = BackHandlerKt._refresh
            // The cache lives in a shared field, so the path below runs only on the first
            // composition that finds it null; later rows and recompositions reuse the same
            // ImageVector.
            if (icon == null) {
                // Default size and viewport are both 24 by 24, so the path coordinates below lie
                // in that 0 to 24 space.
                val builder = ImageVector.Builder(
                    "Outlined.Refresh", 24.0f, 24.0f, 24.0f, 24.0f,
                    0L, 0, false, 96
                )
                val color = SolidColor(Color.Black)
                val path = `Scale$$ExternalSyntheticOutline0`.m(17.65f, 6.35f)
                path.curveTo(16.2f, 4.9f, 14.21f, 4.0f, 12.0f, 4.0f)
                path.curveToRelative(-4.42f, 0.0f, -7.99f, 3.58f, -7.99f, 8.0f)
                path.reflectiveCurveToRelative(3.57f, 8.0f, 7.99f, 8.0f)
                path.curveToRelative(3.73f, 0.0f, 6.84f, -2.55f, 7.73f, -6.0f)
                path.horizontalLineToRelative(-2.08f)
                path.curveToRelative(-0.82f, 2.33f, -3.04f, 4.0f, -5.65f, 4.0f)
                path.curveToRelative(-3.31f, 0.0f, -6.0f, -2.69f, -6.0f, -6.0f)
                path.reflectiveCurveToRelative(2.69f, -6.0f, 6.0f, -6.0f)
                path.curveToRelative(1.66f, 0.0f, 3.14f, 0.69f, 4.22f, 1.78f)
                path.lineTo(13.0f, 11.0f)
                path.horizontalLineToRelative(7.0f)
                path.verticalLineTo(4.0f)
                path.lineToRelative(-2.35f, 2.35f)
                path.close()
                // The single path is added with the solid black brush before build() produces the
                // vector.
                ImageVector.Builder.`addPath_oIyEayM$default`(builder, path.namesAndValues, color)
                icon = builder.build()
                // The field is assigned only after build() returns, so readers never see a
                // half-built icon.
                BackHandlerKt._refresh = icon
            }
            // The non-short-circuit or makes every changed() call run; each call uses a composer
            // slot, so skipping one would misalign the stored keys on the next pass.
            val invalid = composer.changed(enabled) or
                    composer.changedInstance(book) or
                    composer.changed(onRefresh) or
                    composer.changedInstance(scope) or
                    composer.changed(listState) or
                    composer.changed(streams) or
                    composer.changed(selected)
            // The three rememberedValue reads must keep this order, because each takes the next
            // slot; moving one would hand a cached callback to the wrong variable.
            var refreshAction = composer.rememberedValue()
            if (invalid || refreshAction == Composer.Empty) {
                refreshAction = StreamsRefreshClickAction(
                    enabled = enabled,
                    book = book,
                    onRefresh = onRefresh,
                    scope = scope,
                    refreshFocused = focusState,
                    refreshError = refreshError,
                    landedAfterLoad = landedAfterLoad,
                    listState = listState,
                    streams = streams,
                    requester = requester,
                    selected = selected,
                )
                composer.updateRememberedValue(refreshAction)
            }
            var secondaryAction = composer.rememberedValue()
            // This has no keys, so the callback is created once for this slot and never replaced.
            if (secondaryAction == Composer.Empty) {
                secondaryAction = `ImageLoader$Builder$$ExternalSyntheticLambda2`(4)
                composer.updateRememberedValue(secondaryAction)
            }
            // Only a new book instance rebuilds the focus callback; focusState is captured when
            // the callback is created, and a different holder alone does not replace it.
            val bookChanged = composer.changedInstance(book)
            var focusAction = composer.rememberedValue()
            if (bookChanged || focusAction == Composer.Empty) {
                focusAction = `AppShellKt$$ExternalSyntheticLambda1`(book, 12, focusState)
                composer.updateRememberedValue(focusAction)
            }
            // The refresh action, the once-created callback and the focus callback are passed in
            // that order, followed by centralDirectoryOffset and the cached icon.
            TakeoverCommonKt.SeasonRow_O_vA7pM(
                title, false,
                false, trailing, requester, false,
                true, refreshAction as () -> Unit, secondaryAction as () -> Unit,
                focusAction as () -> Unit, centralDirectoryOffset, icon, composer, 102457776, 2048
            )
        } else {
            composer.skipToGroupEnd()
        }
    }
}
