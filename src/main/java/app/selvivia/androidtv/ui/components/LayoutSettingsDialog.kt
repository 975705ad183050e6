/*
 * Shows a full-screen TV modal for changing the layout of one screen or hub, and for reaching its
 * catalog settings through a QR code. LayoutSettingsDialog builds a LayoutSettingsViewModel from
 * the application's AppContainer, resets it to Idle, and switches between a cards root, a
 * layout-options pane and a QR pane held in local state. Clicking a layout option calls the view
 * model's apply; Pending and Error states drive a spinner and an error line, and a Completed state
 * makes the dialog call onDismiss. LayoutOptionRow and SettingsCard draw full-width focusable
 * rows, a LaunchedEffect keyed on the pane moves focus to them, and catalogsConfigUrl builds the
 * link shown as a QR code.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.AppContainer
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication

/**
 * The list order sets both the row order in the Layout pane and the index of each row's
 * FocusRequester. The third field is compared with target.currentValue and passed to apply, so the
 * values must be distinct for exactly one row to be marked current and focused first.
 */
val LAYOUT_OPTIONS: List<LayoutOption> = listOf(
    LayoutOption(R.string.layout_type_poster_rows, R.drawable.layout_thumb_poster_rows, "poster_rows"),
    LayoutOption(R.string.layout_type_grid, R.drawable.layout_thumb_grid, "grid"),
    LayoutOption(R.string.layout_type_chips, R.drawable.layout_thumb_chips, "chips"),
)

/**
 * Per-screen / per-hub layout-settings modal. Three panes navigate from a cards root:
 *
 * - Cards (this component's root): "Layout" row + conditional "Catalogs" row (hidden when
 *   the active profile reports `managerPermissions.showProfileKeyQr == false`). Selecting a row
 *   switches the pane in place.
 * - Layout: radio-style options with thumbnails. Picking one applies it through
 *   [LayoutSettingsViewModel]; the caller is notified via [onApplied].
 * - Catalogs: shows a QR code pointing at the `/configure/<profileKey>` page with
 *   the relevant `?screen=` / `?hub=` prefill query.
 */
