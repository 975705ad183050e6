/*
 * Holds a row of chip names, their requesters and one click callback taking a string.
 */
package app.selvivia.androidtv.ui.screens.details.v2

class ChipRow(
    label: String,
    val names: List<String>,
    /** Per-chip requester names. */
    val requesters: List<String>,
    val onClick: (String) -> Unit,
)
