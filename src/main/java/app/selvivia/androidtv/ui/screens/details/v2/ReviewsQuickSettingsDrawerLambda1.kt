/*
 * Builds the drawer content for one of three settings levels, chosen by the ordinal of the
 * captured level: a menu of two action rows, a list of sort orders, or a spoilers toggle with a
 * note. Focus requesters come from outside, so the caller decides which row takes focus. On the
 * menu that is the first two list entries, on the sort list the current order's row, and on the
 * last level the toggle. Click handlers live in the composer's remembered slots. The menu handlers
 * are made once, while each sort row's handler is rebuilt when its callbacks or order change.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.core.viewtree.ViewTree
import androidx.tracing.Trace
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.REVIEW_SORT_ORDERS
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassSelectRow
import app.selvivia.androidtv.ui.components.GlassToggleRow
import app.selvivia.androidtv.ui.screens.settings.PlaybackSettingsPaneLambda28
import coil.util._Collections
import com.caverock.androidsvg.`SVG$Unit$EnumUnboxingLocalUtility`
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.math.MathKt

/** Renders the inner content for the currently active level. */
class ReviewsQuickSettingsDrawerLambda1(
    val level: ReviewsSettingsLevel,
    val rowRequesters: List<FocusRequester>,
    val sortOrder: String,
    val hideSpoilers: Boolean,
    val onHideSpoilersChange: Function1<Boolean, Unit>,
    val toggleRequester: FocusRequester,
    val indexState: ParcelableSnapshotMutableIntState,
    val mutableState: MutableState<*>,
    val onSortOrderChange: Function1<String, Unit>,
    val afterSortChange: Function0<Unit>,
    val selectedSortRequester: FocusRequester,
) : Function3<Any?, Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        val composer = p2 as GapComposer
        val changed = p3 as Int
        if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
            val policy = Composer.Empty
            // Any ordinal other than 0, 1 or 2 reaches the else branch, which throws.
            when (level.ordinal) {
                0 -> {
                    composer.startReplaceGroup(-2105297017)
                    val sortLabel = Trace.stringResource(R.string.reviews_settings_sort, composer)
                    val sort: ImageVector = MathKt.getSort()
                    // rowRequesters needs at least two entries, because the menu reads index 0 and
                    // index 1.
                    val sortRowRequester = rowRequesters[0]
                    // The handler is built only while the slot still holds the empty marker. It is
                    // made on the first composition and reused afterward, keeping the indexState
                    // and mutableState it captured then.
                    var openSort: Any? = composer.rememberedValue()
                    if (openSort === policy) {
                        openSort = PlaybackSettingsPaneLambda28(indexState, mutableState, 5)
                        composer.updateRememberedValue(openSort)
                    }
                    GlassActionRow(
                        sortLabel, openSort as () -> Unit, null, sortRowRequester, null, false, false, sort, true,
                        composer, 100663344, 116
                    )
                    val spoilersLabel = Trace.stringResource(R.string.reviews_settings_hide_spoilers, composer)
                    val visibilityOff: ImageVector = ViewTree.getVisibilityOff()
                    val spoilersRowRequester = rowRequesters[1]
                    var openSpoilers: Any? = composer.rememberedValue()
                    if (openSpoilers === policy) {
                        // This follows the same remember pattern as the sort row, built with 6
                        // where the sort row used 5.
                        openSpoilers = PlaybackSettingsPaneLambda28(indexState, mutableState, 6)
                        composer.updateRememberedValue(openSpoilers)
                    }
                    GlassActionRow(
                        spoilersLabel, openSpoilers as () -> Unit, null, spoilersRowRequester, null, false, false,
                        visibilityOff, true, composer, 100663344, 116
                    )
                    composer.end(false)
                }

                1 -> {
                    composer.startReplaceGroup(-2104477253)
                    // The row of the current order takes focus; unknown orders fall back to the first row.
                    var focusIndex = REVIEW_SORT_ORDERS.indexOf(sortOrder)
                    if (focusIndex < 0) focusIndex = 0
                    val iterator = REVIEW_SORT_ORDERS.iterator()
                    var index = 0
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // This guards the running index against wrapping past Int.MAX_VALUE into a
                        // negative value.
                        if (index < 0) {
                            _Collections.throwIndexOverflow()
                        }
                        val order = next as String
                        // Order strings not matched here, including any unknown value in the list,
                        // show the likes label.
                        val labelRes = when (order) {
                            "lowest" -> R.string.reviews_sort_lowest
                            "newest" -> R.string.reviews_sort_newest
                            "oldest" -> R.string.reviews_sort_oldest
                            "highest" -> R.string.reviews_sort_highest
                            else -> R.string.reviews_sort_likes
                        }
                        val label = Trace.stringResource(labelRes, composer)
                        // Selection is exact string equality. When sortOrder is unknown, no row
                        // shows as selected while the first row still receives focus.
                        val selected = order == sortOrder
                        // The handler is rebuilt when either callback or this row's order changed,
                        // or when its slot is still empty. Each row uses its own slot, taken in
                        // iteration order.
                        val changedAny = composer.changed(onSortOrderChange) or composer.changed(order) or
                            composer.changed(afterSortChange)
                        var onClick: Any? = composer.rememberedValue()
                        if (changedAny || onClick === policy) {
                            // Choosing an order calls the order callback first and the follow-up
                            // callback after it.
                            onClick = {
                                onSortOrderChange.invoke(order); afterSortChange.invoke()
                            }
                            composer.updateRememberedValue(onClick)
                        }
                        // Only the row at focusIndex gets selectedSortRequester. With sortOrder at
                        // position 2, for example, the third row carries it and every other row
                        // passes null.
                        GlassSelectRow(
                            label, selected, onClick as () -> Unit,
                            null, if (index == focusIndex) selectedSortRequester else null, null, composer, 0, 40
                        )
                        index++
                    }
                    composer.end(false)
                }

                2 -> {
                    composer.startReplaceGroup(-2103535039)
                    // The toggle shows the captured hideSpoilers, reports changes straight to
                    // onHideSpoilersChange and is focused through toggleRequester.
                    GlassToggleRow(
                        Trace.stringResource(R.string.reviews_settings_hide_spoilers, composer),
                        hideSpoilers, onHideSpoilersChange, null, toggleRequester, null, composer, 24576, 40
                    )
                    // A note holding the description string follows under the toggle.
                    LevelNote(
                        Trace.stringResource(R.string.reviews_settings_hide_spoilers_desc, composer),
                        composer, 0
                    )
                    composer.end(false)
                }

                else -> throw `SVG$Unit$EnumUnboxingLocalUtility`.m(-2146123322, composer, false)
            }
        } else {
            // When nothing needs running, the whole group is skipped and the rows drawn earlier
            // stay.
            composer.skipToGroupEnd()
        }
    }
}
