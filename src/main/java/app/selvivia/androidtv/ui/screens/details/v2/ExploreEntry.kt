package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * A nav item in the Explore row. Carries its own click lambda and an
 * optional onFocused callback fired when the item's row gains focus.
 */
class ExploreEntry(
    val label: String,
    val icon: ImageVector?,
    val focusRequester: FocusRequester?,
    val onFocused: (() -> Unit)?,
    val onClick: () -> Unit,
)
