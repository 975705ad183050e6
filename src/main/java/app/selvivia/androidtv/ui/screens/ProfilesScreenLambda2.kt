/*
 * Small no-argument actions that finish a profile dialog by clearing three states and handing a
 * profile value to onProfile. Variants 0 and the default pass the id of the profile held in
 * secondState. Variants 1 and 2 pass the profileKey of the profile held in firstState, if there is
 * one.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.model.Profile

class ProfilesScreenLambda2 private constructor(
    private val classId: Int,
    private val onProfile: (String) -> Any?,
    private val firstState: MutableState<Any?>,
    private val secondState: MutableState<Any?>,
    private val thirdState: MutableState<Any?>
) : () -> Unit {

    /**
     * Both public constructors only reorder firstState and onProfile before forwarding the same
     * values, so either gives the same behaviour for a given classId.
     */
    constructor(
        firstState: MutableState<Any?>,
        onProfile: (String) -> Any?,
        secondState: MutableState<Any?>,
        thirdState: MutableState<Any?>,
        classId: Int
    ) : this(classId, onProfile, firstState, secondState, thirdState)

    constructor(
        onProfile: (String) -> Any?,
        firstState: MutableState<Any?>,
        secondState: MutableState<Any?>,
        thirdState: MutableState<Any?>,
        classId: Int
    ) : this(classId, onProfile, firstState, secondState, thirdState)

    /**
     * Any classId other than 1 or 2 takes the path shared with variant 0.
     */
    override fun invoke() {
        when (classId) {
            0x0 -> {
                firstState.value = false
                // secondState must hold a Profile here. The !! on the next line throws if it is
                // null, and in that case none of the later clears or the callback run.
                val profile = secondState.value as Profile?
                val id = profile!!.id
                secondState.value = null
                thirdState.value = null
                onProfile(id)
            }
            // Unlike variant 0, a null profile is tolerated: the callback is skipped, but all
            // three states are still cleared.
            0x1 -> {
                val profile = firstState.value as Profile?
                if (profile != null) {
                    onProfile(profile.profileKey)
                }
                firstState.value = null
                secondState.value = null
                thirdState.value = null
            }
            0x2 -> {
                val profile = firstState.value as Profile?
                if (profile != null) {
                    onProfile(profile.profileKey)
                }
                firstState.value = null
                secondState.value = null
                thirdState.value = null
            }
            else -> {
                // Same steps as variant 0. onProfile is called last, after the states are cleared,
                // so the callback sees the dialog state already reset.
                firstState.value = false
                val profile = secondState.value as Profile?
                val id = profile!!.id
                secondState.value = null
                thirdState.value = null
                onProfile(id)
            }
        }
    }
}
