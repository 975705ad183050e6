/*
 * Replays one of three text composables with stored arguments. HubCardTextFallback is chosen via
 * the maxLines constructor, and either chip via the classId one.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import app.selvivia.androidtv.ui.screens.details.v2.ChipText
import app.selvivia.androidtv.ui.screens.details.v2.GhostChipText

/**
 * Merged restart lambda: classId 0 is HubCardTextFallback, 1 is GhostChipText, 2 is ChipText.
 */
class HubCardLambda4 private constructor(
    private val text: String,
    private val highlighted: Boolean,
    private val maxLines: Int,
    private val classId: Int,
) {
    constructor(maxLines: Int, text: String, highlighted: Boolean) : this(text, highlighted, maxLines, 0)

    /**
     * maxLines is fixed at 0 here and is read only by the classId 0 branch; a classId other than 0
     * or 1 renders ChipText.
     */
    constructor(text: String, highlighted: Boolean, classId: Int) : this(text, highlighted, 0, classId)

    @Composable
    operator fun invoke() {
        when (classId) {
            0 -> {
                HubCardTextFallback(text, highlighted, maxLines)
            }
            1 -> {
                GhostChipText(text, highlighted)
            }
            else -> {
                ChipText(text, highlighted)
            }
        }
    }
}
