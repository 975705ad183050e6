package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.gestures.BringIntoViewSpec

import app.selvivia.androidtv.ui.components.TvSoftScrollSpec

// Bring-into-view spec that scrolls with the soft TV scroll animation.
internal class ExpandedEdgeBringIntoViewSpecImpl : BringIntoViewSpec {
    /**
     * Only the animation is replaced, and the default scroll distance is kept.
     */
    override val scrollAnimationSpec: SpringSpec<Float> = TvSoftScrollSpec
}
