/*
 * Models the two states of an addon action, Loading and Done. Each carries the addon name and
 * close mode, so callers can read them without matching on the subtype.
 */
package app.selvivia.androidtv.ui.components

internal sealed interface AddonActionState {
    val addonName: String
    val closeMode: AddonActionCloseMode

    data class Loading(
        override val addonName: String,
        override val closeMode: AddonActionCloseMode,
    ) : AddonActionState

    data class Done(
        override val addonName: String,
        override val closeMode: AddonActionCloseMode,
    ) : AddonActionState
}
