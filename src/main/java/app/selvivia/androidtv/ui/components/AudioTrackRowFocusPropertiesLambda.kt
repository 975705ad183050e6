/*
 * Restricts D-pad focus movement out of an audio track row by setting chosen directions of a
 * FocusProperties to Cancel. The row's position in the list and classId decide which directions
 * are closed. Directions this block does not assign are left as they were. The class is a
 * one-argument lambda, so it can be passed wherever a (FocusProperties) -> Unit block is expected.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import kotlin.jvm.internal.Lambda

/**
 * classId picks the direction rule, and isFirst and isLast give the row's place in the list; a
 * single-row list passes true for both, so both ends are closed at once.
 */
class AudioTrackRowFocusPropertiesLambda(private val classId: Int, private val isFirst: Boolean, private val isLast: Boolean) : Lambda<Unit>(1), (FocusProperties) -> Unit {
    override fun invoke(focusProperties: FocusProperties) {
        // Cases 0 through 8 treat the list as vertical: up is cancelled only on the first row and
        // down only on the last, so focus cannot run off either end while moving inside the list
        // stays free.
        when (classId) {
            // Cases 0, 3 and 4 also close start and end on every row, so focus cannot leave
            // sideways at all.
            0 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
                focusProperties.start = FocusRequester.Companion.Cancel
                focusProperties.end = FocusRequester.Companion.Cancel
            }

            // Cases 1 and 2 leave start and end open, so sideways moves out of the row are still
            // allowed.
            1 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
            }

            2 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
            }

            3 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
                focusProperties.start = FocusRequester.Companion.Cancel
                focusProperties.end = FocusRequester.Companion.Cancel
            }

            4 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
                focusProperties.start = FocusRequester.Companion.Cancel
                focusProperties.end = FocusRequester.Companion.Cancel
            }

            // Cases 5, 6 and 8 close only start; case 7 closes only end.
            5 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
                focusProperties.start = FocusRequester.Companion.Cancel
            }

            6 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
                focusProperties.start = FocusRequester.Companion.Cancel
            }

            7 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
                focusProperties.end = FocusRequester.Companion.Cancel
            }

            8 -> {
                if (isFirst) {
                    focusProperties.up = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.down = FocusRequester.Companion.Cancel
                }
                focusProperties.start = FocusRequester.Companion.Cancel
            }

            else -> {
                // Any other classId treats the list as horizontal: up and down are closed on every
                // row, start only on the first and end only on the last. For example, a middle row
                // gets only up and down cancelled.
                focusProperties.up = FocusRequester.Companion.Cancel
                focusProperties.down = FocusRequester.Companion.Cancel
                if (isFirst) {
                    focusProperties.start = FocusRequester.Companion.Cancel
                }
                if (isLast) {
                    focusProperties.end = FocusRequester.Companion.Cancel
                }
            }
        }
    }
}
