/*
 * Shows the reviews' quick settings as a drawer whose content switches between three levels held
 * in local state. One focus requester per level serves both as the drawer's initial focus and as
 * the target of an effect that asks for focus again on every level change. Neither setting is
 * stored here. Picks go out through the callbacks, and the rows show new values only once the
 * caller passes back an updated sortOrder or hideSpoilers.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Sort
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.REVIEW_SORT_ORDERS
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassDrawer
import app.selvivia.androidtv.ui.components.GlassSelectRow
import app.selvivia.androidtv.ui.components.GlassToggleRow
import app.selvivia.androidtv.ui.screens.details.v2.LevelNote
import app.selvivia.androidtv.ui.screens.details.v2.ReviewsSettingsLevel

/**
 * The reviews' quick settings: a root level with the sort and spoiler rows, the sort orders (the
 * current one takes focus, an unknown one leaves it on the first row) and the spoiler toggle. The
 * drawer holds neither value itself; a sort pick goes back to the root level.
 */
@Composable
fun ReviewsQuickSettingsDrawer(
    sortOrder: String,
    hideSpoilers: Boolean,
    onHideSpoilersChange: (Boolean) -> Unit,
    onSortOrderChange: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    // Remembered, not saved, so each time the drawer enters composition it opens on the root
    // level.
    val level = remember { mutableStateOf(ReviewsSettingsLevel.Root) }
    // There is one requester per root row. Only the first one is ever the focus target when
    // entering or returning to the root.
    val rowRequesters = remember { List(2) { FocusRequester() } }
    val selectedSortRequester = remember { FocusRequester() }
    val toggleRequester = remember { FocusRequester() }
    // This is non-null only off the root level, and it goes back to the root rather than
    // dismissing.
    val back: (() -> Unit)? = if (level.value != ReviewsSettingsLevel.Root) ({ level.value = ReviewsSettingsLevel.Root }) else null
    GlassDrawer(
        onDismiss = onDismiss,
        title = stringResource(R.string.details_quick_settings),
        onBack = back,
        initialFocusRequester = when (level.value) {
            ReviewsSettingsLevel.Root -> rowRequesters[0]
            ReviewsSettingsLevel.Sort -> selectedSortRequester
            ReviewsSettingsLevel.Spoilers -> toggleRequester
        },
    ) {
        when (level.value) {
            ReviewsSettingsLevel.Root -> {
                GlassActionRow(
                    stringResource(R.string.reviews_settings_sort), { level.value = ReviewsSettingsLevel.Sort },
                    focusRequester = rowRequesters[0], icon = Icons.Filled.Sort, trailingArrow = true,
                )
                GlassActionRow(
                    stringResource(R.string.reviews_settings_hide_spoilers), { level.value = ReviewsSettingsLevel.Spoilers },
                    focusRequester = rowRequesters[1], icon = Icons.Filled.VisibilityOff, trailingArrow = true,
                )
            }
            ReviewsSettingsLevel.Sort -> {
                // The selected mark and the focused row both come from sortOrder, so they move
                // only after the caller updates it.
                val focusIndex = REVIEW_SORT_ORDERS.indexOf(sortOrder).coerceAtLeast(0)
                REVIEW_SORT_ORDERS.forEachIndexed { index, order ->
                    // Any order not listed here gets the likes label.
                    val labelRes = when (order) {
                        "lowest" -> R.string.reviews_sort_lowest
                        "newest" -> R.string.reviews_sort_newest
                        "oldest" -> R.string.reviews_sort_oldest
                        "highest" -> R.string.reviews_sort_highest
                        else -> R.string.reviews_sort_likes
                    }
                    GlassSelectRow(
                        stringResource(labelRes), order == sortOrder,
                        {
                            // The change is reported before the level goes back to the root, which
                            // restarts the effect below and puts focus on the sort row.
                            onSortOrderChange(order)
                            level.value = ReviewsSettingsLevel.Root
                        },
                        focusRequester = if (index == focusIndex) selectedSortRequester else null,
                    )
                }
            }
            ReviewsSettingsLevel.Spoilers -> {
                // Flipping the toggle keeps the drawer on this level; only back leaves it.
                GlassToggleRow(
                    stringResource(R.string.reviews_settings_hide_spoilers), hideSpoilers, onHideSpoilersChange,
                    focusRequester = toggleRequester,
                )
                LevelNote(stringResource(R.string.reviews_settings_hide_spoilers_desc))
            }
        }
    }
    // Keyed on the level, so it runs after the new level's rows are composed. runCatching absorbs
    // any failure from requestFocus, such as a requester that is not yet attached.
    LaunchedEffect(level.value) {
        runCatching {
            when (level.value) {
                ReviewsSettingsLevel.Root -> rowRequesters[0]
                ReviewsSettingsLevel.Sort -> selectedSortRequester
                ReviewsSettingsLevel.Spoilers -> toggleRequester
            }.requestFocus()
        }
    }
}
