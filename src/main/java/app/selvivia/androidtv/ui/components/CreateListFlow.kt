/*
 * Collects a list name in a glass modal and, on the confirm button or the keyboard's Done key,
 * creates a list on the chosen target and adds the one title to it. The profile and MDBList
 * targets go through LocalWatchlistActions callbacks, and a successful create ends in addTo. The
 * Trakt target instead builds a BulkAddToWatchlistFlow10 handler around remembered state holders
 * and calls it with the name. Failures stay inside the modal as a line of text under the field.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.Watchlist
import app.selvivia.androidtv.domain.repository.CreateMdblistListResult
import app.selvivia.androidtv.ui.BulkAddItem
import app.selvivia.androidtv.ui.LocalWatchlistActions
import app.selvivia.androidtv.ui.theme.GlassTokens

/**
 * Names a new list on [target] (this profile, Trakt or MDBList), creates it and adds the title to
 * it. A provider's refusal (list limit, error) is shown in the card; [onFinished] closes the flow.
 */
@Composable
fun CreateListFlow(
    target: NewListTarget,
    imdbId: String,
    type: String?,
    name: String?,
    poster: String?,
    derivedAge: Int?,
    onFinished: () -> Unit,
) {
    val actions = LocalWatchlistActions.current
    // The name and the error are remembered, so they survive recomposition but are lost once the
    // flow leaves composition.
    var listName by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    val fieldFocus = remember { FocusRequester() }
    // The text is read here because stringResource is composable, while the MDBList result
    // callback that needs it is not.
    val limitText = stringResource(R.string.create_list_limit_reached)
    // State of the Trakt create-and-add flow (BulkAddToWatchlistFlow10). A limit result closes the
    // create state but keeps the card open, so the notice shows while createTraktList is false.
    val isCreating = remember { mutableStateOf(false) }
    // This starts true, so no limit notice shows until the Trakt flow sets it false. The notice
    // line under the field shows an MDBList error first, else the limit text whenever this is
    // false.
    val createTraktList = remember { mutableStateOf(true) }
    val showLimitError = remember { mutableStateOf<Pair<Any?, Any?>>(Pair(null, null)) }
    // Shared by the profile and MDBList paths: adds the title with all its metadata to the new
    // list, then closes the flow.
    val addTo: (Watchlist) -> Unit = { list ->
        actions.addToWatchlist(imdbId, list.id, type, name, poster, derivedAge)
        onFinished()
    }
    val create: () -> Unit = create@{
        // Surrounding spaces are trimmed, so a name of only spaces counts as empty. An empty name
        // does nothing, and the modal stays open with no message.
        val newName = listName.trim()
        if (newName.isEmpty()) return@create
        when (target) {
            NewListTarget.SELVIVIA -> actions.createWatchlist(newName) { addTo(it) }
            // A new handler is built on each create, but it gets the remembered holders, so its
            // changes to createTraktList show in this modal. A missing type or name becomes an
            // empty string in the bulk item. onSaveSuccess does nothing here, and closing is left
            // to onDismiss.
            NewListTarget.TRAKT -> BulkAddToWatchlistFlow10(
                watchlistActions = actions,
                isCreating = isCreating,
                bulkItems = listOf(BulkAddItem(imdbId, type.orEmpty(), name.orEmpty(), poster)),
                onSaveSuccess = {},
                onDismiss = onFinished,
                createTraktList = createTraktList,
                showLimitError = showLimitError,
            )(newName)
            // Only Success adds the title and closes. A limit shows the localized limit text, and
            // Error shows its code as given; both leave the modal open so another name can be
            // tried.
            NewListTarget.MDBLIST -> actions.createMdblistWatchlist(newName) { result ->
                when (result) {
                    is CreateMdblistListResult.Success -> addTo(result.watchlist)
                    is CreateMdblistListResult.LimitExceeded -> error = limitText
                    is CreateMdblistListResult.Error -> error = result.code
                }
            }
        }
    }
    // The modal puts first focus on the name field. Dismissing it calls onFinished without
    // creating anything.
    GlassCenteredModal(onDismiss = onFinished, initialFocus = fieldFocus) {
        Column(Modifier.padding(GlassTokens.CardPadding)) {
            Text(stringResource(R.string.create_list_name_title), color = GlassTokens.RowText)
            Spacer(Modifier.height(12.dp))
            BasicTextField(
                value = listName,
                onValueChange = { listName = it },
                singleLine = true,
                // The keyboard's action key creates the list as the button does.
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { create() }),
                textStyle = TextStyle(color = androidx.compose.ui.graphics.Color.White),
                cursorBrush = SolidColor(androidx.compose.ui.graphics.Color.White),
                modifier = Modifier.fillMaxWidth().focusRequester(fieldFocus)
                    .background(GlassTokens.FieldFill, RoundedCornerShape(GlassTokens.RowRadius)).padding(12.dp),
            )
            (error ?: limitText.takeIf { !createTraktList.value })?.let { Text(it, color = GlassTokens.SubtitleText, modifier = Modifier.padding(top = 8.dp)) }
            Spacer(Modifier.height(16.dp))
            GlassConfirmButton(stringResource(R.string.create_list_confirm), onClick = create)
        }
    }
}
