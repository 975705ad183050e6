/*
 * Draws a 20 dp filled circle in the profile's avatar color, and emits nothing at all when that
 * color is null.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.domain.model.Profile

/** Small color swatch of the profile's avatar color; draws nothing when no
 *  color is set. */
internal class ProfileSettingsPaneAvatarColorDot(
    private val profile: Profile,
) {

    @Composable
    fun Content() {
        val avatarColor = profile.avatarColor

        // Returning here emits no Box, so a profile without a color takes no space in the layout.
        avatarColor ?: return

        // Color(Long) reads the low 32 bits as a packed ARGB value.
        Box(
            modifier = Modifier
                .size(20.dp)
                .background(Color(avatarColor.toLong()), CircleShape),
        )
    }
}
