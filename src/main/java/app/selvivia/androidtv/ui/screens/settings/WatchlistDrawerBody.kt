/*
 * Renders the rows of a watchlist drawer for one of two levels chosen by the caller. At the
 * Actions level, a non-null menu title replaces the usual Rename, Sort and Delete rows with the
 * title text and a single Sort row. At the Sort level, each option becomes a selectable row.
 * Clicks go back only through the callbacks, and the caller supplies the level, the selection and
 * the focus index, so the body holds no state of its own. primaryActionRequester is attached to
 * the first action row of the Actions level in both branches.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Sort
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.ui.components.GlassActionRow
import app.selvivia.androidtv.ui.components.GlassSelectRow
import app.selvivia.androidtv.ui.components.ProviderAwareTitle
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Drawer body for one watchlist. Actions shows action rows. Sort lists the entries of sortOptions as
 * selectable rows.
 */
@Composable
internal fun WatchlistDrawerBody(
    level: WatchlistDrawerLevel,
    menuTitleRes: Int?,
    primaryActionRequester: FocusRequester,
    connectedProvider: ListProvider?,
    onRename: () -> Unit,
    onDelete: () -> Unit,
    sortOptions: List<Pair<String, Int>>,
    onShowSort: () -> Unit,
    selectedSort: String,
    onSelectSort: (String) -> Unit,
    sortFocusIndex: Int,
    sortFocusRequester: FocusRequester,
) {
    when (level) {
        WatchlistDrawerLevel.Actions -> {
            // With a title, only Sort is offered, and primaryActionRequester goes on it because it
            // is the only action row.
            val titleRes = menuTitleRes
            if (titleRes != null) {
                Text(
                    stringResource(titleRes),
                    style = MaterialTheme.typography.bodyMedium,
                    color = GlassTokens.BodyText,
                    modifier = Modifier.padding(horizontal = GlassTokens.RowHorizontalPadding),
                )
                Spacer(Modifier.height(10.dp))
                GlassActionRow(
                    label = stringResource(R.string.action_sort),
                    onClick = onShowSort,
                    focusRequester = primaryActionRequester,
                    icon = Icons.AutoMirrored.Filled.Sort,
                )
            } else {
                // Without a title, a provider notice appears above the actions only when a list
                // provider is connected.
                val provider = connectedProvider
                if (provider != null) {
                    // This when is used as a value and has no else branch, so every ListProvider
                    // entry needs its own notice string here.
                    val noticeRes = when (provider) {
                        ListProvider.TRAKT -> R.string.watchlist_trakt_notice
                        ListProvider.SIMKL -> R.string.watchlist_simkl_notice
                        ListProvider.MDBLIST -> R.string.watchlist_mdblist_notice
                    }
                    ProviderAwareTitle(
                        text = stringResource(noticeRes),
                        style = MaterialTheme.typography.bodyMedium,
                        color = GlassTokens.BodyText,
                        providers = setOf(provider),
                        modifier = Modifier.padding(horizontal = GlassTokens.RowHorizontalPadding),
                    )
                    Spacer(Modifier.height(10.dp))
                }
                // Rename is the first action row in this branch, so it carries
                // primaryActionRequester instead of Sort.
                GlassActionRow(
                    label = stringResource(R.string.action_rename),
                    onClick = onRename,
                    focusRequester = primaryActionRequester,
                    icon = Icons.Outlined.Edit,
                )
                GlassActionRow(
                    label = stringResource(R.string.action_sort),
                    onClick = onShowSort,
                    icon = Icons.AutoMirrored.Filled.Sort,
                )
                GlassActionRow(
                    label = stringResource(R.string.action_delete),
                    onClick = onDelete,
                    icon = Icons.Default.Delete,
                )
            }
        }
        WatchlistDrawerLevel.Sort -> {
            // Each pair is a sort value and its label resource. A row is marked selected when its
            // value equals selectedSort, and only the row at sortFocusIndex gets
            // sortFocusRequester. For example, with four options and sortFocusIndex 2, the third
            // row takes the requester; an index outside 0..3 leaves every row without it.
            sortOptions.forEachIndexed { index, (value, labelRes) ->
                GlassSelectRow(
                    label = stringResource(labelRes),
                    selected = value == selectedSort,
                    onClick = { onSelectSort(value) },
                    focusRequester = if (index == sortFocusIndex) sortFocusRequester else null,
                )
            }
        }
    }
}
