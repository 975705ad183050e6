package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.repository.CreateMdblistListResult
import app.selvivia.androidtv.domain.repository.CreateTraktListResult
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.theme.GlassTokens

/** The account lists a new list can be created in besides the profile's own: Trakt, MDBList. */
fun providerListTargets(settings: ProviderSyncSettings): List<NewListTarget> = buildList {
    if (settings.trakt?.personalLists == true) add(NewListTarget.TRAKT)
    if (settings.mdblist?.personalLists == true) add(NewListTarget.MDBLIST)
}

/**
 * Names a new list in [target] and, once it exists, adds the title to it. A provider that
 * refuses (limit reached, error) leaves the title where it was; [onFinished] runs either way.
 */
@Composable
fun CreateListFlow(
    target: NewListTarget,
    id: String,
    type: String,
    name: String,
    poster: String?,
    derivedAge: Int?,
    onFinished: () -> Unit,
) {
    val watchlistActions = LocalWatchlistActions.current
    var listName by remember { mutableStateOf("") }
    var failed by remember { mutableStateOf(false) }
    val fieldFocus = remember { FocusRequester() }
    val addTo: (String) -> Unit = { listId -> watchlistActions.addToWatchlist(id, listId, type, name, poster, derivedAge) }
    val create: () -> Unit = {
        val chosen = listName.trim()
        if (chosen.isNotEmpty()) {
            when (target) {
                NewListTarget.SELVIVIA -> {
                    watchlistActions.createWatchlist(chosen) { addTo(it.id) }
                    onFinished()
                }
                NewListTarget.TRAKT -> watchlistActions.createTraktWatchlist(chosen) { result ->
                    if (result is CreateTraktListResult.Success) {
                        addTo(result.watchlist.id)
                        onFinished()
                    } else {
                        failed = true
                    }
                }
                NewListTarget.MDBLIST -> watchlistActions.createMdblistWatchlist(chosen) { result ->
                    if (result is CreateMdblistListResult.Success) {
                        addTo(result.watchlist.id)
                        onFinished()
                    } else {
                        failed = true
                    }
                }
            }
        }
    }
    GlassCenteredModal(onDismiss = onFinished, initialFocus = fieldFocus) {
        Column(Modifier.width(420.dp).padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(stringResource(R.string.create_list_name_title), color = Color.White, style = MaterialTheme.typography.titleMedium)
            BasicTextField(
                value = listName,
                onValueChange = { listName = it },
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
                cursorBrush = SolidColor(Color.White),
                keyboardActions = androidx.compose.foundation.text.KeyboardActions(onDone = { create() }),
                modifier = Modifier.fillMaxWidth().focusRequester(fieldFocus)
                    .background(Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
                    .padding(12.dp),
            )
            if (failed) {
                Text(stringResource(R.string.create_list_failed), color = GlassTokens.SubtitleText, style = MaterialTheme.typography.bodySmall)
            }
            GlassConfirmButton(label = stringResource(R.string.create_list_create), onClick = create)
        }
    }
}
