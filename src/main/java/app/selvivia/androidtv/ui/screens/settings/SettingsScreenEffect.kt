/*
 * Holds the suspend bodies of the settings screen's effects. The profile effect waits until the
 * observed state is non-null, then waits two frames, then increments the detail focus counter. The
 * focus effect passes its arguments unchanged to castTakeoverContentFocusScope.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import app.selvivia.androidtv.ui.takeover.castTakeoverContentFocusScope
import kotlinx.coroutines.flow.first

// Waits for an active profile, then two frames, then bumps the detail focus trigger.
internal suspend fun settingsScreenProfileEffect(
    activeProfile: MutableState<*>,
    focusDetailTrigger: MutableIntState,
) {
    // first returns as soon as the current or a later value is non-null, so a profile that is
    // already set does not wait.
    snapshotFlow { activeProfile.value }
        .first { profile -> profile != null }
    repeat(2) { withFrameNanos { } }
    // Each run adds one, so the new value always differs from the old one and readers keyed on it
    // see a change.
    focusDetailTrigger.intValue += 1
}

internal suspend fun settingsScreenFocusEffect(
    initialFocusResetKey: Int,
    categoryListState: LazyListState,
    sessionCategoryOrder: List<SettingsCategory>,
    detailFocusProbeInitial: Int,
) {
    castTakeoverContentFocusScope(
        initialFocusResetKey,
        categoryListState,
        sessionCategoryOrder,
        detailFocusProbeInitial,
    )
}
