/*
 * Holds the drawer's arguments and its changed flags so that the same call can be replayed. On
 * invoke the composer arrives as the first argument, and the second argument is unused.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function2

/** Calls `ReviewsQuickSettingsDrawer` again with the captured arguments when its group restarts. */
class ReviewsQuickSettingsDrawerLambda2(
    val sortOrder: String,
    val hideSpoilers: Boolean,
    val onHideSpoilersChange: Function1<Boolean, Unit>,
    val onSortOrderChange: Function1<String, Unit>,
    val onDismiss: Function0<Unit>,
    val changed: Int,
) : Function2<Any?, Any?, Unit> {

    override fun invoke(p1: Any?, p2: Any?) {
        val composer = p1 as GapComposer
        // The lowest bit is set on the captured flags, and the result is run through
        // updateChangedFlags before it becomes the new call's flags.
        val updateChangedFlags = Stack.updateChangedFlags(changed or 1)
        ReviewsQuickSettingsDrawer(
            sortOrder,
            hideSpoilers,
            onHideSpoilersChange,
            onSortOrderChange,
            onDismiss,
            composer,
            updateChangedFlags
        )
    }
}
