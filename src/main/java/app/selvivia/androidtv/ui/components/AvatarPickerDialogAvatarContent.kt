/*
 * Draws an avatar picker tile as a fixed-size box with a 3.dp circular border in the given colour,
 * and draws an Avatar inside it at the same size and circle shape. The two composables share this
 * frame and differ only in what they pass to Avatar: one passes the avatar key, the other passes
 * the initial text with the literal key "initial".
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
internal fun AvatarPickerDialogAvatarContent(
    avatarKey: String,
    borderColor: Color,
    avatarColor: Long,
    size: Dp,
) {
    Box(
        modifier = Modifier
            .size(size)
            .border(3.dp, borderColor, CircleShape),
        contentAlignment = Alignment.TopStart,
    ) {
        Avatar("", 0, size, CircleShape, avatarKey, avatarColor)
    }
}

@Composable
internal fun AvatarPickerDialogInitialContent(
    initial: String,
    borderColor: Color,
    avatarColor: Long,
    size: Dp,
) {
    Box(
        modifier = Modifier
            .size(size)
            .border(3.dp, borderColor, CircleShape),
        contentAlignment = Alignment.TopStart,
    ) {
        Avatar(initial, 0, size, CircleShape, "initial", avatarColor)
    }
}
