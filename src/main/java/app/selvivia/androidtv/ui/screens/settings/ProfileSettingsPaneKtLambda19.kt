/*
 * Wraps a string key, the two captured states and the counter into a ProfileSettingsPaneKtLambda39
 * and gives that object to onCreate.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ParcelableSnapshotMutableIntState

class ProfileSettingsPaneKtLambda19(
    private val onCreate: (Any) -> Unit,
    private val state1: MutableState<*>,
    private val state2: MutableState<*>,
    private val counter: ParcelableSnapshotMutableIntState,
    private val classId: Int,
) : Function1<kotlin.String, Unit> {
    override fun invoke(key: kotlin.String) {
        // classId 0 builds the variant with id 0, and every other classId builds it with id 1.
        when (classId) {
            0 -> onCreate(ProfileSettingsPaneKtLambda39(key, state1, state2, counter, 0))
            else -> onCreate(ProfileSettingsPaneKtLambda39(key, state1, state2, counter, 1))
        }
    }
}
