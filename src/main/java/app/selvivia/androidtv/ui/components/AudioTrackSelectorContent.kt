/*
 * A two-argument composable lambda that calls MathUtils.AudioTrackSelector again with its captured
 * arguments and the Composer it is given. It does the work of a restart block for that call. Every
 * classId value leads to the same call, and the Int argument p2 is not used.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.core.math.MathUtils
import kotlin.jvm.internal.Lambda

class AudioTrackSelectorContent(private val visible: Boolean, private val tracks: List<Any?>, private val onTrackSelected: (Any?) -> Unit, private val onDismiss: () -> Unit, private val modifier: Modifier, private val profileKey: String, private val changedFlags: Int, private val classId: Int) : Lambda<Unit>(2), (Composer, Int) -> Unit {
    override fun invoke(p1: Composer, p2: Int) {
        when (classId) {
            0 -> {
                // Setting bit 1 before updateChangedFlags turns changedFlags 6 into 7, and a value
                // whose lowest bit is already set stays the same. If p1 is not a ComposerImpl, the
                // cast throws ClassCastException.
                MathUtils.AudioTrackSelector(
                    visible,
                    tracks,
                    onTrackSelected,
                    onDismiss,
                    modifier,
                    profileKey,
                    p1 as ComposerImpl,
                    AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
                )
            }

            else -> {
                MathUtils.AudioTrackSelector(
                    visible,
                    tracks,
                    onTrackSelected,
                    onDismiss,
                    modifier,
                    profileKey,
                    p1 as ComposerImpl,
                    AnchoredGroupPath.updateChangedFlags(changedFlags or 1)
                )
            }
        }
    }
}
