/*
 * Draws a dimmed full-screen overlay with a fixed-width card listing watchlists to pick from,
 * optionally headed by a "create new" action. The class is itself a composable lambda, so all of
 * its state comes from constructor values fixed at construction, and an instance can be passed
 * wherever a `@Composable () -> Unit` is expected. One list of focus requesters is shared by the
 * create entry, which takes index 0, and by the list rows. createOffset is passed to the row
 * content and also chooses which requester gets focus when the dialog first appears. Back or
 * Escape pressed on the overlay calls onDismiss.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProviderSyncSettings

/**
 * Content of the watchlist picker dialog: a dimmed full-screen scrim holding the dialog card
 * with the title, an optional "create new" entry and the list of selectable watchlists.
 */
internal class WatchlistPickerDialogContent(
    private val onDismiss: () -> Unit,
    private val dialogBackground: Color,
    private val showCreateNew: Boolean,
    private val onCreateNew: (() -> Unit)?,
    private val focusRequesters: List<androidx.compose.ui.focus.FocusRequester>,
    private val selectableWatchlists: List<Any>,
    private val currentWatchlistId: String?,
    private val providerSyncSettings: ProviderSyncSettings,
    private val createOffset: Int,
    private val onSelectWatchlist: (Any?) -> Unit
) : @Composable () -> Unit {
    /**
     * Each call of the instance runs this body, and it reads only the constructor values, so a new
     * instance is needed to show different data.
     */
    @Composable
    override fun invoke() {
        // Only key-down events for Back or Escape are handled here. Other keys, and the key-up
        // events that follow, return false and continue to other handlers.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f))
                .onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown &&
                        (event.key == Key.Back || event.key == Key.Escape)
                    ) {
                        onDismiss()
                        // Returning true consumes the event, so the same Back press does not also
                        // reach handlers outside the dialog.
                        true
                    } else false
                },
            contentAlignment = Alignment.Center
        ) {
            // Dialog card
            Box(
                modifier = Modifier
                    .width(350.dp)
                    .heightIn(max = 460.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(color = dialogBackground)
            ) {
                // With a spacing of 0.dp, the title, the create entry and the list sit directly
                // against each other, and the padding of each child sets the gaps.
                androidx.compose.foundation.layout.Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(0.dp)
                ) {
                    Text(
                        text = stringResource(R.string.watchlist_picker_title),
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.titleMedium,
                        modifier = Modifier.padding(
                            horizontal = 20.dp,
                            vertical = 12.dp
                        )
                    )

                    // The create entry appears only when showCreateNew is true and onCreateNew is
                    // non-null. If either check fails, the entry is silently left out.
                    if (showCreateNew) {
                        val createNew = onCreateNew
                        if (createNew != null) {
                            // focusRequesters[0] throws if the list is empty, so the caller must
                            // supply at least one requester whenever this entry is shown.
                            WatchlistPickerItem(
                                label = stringResource(R.string.watchlist_picker_create_new),
                                isSelected = false,
                                isAction = true,
                                onClick = createNew,
                                focusRequester = focusRequesters[0]
                            )
                        }
                    }

                    // With no watchlists, both the divider and the list are left out, while the
                    // title and the optional create entry still show.
                    if (selectableWatchlists.isNotEmpty()) {
                        // Divider
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 16.dp, vertical = 8.dp)
                                .background(Color(0xFF404040))
                                .padding(vertical = 0.5.dp)
                        )

                        // The card's height is capped at 460.dp, so a long list scrolls inside
                        // this LazyColumn rather than growing the card.
                        LazyColumn(
                            modifier = Modifier.fillMaxWidth()
                        ) {
                            // The row content gets onDismiss as well as onSelectWatchlist, along
                            // with the same requester list and createOffset. This keeps the rows'
                            // focus targets in step with the index that the initial-focus effect
                            // below uses.
                            items(
                                count = selectableWatchlists.size,
                                key = watchlistItemKey(28, selectableWatchlists),
                                contentType = watchlistContentType(29, selectableWatchlists),
                                itemContent = WatchlistPickerItemsContent(
                                    selectableWatchlists,
                                    currentWatchlistId,
                                    providerSyncSettings,
                                    focusRequesters,
                                    createOffset,
                                    onSelectWatchlist,
                                    onDismiss
                                )
                            )
                        }
                    }
                }
            }

            // Focus the item at createOffset, falling back to the first focusable item
            LaunchedEffect(Unit) {
                (focusRequesters.getOrNull(createOffset) ?: focusRequesters.firstOrNull())
                    ?.requestFocus()
            }
        }
    }
}
