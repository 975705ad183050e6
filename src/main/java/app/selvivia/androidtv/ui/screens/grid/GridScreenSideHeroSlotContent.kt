/*
 * Returns a composable lambda that draws the side hero from the flow: variant 0 uses this
 * package's SideHeroSlot, and any other value uses the search screen's.
 */
package app.selvivia.androidtv.ui.screens.grid

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.ui.screens.search.SideHeroSlot as SearchSideHeroSlot
import app.selvivia.androidtv.domain.stremio.MetaPreview
import kotlinx.coroutines.flow.StateFlow

internal fun GridScreenSideHeroSlotContent(variant: Int, flow: StateFlow<MetaPreview?>, modifier: Modifier): @Composable () -> Unit =
    when (variant) {
        0 -> { { SideHeroSlot(flow, modifier) } }
        else -> { { SearchSideHeroSlot(flow, modifier) } }
    }
