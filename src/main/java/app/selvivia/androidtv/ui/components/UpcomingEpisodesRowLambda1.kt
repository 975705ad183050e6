/*
 * Stores every UpcomingEpisodesRow argument in an object so the row can be invoked later as a
 * function of (Composer, Int). Each call replays the same captured values.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import app.selvivia.androidtv.domain.model.ProviderSyncSettings

/**
 * The values are immutable private fields, so an instance always renders the row with the same
 * inputs.
 */
internal class UpcomingEpisodesRowLambda1(
    private val episodes: List<*>,
    private val content: (Any?, Any?) -> Unit,
    private val onItemClick: (Any?) -> Unit,
    private val modifier: Modifier,
    private val title: String,
    private val isEnabled: Boolean,
    private val focusRequester: FocusRequester,
    private val initialIndex: Int,
    private val onFocusChange: (Any?) -> Unit,
    private val onRetry: () -> Unit,
    private val isActive: Boolean,
    private val syncSettings: ProviderSyncSettings,
    private val quickSettings: RowQuickSettings,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) {
        // Forwards all thirteen stored values by position, so their order must match
        // UpcomingEpisodesRow's parameter order.
        UpcomingEpisodesRow(
                episodes,
                content,
                onItemClick,
                modifier,
                title,
                isEnabled,
                focusRequester,
                initialIndex,
                onFocusChange,
                onRetry,
                isActive,
                syncSettings,
                quickSettings,
            )
    }
}