@Composable
fun LayoutSettingsDialog(
    target: LayoutSettingsTarget,
    onDismiss: () -> Unit,
    onApplied: (() -> Unit)?,
) {
    // This cast throws ClassCastException if the application class is not SelviViaApplication.
    val container: AppContainer = (LocalContext.current.applicationContext as SelviViaApplication).container
    // viewModel() returns the instance already held by the current ViewModelStoreOwner when there
    // is one, so the initializer, and with it the reads from container, runs only when no instance
    // exists yet.
    val viewModel: LayoutSettingsViewModel = viewModel(factory = viewModelFactory {
        initializer {
            LayoutSettingsViewModel(
                backendHttpClient = container.backendHttpClient,
                userSettingsRepository = container.userSettingsRepository,
                catalogRepository = container.catalogRepository,
            )
        }
    })
    // Start from Idle each time the dialog enters the composition.
    remember {
        // A remember with no keys runs its lambda only on the first composition of this call site,
        // so the write happens once each time the dialog appears, not on every recomposition.
        // Because the view model can outlive the dialog, a Completed state left by an earlier
        // apply would otherwise fire the dismiss effect below at once.
        viewModel._state.value = LayoutSettingsViewModel.State.Idle
    }
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED and
    // resumes with the latest value.
    val state by viewModel.state.collectAsStateWithLifecycle()
    val activeProfile by viewModel.activeProfile.collectAsStateWithLifecycle()
    // Hide the Catalogs card only when `managerPermissions.showProfileKeyQr` is explicitly
    // `false`; unknown / unloaded profiles keep it.
    val showCatalogsCard = activeProfile?.settings?.managerPermissions?.showProfileKeyQr != false

    // Close the dialog once the apply has completed.
    LaunchedEffect(state) {
        // The effect restarts on every state change, so reaching Completed at any time while the
        // dialog is shown closes it. Idle, Pending and Error leave it open.
        if (state is LayoutSettingsViewModel.State.Completed) {
            onDismiss()
        }
    }

    // Held with plain remember, so the pane goes back to Cards whenever the dialog leaves and
    // re-enters the composition.
    var pane by remember { mutableStateOf(LayoutSettingsPane.Cards) }
    // Cards-root focus targets: the layout card is requesters[0], the optional catalogs card is
    // requesters[1]. Both are always allocated, even when the catalogs card is hidden.
    val cardRequesters = remember { List(2) { FocusRequester() } }
    // Sized from LAYOUT_OPTIONS, so the index from forEachIndexed below always has a matching
    // requester.
    val optionRequesters = remember { List(LAYOUT_OPTIONS.size) { FocusRequester() } }
    // This single requester belongs to the QR pane's Row, which is made focusable so focus has a
    // target even when no QR code is drawn.
    val qrPaneRequester = remember { FocusRequester() }

    // With dismissOnBackPress off, the platform does not close the dialog on Back, and the key
    // handler below decides instead. Clicks outside are ignored as well, so onDismiss is reached
    // only through keys, a click on the current option, or a Completed state.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        // Key events are handled at this outer level: BACK / Escape close the dialog.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.75f))
                .onKeyEvent { event ->
                    if (event.type == KeyEventType.KeyDown && (event.key == Key.Back || event.key == Key.Escape)) {
                        // Only KeyDown is acted on; the matching KeyUp falls through to false.
                        // Back closes the whole dialog from any pane, because there is no step
                        // back to the cards root.
                        onDismiss()
                        true
                    } else {
                        false
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The width is recomputed on each pane switch: 400 dp for the cards root and 480 dp
            // for the Layout and QR panes.
            Column(
                modifier = Modifier
                    .width(if (pane == LayoutSettingsPane.Cards) 400.dp else 480.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(ModalDefaults.dialogBackgroundColor),
            ) {
                when (pane) {
                    LayoutSettingsPane.Cards -> {
                        // Cards change the pane in place; the focus effect below then moves focus
                        // into the new pane.
                        SettingsCard(
                            label = stringResource(R.string.layout_settings_layout),
                            onClick = { pane = LayoutSettingsPane.Layout },
                            requester = cardRequesters[0],
                        )
                        // When this card is hidden, cardRequesters[1] stays unattached, and
                        // nothing requests focus on it.
                        if (showCatalogsCard) {
                            SettingsCard(
                                label = stringResource(R.string.layout_settings_catalogs),
                                onClick = { pane = LayoutSettingsPane.Qr },
                                requester = cardRequesters[1],
                            )
                        }
                    }
                    LayoutSettingsPane.Layout -> {
                        LAYOUT_OPTIONS.forEachIndexed { index, option ->
                            val isCurrent = option.value == target.currentValue
                            // True only for the row whose value equals the one carried by a
                            // Pending state, so the spinner appears on the option being applied
                            // and on no other row.
                            val isPending = (state as? LayoutSettingsViewModel.State.Pending)?.value == option.value
                            LayoutOptionRow(
                                option = option,
                                isCurrent = isCurrent,
                                isPending = isPending,
                                onClick = {
                                    if (option.value == target.currentValue) {
                                        // Picking the option that is already current closes the
                                        // dialog without calling apply, so onApplied is not
                                        // invoked.
                                        onDismiss()
                                    } else if (state !is LayoutSettingsViewModel.State.Pending) {
                                        // Clicks are ignored while any apply is Pending, which
                                        // keeps one request in flight. Example: with currentValue
                                        // "grid", clicking chips while Idle calls apply with
                                        // "chips", and clicking poster_rows while Pending("chips")
                                        // does nothing.
                                        viewModel.apply(
                                            target.kind,
                                            target.id,
                                            option.value,
                                            onSuccess = { onApplied?.invoke() },
                                        )
                                    }
                                },
                                requester = optionRequesters[index],
                            )
                        }
                        (state as? LayoutSettingsViewModel.State.Error)?.let { error ->
                            Text(
                                text = error.message,
                                color = Color(0xFFE57373),
                                fontSize = 12.sp,
                                style = MaterialTheme.typography.bodySmall,
                                modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
                            )
                        }
                    }
                    LayoutSettingsPane.Qr -> {
                        // A null profile, a null profileKey or an empty key gives a null URL, and
                        // then only the blurb text is shown.
                        val qrUrl = activeProfile?.profileKey
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { key -> catalogsConfigUrl(key, target) }
                        Row(
                            modifier = Modifier
                                .padding(horizontal = 20.dp, vertical = 14.dp)
                                .focusRequester(qrPaneRequester)
                                .focusable(),
                            horizontalArrangement = Arrangement.spacedBy(20.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            if (qrUrl != null) {
                                QrCode(url = qrUrl, sizeDp = 140.dp)
                            }
                            Text(
                                text = stringResource(R.string.layout_settings_catalogs_blurb),
                                color = Color(0xFFB0B0B0),
                                style = MaterialTheme.typography.bodyMedium,
                                modifier = Modifier.weight(1f),
                            )
                        }
                    }
                }
            }
        }

        // Focus the first focusable element on every pane transition. Cards root → first card,
        // Layout pane → the option whose value matches the current setting (or the first one),
        // QR pane → the pane container itself.
        LaunchedEffect(pane) {
            // The effect runs after the composition that changed the pane has been applied, so the
            // new pane's requesters are already attached to their nodes when focus is requested.
            when (pane) {
                LayoutSettingsPane.Cards -> cardRequesters[0].requestFocus()
                LayoutSettingsPane.Layout -> {
                    // Example: currentValue "chips" gives index 2; a value not in LAYOUT_OPTIONS
                    // gives -1, and focus falls back to the first row.
                    val currentIndex = LAYOUT_OPTIONS.indexOfFirst { it.value == target.currentValue }
                    optionRequesters[if (currentIndex >= 0) currentIndex else 0].requestFocus()
                }
                LayoutSettingsPane.Qr -> qrPaneRequester.requestFocus()
            }
        }
    }
}

/**
 * One Layout-pane row: a thumbnail, the label, a "current" caption when isCurrent is set, and a
 * spinner when isPending is set. The focus flag is tracked locally because the Surface colors only
 * tint the container, not the text.
 */
@Composable
private fun LayoutOptionRow(
    option: LayoutOption,
    isCurrent: Boolean,
    isPending: Boolean,
    onClick: () -> Unit,
    requester: FocusRequester,
) {
    // Full-width Surface so the focused state is rendered as a full background swap.
    var isFocused by remember { mutableStateOf(false) }
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(requester)
            .onFocusChanged { isFocused = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(0.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = ModalDefaults.containerColor,
            focusedContainerColor = ModalDefaults.getFocusedContainerColor(),
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The thumbnail is 120 dp wide and takes its height from the fixed aspect ratio. It
            // has no content description, so only the label text describes the row.
            Image(
                painter = painterResource(option.thumbRes),
                contentDescription = null,
                modifier = Modifier
                    .width(120.dp)
                    .aspectRatio(1.7728531f),
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(option.labelRes),
                    style = MaterialTheme.typography.bodyLarge,
                    color = if (isFocused) ModalDefaults.getFocusedTextColor() else ModalDefaults.getTextColor(),
                )
                // The caption's grey turns white under focus so it stays readable on the focused
                // background.
                if (isCurrent) {
                    Text(
                        text = stringResource(R.string.layout_settings_current),
                        fontSize = 12.sp,
                        style = MaterialTheme.typography.bodySmall,
                        color = if (isFocused) Color.White else Color(0xFF808080),
                    )
                }
            }
            // The spinner sits after the weighted text column, so it is pushed to the row's end.
            if (isPending) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = Color.White,
                )
            }
        }
    }
}

