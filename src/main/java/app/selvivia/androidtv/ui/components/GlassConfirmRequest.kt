package app.selvivia.androidtv.ui.components

/**
 * A confirmation asked through [GlassConfirmController]: the card's texts, the key under which the
 * user may suppress it, and the action run on confirm.
 */
class GlassConfirmRequest(
    val title: String,
    val message: String,
    val confirmLabel: String,
    val suppressKey: String,
    val onConfirm: () -> Unit,
)
