/*
 * Renders the recovery email pane from the view model's load state and from the pending and
 * confirmed addresses the caller passes in. Loading shows a dim text line, Failed shows one retry
 * row, and Loaded shows a status block, an optional error line and a group of action rows. In each
 * group the first row takes the focus requester and isFirst, the last takes isLast, and every row
 * passes onBack as onMoveLeft. The view model handles retry, resend and cancelling a pending
 * address, while the other actions go out through onEmailChange or the confirmRemove flag.
 */
package app.selvivia.androidtv.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.ui.components.GlassToastController

/**
 * Content of the recovery email drill-in. Shows a loading line, a retry row
 * when loading failed, or the address status with its actions: resend, use a
 * different address or remove while a confirmation is pending; change or
 * remove once confirmed; add when there is no address.
 */
internal class ProfileSettingsPaneEmailDrillIn(
    private val model: RecoveryEmailViewModel,
    private val requester: FocusRequester,
    private val onBack: () -> Unit,
    private val pendingAddress: String?,
    private val confirmedAddress: String?,
    private val controller: GlassToastController,
    private val controllerMessage: String?,
    private val onEmailChange: (String?) -> Unit,
    private val stateValue: MutableState<RecoveryEmailViewModel.State>,
    private val confirmRemove: MutableState<Boolean>,
) {

    @Composable
    fun ColumnScope.Content() {
        // Reading stateValue.value during composition makes this content recompose whenever the
        // state is replaced.
        val state = stateValue.value
        // Binding current lets the branches below use the smart-cast message and error fields.
        when (val current = state) {
            is RecoveryEmailViewModel.State.Loading -> Text(
                text = stringResource(R.string.loading),
                color = Color.White.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodyMedium,
            )

            is RecoveryEmailViewModel.State.Failed -> {
                val failedTitle = stringResource(R.string.settings_profile_email_load_failed)
                val failedMessage = current.message
                // Retry row: a click calls model.load, and remember keyed on model keeps one
                // function reference while the model stays the same.
                val onLoad = remember(model) { model::load }
                SettingRow(
                    title = failedTitle,
                    value = "",
                    onClick = onLoad,
                    description = failedMessage,
                    requester = requester,
                    onMoveLeft = onBack,
                    isFirst = true,
                    isLast = true,
                )
            }

            is RecoveryEmailViewModel.State.Loaded -> {

                // A pending address outranks a confirmed one, so while a change awaits
                // confirmation the status shows the new address in amber rather than the old one
                // in green.
                if (pendingAddress != null) {
                    AddressStatus(
                        pendingAddress,
                        ERROR_AMBER,
                        stringResource(R.string.settings_profile_email_waiting),
                        listOfNotNull(
                            stringResource(R.string.settings_profile_email_waiting_body),
                            confirmedAddress?.let {
                                // This line is added only when a confirmed address also exists and
                                // is formatted with that address; otherwise listOfNotNull drops
                                // it.
                                stringResource(R.string.settings_profile_email_waiting_keeps, it)
                            },
                        ),
                    )
                } else if (confirmedAddress != null) {
                    AddressStatus(
                        confirmedAddress,
                        CONNECTED_GREEN,
                        stringResource(R.string.settings_profile_email_confirmed),
                        listOf(stringResource(R.string.settings_profile_email_confirmed_body)),
                    )
                } else {
                    // With no address at all there is no status block, only the body text, inset
                    // like the rows.
                    Text(
                        text = stringResource(R.string.profile_wizard_email_body),
                        modifier = Modifier.padding(start = RowTextInset),
                        color = Color.White.copy(alpha = 0.6f),
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                Spacer(Modifier.height(16.dp))
                // An action error from the Loaded state appears in amber between the status and
                // the actions, and its 12 dp spacer is added only along with it.
                current.error?.let { message ->
                    Text(
                        text = message,
                        modifier = Modifier.padding(start = RowTextInset),
                        color = ERROR_AMBER,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    Spacer(Modifier.height(12.dp))
                }
                // The action rows follow the same pending-then-confirmed precedence as the status
                // block above, so status and actions always refer to the same address.
                if (pendingAddress != null) {
                    val resendTitle = stringResource(R.string.settings_profile_email_resend)
                    // The keys include controller and controllerMessage, so a new toast controller
                    // or message rebuilds the lambda and resend never uses stale ones.
                    val onResend = remember(model, controller, controllerMessage) {
                        { model.resend(controller, controllerMessage) }
                    }
                    SettingRow(
                        title = resendTitle,
                        value = "",
                        onClick = onResend,
                        requester = requester,
                        onMoveLeft = onBack,
                        isFirst = true,
                    )
                    val useDifferent = stringResource(R.string.settings_profile_email_use_different)
                    // Using a different address calls onEmailChange(null), as do the change and
                    // add actions below.
                    val onUseDifferent = remember(onEmailChange) { { onEmailChange(null) } }
                    SettingRow(title = useDifferent, value = "", onClick = onUseDifferent, onMoveLeft = onBack)
                    val removeTitle = stringResource(R.string.settings_profile_email_remove_address)
                    // Removing a pending address goes straight to the view model's cancelPending,
                    // with no confirmation step here.
                    val onRemove = remember(model) { model::cancelPending }
                    SettingRow(title = removeTitle, value = "", onClick = onRemove, onMoveLeft = onBack, isLast = true)
                } else if (confirmedAddress != null) {
                    val changeTitle = stringResource(R.string.settings_profile_email_change)
                    val onChange = remember(onEmailChange) { { onEmailChange(null) } }
                    SettingRow(
                        title = changeTitle,
                        value = "",
                        onClick = onChange,
                        requester = requester,
                        onMoveLeft = onBack,
                        isFirst = true,
                    )
                    Spacer(Modifier.height(16.dp))
                    val removeButton = stringResource(R.string.edit_profile_remove_button)
                    // Removing a confirmed address only sets confirmRemove; this row performs no
                    // removal itself and is marked critical.
                    val onRemoveButton = remember {
                        { confirmRemove.value = true }
                    }
                    SettingRow(
                        title = removeButton,
                        value = "",
                        onClick = onRemoveButton,
                        onMoveLeft = onBack,
                        isLast = true,
                        critical = true,
                    )
                } else {
                    val addTitle = stringResource(R.string.settings_profile_email_add)
                    // With no address, a single add row is both first and last and takes the focus
                    // requester.
                    val onAdd = remember(onEmailChange) { { onEmailChange(null) } }
                    SettingRow(
                        title = addTitle,
                        value = "",
                        onClick = onAdd,
                        requester = requester,
                        onMoveLeft = onBack,
                        isFirst = true,
                        isLast = true,
                    )
                }
            }
        }
    }
}
