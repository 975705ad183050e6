package app.selvivia.androidtv.ui.screens.details.v2

import app.selvivia.androidtv.ui.screens.details.DetailsViewModel

// Tapping the active reaction clears it; tapping another one selects it instead.
internal class ReactionToggle(val model: DetailsViewModel, val current: Int?, val kind: Int) : () -> Unit {
    override fun invoke() {
        // Any kind other than 0 or 1 acts as 2. For example, current 1 with kind 1 gives null.
        val new = when (kind) {
            0 -> if (current == 0) null else 0
            1 -> if (current == 1) null else 1
            else -> if (current == 2) null else 2
        }
        model.setReaction(new)
    }
}
