/*
 * Wraps one ParcelableSnapshotMutableIntState in a zero-argument callback. Kinds 0 to 3 return the
 * current int, kind 4 writes 1, and the remaining kinds pass the state with a fixed int to
 * DecodeUtils or BundleKt helpers and return Unit.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.ParcelableSnapshotMutableIntState
import androidx.core.os.BundleKt
import coil.decode.DecodeUtils

/** Reads or updates an int state; [kind] selects the action. */
class PosterRowIntStateLambda(
    private val state: ParcelableSnapshotMutableIntState,
    private val kind: Int,
) : Function0<Any> {
    /**
     * The return type is Any, so one class can act as a getter returning a boxed Int or as an
     * action returning Unit. Callers must cast according to the kind they chose.
     */
    override fun invoke(): Any =
        when (kind) {
            0 -> state.intValue
            1 -> state.intValue
            2 -> state.intValue
            3 -> state.intValue
            // This is a direct write to snapshot state, so composables that read intValue are
            // invalidated by it.
            4 -> {
                state.intValue = 1
                Unit
            }
            5 -> {
                DecodeUtils.`DiscoverScreen$lambda$16`(state, 0)
                Unit
            }
            6 -> {
                DecodeUtils.`DiscoverScreen$lambda$16`(state, 4)
                Unit
            }
            7 -> {
                DecodeUtils.`DiscoverScreen$lambda$16`(state, 1)
                Unit
            }
            8 -> {
                DecodeUtils.`DiscoverScreen$lambda$16`(state, 2)
                Unit
            }
            9 -> {
                BundleKt.`PersonScreen$lambda$7`(state, 0)
                Unit
            }
            10 -> {
                BundleKt.`PersonScreen$lambda$7`(state, 2)
                Unit
            }
            else -> {
                // Any kind above 10, or a negative kind, behaves exactly like kind 9, calling
                // PersonScreen$lambda$7 with 0.
                BundleKt.`PersonScreen$lambda$7`(state, 0)
                Unit
            }
        }
}
