/*
 * Renders the recovery email settings pane for TV. RecoveryEmailSettingsPane reads the view
 * model's state and shows one of two views: AddressEntry for typing a new address, or a status
 * view built from AddressStatus with a save button and a remove button. The `editing` flag picks
 * the view, and it only changes inside prepareDetailPaneSwap, so the host decides when the swap
 * commits. Saving sends setRecoveryEmail through model.write and closes the form on success.
 * Removing first raises a confirm card, then calls model.remove.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Button
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.GlassConfirmCard
import app.selvivia.androidtv.ui.components.LocalGlassToast

/**
 * Shared start padding, so the text field, error line, status block and button row all line up on
 * one left edge.
 */
internal val RowTextInset = 16.dp

/**
 * Entry form for a new recovery email address, shown as a drill-in with its own back action.
 */
@Composable
internal fun AddressEntry(
    title: String,
    error: String?,
    onSave: (String) -> Unit,
    onClearError: () -> Unit,
    onCancel: () -> Unit,
    modifier: Modifier,
) {
    // Held as a TextFieldValue so the cursor and selection survive recomposition. When `editing`
    // turns false this composable leaves composition, so the form opens empty the next time.
    var input by remember { mutableStateOf(TextFieldValue("")) }
    // Drives the text colour: full white while the field has focus, 0.8 alpha otherwise.
    var fieldFocused by remember { mutableStateOf(false) }
    val keyboard = LocalSoftwareKeyboardController.current
    ProfileDrillIn(title, onCancel, modifier.padding(32.dp)) {
        // Single-line field with an email keyboard. The Done action hides the keyboard and passes
        // the text to onSave exactly as typed; nothing here trims or checks it.
        BasicTextField(
            value = input,
            onValueChange = {
                input = it
                if (error != null) {
                    // Only called while an error is showing, so normal typing makes no extra
                    // calls. The message disappears once the model clears it and passes a null
                    // `error` back down.
                    onClearError()
                }
            },
            modifier = Modifier
                .padding(start = RowTextInset)
                .onFocusChanged { fieldFocused = it.isFocused },
            textStyle = MaterialTheme.typography.bodyLarge.copy(
                color = if (fieldFocused) Color.White else Color.White.copy(alpha = 0.8f),
            ),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = {
                keyboard?.hide()
                onSave(input.text)
            }),
        )
        // The error line exists only while `error` is non-null, so the layout below the field
        // shifts when it appears.
        if (error != null) {
            Text(
                text = error,
                modifier = Modifier.padding(start = RowTextInset),
                color = Color(0xFFFF6B6B),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * Status block: a title line, a small dot in statusColor beside the summary, then one dimmed line
 * per hint. With an empty `hints` list only the spacer follows the summary.
 */
@Composable
internal fun AddressStatus(statusLabel: String, statusColor: Color, summary: String, hints: List<String>) {
    Column(modifier = Modifier.padding(start = RowTextInset), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(text = statusLabel, color = Color.White, style = MaterialTheme.typography.titleLarge)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(modifier = Modifier.size(8.dp).background(statusColor, CircleShape))
            Text(text = summary, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodyMedium)
        }
        Spacer(modifier = Modifier.height(8.dp))
        hints.forEach { hint ->
            Text(text = hint, color = Color.White.copy(alpha = 0.6f), style = MaterialTheme.typography.bodyMedium)
        }
    }
}

/**
 * Editor for the profile's recovery email: shows the current status (not set, waiting for
 * confirmation, confirmed), lets the user enter a new address or remove the current one.
 */
@Composable
fun RecoveryEmailSettingsPane(
    model: RecoveryEmailViewModel,
    onBack: () -> Unit,
    // Lets the host swap the detail pane and move focus in one commit.
    prepareDetailPaneSwap: (() -> Unit) -> Unit,
    modifier: Modifier,
) {
    // Collection follows the lifecycle, so the pane stops reading state updates while the host is
    // below the started state.
    val state by model.state.collectAsStateWithLifecycle()
    val toast = LocalGlassToast.current
    val title = stringResource(R.string.profile_wizard_email_entry_title)
    // Resolved during composition because stringResource can only be called there, not inside the
    // later onSuccess callback.
    val savedToastMsg = stringResource(R.string.settings_profile_email_link_sent)
    var editing by remember { mutableStateOf(false) }
    // Confirm dialog shown before the address is removed.
    var confirmingRemove by remember { mutableStateOf(false) }

    // Opens or closes the entry form through the host's pane swap.
    val triggerEditInline = remember(model, prepareDetailPaneSwap) {
        { open: Boolean ->
            prepareDetailPaneSwap {
                // Runs inside the host's swap callback, so the view change and the host's focus
                // move take effect together.
                editing = open
                if (!open) {
                    // Closing the form clears any save error, so a stale message is not shown the
                    // next time the form opens.
                    model.clearError()
                }
            }
        }
    }
    if (editing) {
        // Save errors only live on the Loaded state; in Loading or any other state the form shows
        // no error.
        val loaded = state as? RecoveryEmailViewModel.State.Loaded
        AddressEntry(
            title = title,
            error = loaded?.error,
            onSave = remember(model, triggerEditInline) {
                { email: String ->
                    // Write-then-close: revert to the view (showing the save just issued, per
                    // `pendingEmailMasked`) rather than reopening a blank entry UI on dismiss.
                    model.write(
                        onSuccess = {
                            toast.show(savedToastMsg)
                            triggerEditInline(false)
                        },
                        request = { token -> model.setRecoveryEmail(email, token) },
                    )
                }
            },
            onClearError = remember(model) { model::clearError },
            onCancel = remember(triggerEditInline) { { triggerEditInline(false) } },
            modifier = modifier,
        )
        // Returning early means the status view, the focus effect and the confirm card are not
        // composed while the form is open.
        return
    }

    val loaded = state as? RecoveryEmailViewModel.State.Loaded
    val pendingEmailMasked = loaded?.status?.pendingEmailMasked
    val confirmedEmailMasked = loaded?.status?.confirmedEmailMasked
    // Precedence runs top to bottom. For example, a Loaded status with both a pending and a
    // confirmed masked address gives "waiting", not "confirmed". A state that is neither Loading
    // nor Loaded gives "failed".
    val statusPhase = when {
        state is RecoveryEmailViewModel.State.Loading -> "loading"
        loaded == null -> "failed"
        pendingEmailMasked != null -> "waiting"
        confirmedEmailMasked != null -> "confirmed"
        else -> "not_set"
    }

    // Attached to the save button, which is the one button present in every phase.
    val actionRequester = remember { FocusRequester() }

    // Focus the action row again whenever the status changes, since the layout above it shifts.
    LaunchedEffect(statusPhase) {
        try {
            // requestFocus throws IllegalStateException when the requester is not yet attached to
            // a node. Catching it lets the effect end quietly instead of crashing.
            actionRequester.requestFocus()
        } catch (_: IllegalStateException) {
        }
    }

    // The card gets the `confirmingRemove` flag, the removal strings, a confirm action and a
    // dismiss action. Both actions reset the flag.
    GlassConfirmCard(
        confirmingRemove,
        stringResource(R.string.settings_profile_email_remove_confirm_title),
        stringResource(R.string.settings_profile_email_remove_confirm_message),
        stringResource(R.string.edit_profile_remove_button),
        stringResource(R.string.action_cancel),
        remember(model) {
            {
                confirmingRemove = false
                // The card is hidden before removal starts. The empty callback means no toast or
                // view change follows a removal; the new status arrives through the state flow.
                model.remove {}
            }
        },
        remember { { confirmingRemove = false } },
    )

    ProfileDrillIn(title, onBack, modifier.padding(32.dp)) {
        // Decides whether the remove button is offered. It uses the same masked fields as the
        // status branches, so a pending-only address can also be removed.
        val hasEmail = pendingEmailMasked != null || confirmedEmailMasked != null
        when {
            // Branch order matches statusPhase, so the text shown and the focus effect key always
            // agree on the phase.
            state is RecoveryEmailViewModel.State.Loading -> AddressStatus(
                "…",
                Color.White.copy(alpha = 0.5f),
                stringResource(R.string.settings_profile_email_summary_loading),
                emptyList(),
            )
            // Failure shows only the status label; the empty summary leaves a bare dot on the
            // second line.
            loaded == null -> AddressStatus(
                stringResource(R.string.settings_profile_email_status_failed),
                Color.White.copy(alpha = 0.5f),
                "",
                emptyList(),
            )
            // The masked pending address fills the summary's format argument.
            pendingEmailMasked != null -> AddressStatus(
                stringResource(R.string.settings_profile_email_status_waiting),
                Color(0xFFFFC107),
                stringResource(R.string.settings_profile_email_summary_waiting, pendingEmailMasked),
                listOf(stringResource(R.string.settings_profile_email_hint_waiting)),
            )
            confirmedEmailMasked != null -> AddressStatus(
                stringResource(R.string.settings_profile_email_status_confirmed),
                Color(0xFF4CAF50),
                stringResource(R.string.settings_profile_email_summary_confirmed, confirmedEmailMasked),
                listOf(stringResource(R.string.settings_profile_email_hint_confirmed)),
            )
            else -> AddressStatus(
                stringResource(R.string.settings_profile_email_status_not_set),
                Color.White.copy(alpha = 0.5f),
                stringResource(R.string.settings_profile_email_summary_not_set),
                listOf(
                    stringResource(R.string.settings_profile_email_hint_disclaimer_no_backup),
                    stringResource(R.string.settings_profile_email_hint_disclaimer_app_only),
                ),
            )
        }
        // Fixed gap between the status block and the action row, whatever the phase.
        Spacer(modifier = Modifier.height(16.dp))
        Row(
            modifier = Modifier.padding(start = RowTextInset),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Opens the entry form through the host swap rather than setting `editing` directly.
            Button(
                onClick = { triggerEditInline(true) },
                modifier = Modifier.focusRequester(actionRequester),
            ) {
                Text(text = stringResource(R.string.settings_profile_email_save_button))
            }
            if (hasEmail) {
                // Only raises the confirm card; nothing is removed until the card's confirm action
                // runs.
                Button(onClick = { confirmingRemove = true }) {
                    Text(text = stringResource(R.string.settings_profile_email_remove))
                }
            }
        }
    }
}
