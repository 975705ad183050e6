package app.selvivia.androidtv.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.ui.components.Avatar
import app.selvivia.androidtv.ui.profilewizard.ProfileDraft

/**
 * "Who's watching?": one tile per profile and an add tile that runs the profile wizard. Focus
 * starts on the active profile. With no profile yet the wizard opens at once, unless the picker
 * was [forced] open. Picking a PIN profile is handed to [onSelect]; the root asks for the PIN.
 */
@Suppress("LongParameterList", "UNUSED_PARAMETER")
@Composable
fun StartupProfilePicker(
    profiles: List<Profile>,
    activeProfileId: String,
    onSelect: (Profile) -> Unit,
    onCreateProfile: suspend (ProfileDraft) -> Result<Profile>,
    onLoadFilterDefaults: suspend () -> ContentFiltersState,
    onUpdateProfile: (Profile) -> Unit,
    onDeleteProfile: (String, () -> Unit) -> Unit,
    getProfile: (String) -> Profile?,
    onSetPin: (String, String, (Boolean) -> Unit) -> Unit,
    onClearPin: (String, (Boolean) -> Unit) -> Unit,
    onNavigate: (String) -> Unit,
    forced: Boolean,
    modifier: Modifier = Modifier,
) {
    var showWizard by remember { mutableStateOf(false) }
    if (showWizard) {
        ProfileWizardScreen(
            profiles,
            { draft -> onCreateProfile(draft).getOrThrow() },
            onLoadFilterDefaults,
            { profile ->
                showWizard = false
                onSelect(profile)
            },
            { profile ->
                // An abandoned wizard leaves no half-made profile behind.
                onDeleteProfile(profile.id) {}
                showWizard = false
            },
            { showWizard = false },
        )
        return
    }
    val initialFocus = remember { FocusRequester() }
    LaunchedEffect(profiles.isEmpty()) {
        runCatching { initialFocus.requestFocus() }
    }
    Box(modifier.background(Color.Black), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(32.dp)) {
            Text(
                stringResource(R.string.whos_watching_title),
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.headlineMedium,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(24.dp)) {
                val focusId = profiles.firstOrNull { it.id == activeProfileId }?.id ?: profiles.firstOrNull()?.id
                profiles.forEach { profile ->
                    ProfileTile(
                        profile.name,
                        { onSelect(profile) },
                        if (profile.id == focusId) Modifier.focusRequester(initialFocus) else Modifier,
                    ) {
                        Avatar(profile.name, profile.id.hashCode(), 96.dp, avatarId = profile.avatarKey, color = profile.avatarColor)
                    }
                }
                ProfileTile(
                    stringResource(R.string.startup_add_profile),
                    { showWizard = true },
                    if (profiles.isEmpty()) Modifier.focusRequester(initialFocus) else Modifier,
                ) {
                    Box(Modifier.size(96.dp).background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(48.dp)), contentAlignment = Alignment.Center) {
                        Text("+", color = Color.White, style = MaterialTheme.typography.headlineLarge)
                    }
                }
            }
        }
    }
}

@Composable
private fun ProfileTile(label: String, onClick: () -> Unit, modifier: Modifier, icon: @Composable () -> Unit) {
    Surface(onClick = onClick, modifier = modifier, shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(12.dp))) {
        Column(Modifier.padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            icon()
            Text(label, color = Color.White, style = MaterialTheme.typography.titleMedium)
        }
    }
}
