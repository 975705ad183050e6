package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlinx.coroutines.delay

/** How long focus must rest on an item before the hero shows it. */
const val HERO_RATE_GATE_MS = 180L

/**
 * The hero's preview, gated by rate: while focus keeps moving, the hero stays on the last item
 * focus rested on, and follows [preview] once it has held for [gateMillis]. The first preview and
 * a cleared one (null) apply at once.
 */
@Composable
fun rememberRateGatedHero(preview: MetaPreview?, gateMillis: Long = HERO_RATE_GATE_MS): MetaPreview? {
    var shown by remember { mutableStateOf(preview) }
    LaunchedEffect(preview) {
        if (preview != null && shown != null && preview.id != shown?.id) delay(gateMillis)
        shown = preview
    }
    return shown
}
