package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.selvivia.androidtv.domain.stremio.MetaPreview

/** Re-invokes [NoCatalogsPanel] with the same arguments when its scope recomposes. */
internal fun noCatalogsPanelRestart(
    target: LayoutSettingsTarget,
    modifier: Modifier,
    isHubScreen: Boolean,
): @Composable () -> Unit = {
    NoCatalogsPanel(target, modifier, isHubScreen)
}

/** Re-invokes [ListHeroContentBlock] with the same arguments when its scope recomposes. */
internal fun listHeroContentBlockRestart(
    meta: MetaPreview,
    modifier: Modifier,
    flag: Boolean,
): @Composable () -> Unit = {
    ListHeroContentBlock(meta, modifier, flag)
}
