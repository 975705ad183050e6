/*
 * Calls AddProfileAvatar for classId 0 and ProfileArtwork1 for any other value, passing the stored
 * click handler and modifier together with the composer it is given.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

/**
 * changed is taken only as a constructor parameter and is not kept; the flags passed on are
 * computed at each invoke.
 */
class ProfilesScreenLambda21(
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    changed: Int,
    private val classId: Int
) : (GapComposer, Int) -> Unit {
    override fun invoke(composer: GapComposer, changed: Int) {
        when (classId) {
            0x0 -> {
                val updateChangedFlags = Stack.updateChangedFlags(7)
                AddProfileAvatar(
                    onClick,
                    modifier,
                    composer,
                    updateChangedFlags
                )
            }
            else -> {
                val updateChangedFlags = Stack.updateChangedFlags(7)
                ProfileArtwork1(
                    onClick,
                    modifier,
                    composer,
                    updateChangedFlags
                )
            }
        }
    }
}
