/*
 * Restart lambda for HubItemSurface. It keeps every argument of the last call, and when Compose
 * invokes it with a composer it calls HubItemSurface again with those same values and the saved
 * flags.
 */
package app.selvivia.androidtv.ui

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget

/** Recomposition entry point that re-invokes [SelviViaAppKt.HubItemSurface] with its captured arguments. */
class HubItemSurfaceLambda(
    val title: String?,
    val subtitle: String?,
    val imageUrl: String?,
    val badge: String?,
    val items: List<*>?,
    val onSelect: Function1<*, *>?,
    val profile: Profile?,
    val target: LayoutSettingsTarget?,
    val isFocused: Boolean,
    val tag: String?,
    val focusViewModel: FocusStateViewModel?,
    val content: Function3<*, *, *, *>?,
    val onFocused: Function1<*, *>?,
    val changed: Int
) : Function2<Any?, Any?, Any?> {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val composer = p1 as GapComposer
        // Setting the lowest bit of the saved flags tells Compose to run HubItemSurface again
        // instead of skipping it, so the surface is redrawn with the kept arguments.
        val updateChangedFlags = Stack.updateChangedFlags(changed or 1)
        SelviViaAppKt.HubItemSurface(
            title, subtitle, imageUrl, badge, items, onSelect, profile, target, isFocused, tag,
            focusViewModel, content, onFocused, composer, updateChangedFlags
        )
        return Unit
    }
}
