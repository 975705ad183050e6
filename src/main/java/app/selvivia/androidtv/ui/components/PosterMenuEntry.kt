package app.selvivia.androidtv.ui.components

import androidx.annotation.StringRes

/**
 * One row in the poster context menu list.
 */
data class PosterMenuEntry(
    val kind: PosterMenuKind,
    @StringRes val labelRes: Int,
    /**
     * Format argument for [labelRes], or null when the string takes none.
     */
    val labelArg: String? = null,
    val selected: Boolean = false,
)
