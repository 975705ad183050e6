package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Shown in place of a screen's or hub's rows when it has no catalogs: what is missing, and where
 * the catalogs are configured (a QR code of the configure page, or for a shared surface, whose
 * catalogs they are).
 */
@Composable
fun NoCatalogsPanel(
    target: LayoutSettingsTarget,
    modifier: Modifier = Modifier,
    isHubScreen: Boolean = false,
) {
    val container = (LocalContext.current.applicationContext as SelviViaApplication).container
    val vm: LayoutSettingsViewModel = viewModel {
        LayoutSettingsViewModel(container.backendHttpClient, container.userSettingsRepository, container.catalogRepository)
    }
    val profile by vm.activeProfile.collectAsStateWithLifecycle()
    Column(
        modifier = modifier.widthIn(max = 520.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            stringResource(if (isHubScreen) R.string.no_catalogs_hub_title else R.string.no_catalogs_screen_title),
            color = androidx.compose.ui.graphics.Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleLarge,
        )
        val profileKey = profile?.profileKey
        if (target.isShared) {
            Text(sharedSurfaceNotice(target), color = GlassTokens.SubtitleText, textAlign = TextAlign.Center)
        } else {
            Text(stringResource(R.string.layout_settings_catalogs_blurb), color = GlassTokens.SubtitleText, textAlign = TextAlign.Center)
            if (!profileKey.isNullOrEmpty()) QrCode(catalogsConfigUrl(profileKey, target), 140.dp)
        }
    }
}