/**
 * Cards-root button. Full-width focusable Surface tinted from ModalDefaults.
 */
@Composable
private fun SettingsCard(
    label: String,
    onClick: () -> Unit,
    requester: FocusRequester,
) {
    // Each card keeps its own focus flag, which only switches the label's text color; the focused
    // background comes from the Surface colors.
    var isFocused by remember { mutableStateOf(false) }
    Surface(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .focusRequester(requester)
            .onFocusChanged { isFocused = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(0.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = ModalDefaults.containerColor,
            focusedContainerColor = ModalDefaults.getFocusedContainerColor(),
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyLarge,
            color = if (isFocused) ModalDefaults.getFocusedTextColor() else ModalDefaults.getTextColor(),
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 18.dp),
        )
    }
}

/**
 * The when has no else branch, so the compiler requires these branches to cover every ElementKind.
 * Example: key "k1" with a CATALOG target whose id is "home" gives a path of
 * /configure/k1?screen=home#catalogs.
 */
fun catalogsConfigUrl(profileKey: String, target: LayoutSettingsTarget): String =
    when (target.kind) {
        // A catalog target prefills the page through the screen query parameter and opens its
        // catalogs section through the fragment.
        ElementKind.CATALOG -> "https://config.tvapp.example/configure/$profileKey?screen=${target.id}#catalogs"
        // A blueprint target uses the hub query parameter instead, with the fragment opening the
        // hubs section.
        ElementKind.BLUEPRINT -> "https://config.tvapp.example/configure/$profileKey?hub=${target.id}#hubs"
    }
