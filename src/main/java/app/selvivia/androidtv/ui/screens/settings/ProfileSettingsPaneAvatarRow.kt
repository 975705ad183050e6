package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.Avatar

/**
 * Avatar preview of the profile, seeded by the hash of its id.
 */
internal class ProfileSettingsPaneAvatarRow(
    private val profile: Profile,
) {

    @Composable
    fun Content() {
        // Arguments are name, seed, 28 dp size, null, key and color. The same id always gives the
        // same seed within a run, so the preview stays stable.
        Avatar(
            profile.name,
            profile.id.hashCode(),
            28.dp,
            null,
            profile.avatarKey,
            profile.avatarColor,
        )
    }
}
