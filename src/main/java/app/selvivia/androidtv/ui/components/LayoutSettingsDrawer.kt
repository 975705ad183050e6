/*
 * Builds a TV settings drawer that lets the viewer choose a layout for a screen or hub and reach a
 * catalog-configuration page. A remembered list of levels acts as a back stack: Root pushes Layout
 * or Catalogs, and back pops the last entry. Picking a layout starts a save on the view model for
 * screens and hubs. The drawer follows the view model's state flow, showing a spinner on the
 * pending row, an error line on failure, and dismissing once the state becomes Saved. The catalogs
 * page shows either a notice for shared surfaces or a blurb with a QR code built from the active
 * profile key. The two outlined icons are built on first use and kept in file-level fields.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text

import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.ui.theme.GlassTokens

/** Layouts offered in the drawer: display label, screenshot to show, and the stored value. */
private val LAYOUT_OPTIONS = listOf(
    LayoutOption(R.string.layout_type_poster_rows, R.drawable.layout_thumb_poster_rows, "poster_rows"),
    LayoutOption(R.string.layout_type_grid, R.drawable.layout_thumb_grid, "grid"),
    LayoutOption(R.string.layout_type_chips, R.drawable.layout_thumb_chips, "chips"),
)

/** A layout option row: screenshot tile, label, and a spinner while the save is in flight. */
@Composable
private fun LayoutOptionRow(
    option: LayoutOption,
    selected: Boolean,
    pending: Boolean,
    onClick: () -> Unit,
    focusRequester: FocusRequester?,
) {
    // The surface hands its content a focused flag, which switches the label between white with
    // medium weight and the normal row colour and weight.
    GlassRowSurface(onClick = onClick, focusRequester = focusRequester) { focused ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The thumbnail has a fixed 96 dp width, and its height follows from the aspect ratio,
            // so every option tile has the same size.
            Image(
                painter = painterResource(option.thumbRes),
                contentDescription = null,
                modifier = Modifier
                    .width(96.dp)
                    .aspectRatio(1.7728531f)
                    .clip(RoundedCornerShape(4.dp)),
            )
            // Weight 1f lets the label take all width left between the thumbnail and the trailing
            // indicator, which pushes the indicator to the row's end.
            Text(
                text = stringResource(option.labelRes),
                modifier = Modifier.weight(1f).padding(start = 12.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = if (focused) Color.White else GlassTokens.RowText,
                fontWeight = if (focused) FontWeight.Medium else FontWeight.Normal,
            )
            // Pending is checked before selected, so a row being saved shows the spinner even if
            // it is also the current layout. For example, with "grid" current and "chips" clicked,
            // chips spins while grid keeps its check. A row that is neither shows no trailing
            // icon.
            when {
                // The spinner is sized like the check icon, 18 dp, so the row does not change
                // height when the save starts.
                pending -> CircularProgressIndicator(
                    modifier = Modifier.size(18.dp),
                    strokeWidth = 2.dp,
                    color = Color.White,
                )
                selected -> Icon(
                    imageVector = Icons.Rounded.Check,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.secondary,
                    modifier = Modifier.size(18.dp),
                )
            }
        }
    }
}

/** Drawer for a screen, hub or drill-in: a root page leading to the layout choice
 *  and, where offered, to the catalog configuration. For shared surfaces the
 *  catalogs page explains that the catalogs belong to the publishing profile
 *  instead of showing a QR code for the viewer's own config. */
@Composable
fun LayoutSettingsDrawer(
    target: LayoutSettingsTarget,
    onDismiss: () -> Unit,
    onLayoutChanged: (() -> Unit)?,
) {
    // The application context must be a SelviViaApplication, or this cast throws.
    val container = (LocalContext.current.applicationContext as SelviViaApplication).container
    // The factory lambda only runs when no view model of this type is stored for the current
    // owner, so reopening within the same owner reuses the existing instance and its flows.
    val vm: LayoutSettingsViewModel = viewModel {
        LayoutSettingsViewModel(
            backendHttpClient = container.backendHttpClient,
            settingsRepository = container.userSettingsRepository,
            catalogRepository = container.catalogRepository,
        )
    }
    // Start from an idle state once per drawer opening.
    remember { vm._state.value = LayoutSettingsViewModel.State.Idle }
    // Lifecycle-aware collection stops reading the flow while the lifecycle is below started, so
    // state changes arriving then are picked up on return.
    val state by vm.state.collectAsStateWithLifecycle()
    // May be null before a profile is loaded. Both the catalogs check and the QR key read through
    // it with safe calls.
    val activeProfile by vm.activeProfile.collectAsStateWithLifecycle()

    /** Catalogs are not offered for drill-ins, nor when the profile's manager
     *  permissions hide the profile key QR. */
    val showCatalogsOption = target.kind != LayoutSettingsTarget.Kind.DrillIn &&
        activeProfile?.settings?.managerPermissions?.showProfileKeyQr != false

    // Keyed on state, so the effect restarts on each state change. Only a change to Saved closes
    // the drawer, after a screen or hub save reports success.
    LaunchedEffect(state) {
        if (state is LayoutSettingsViewModel.State.Saved) onDismiss()
    }

    // The layouts page opens with focus on the current layout's row.
    val currentLayoutIndex =
        LAYOUT_OPTIONS.indexOfFirst { it.value == target.currentValue }.coerceAtLeast(0)

    // Held in a remembered MutableState, so pushing or popping replaces the whole list and
    // triggers recomposition. It starts at Root and resets whenever the drawer leaves composition.
    val levelStack = remember { mutableStateOf(listOf(LayoutSettingsLevel.Root)) }
    // The visible page is always the top of the stack, and the stack is never empty because back
    // is only offered with two or more entries.
    val currentLevel = levelStack.value.last()

    // Focus lands on the first root row when the drawer opens.
    val rootFirstRow = remember { FocusRequester() }
    // Attached only to the row whose index matches the current layout, so the layouts page opens
    // focused there.
    val layoutsFocusRequester = remember { FocusRequester() }

    // The title follows the current level, while the subtitle and byline depend only on the
    // target, so they stay the same across pages.
    GlassDrawer(
        onDismiss = onDismiss,
        title = stringResource(
            when (currentLevel) {
                LayoutSettingsLevel.Root -> R.string.layout_settings_title
                LayoutSettingsLevel.Layout -> R.string.layout_settings_layout
                LayoutSettingsLevel.Catalogs -> R.string.layout_settings_catalogs
            },
        ),
        subtitle = when (target.kind) {
            LayoutSettingsTarget.Kind.Screen -> stringResource(R.string.layout_settings_subtitle_screen, target.title)
            LayoutSettingsTarget.Kind.Hub -> stringResource(R.string.layout_settings_subtitle_hub, target.title)
            LayoutSettingsTarget.Kind.DrillIn -> stringResource(R.string.layout_settings_subtitle_drill_in, target.title)
        },
        // Names the publisher when the surface is attributed to one.
        byline = target.attributedTo?.let { stringResource(R.string.layout_settings_byline, it) },
        onBack = if (levelStack.value.size > 1) {
            { levelStack.value = levelStack.value.dropLast(1) }
        } else {
            // At Root the stack holds a single entry, so no back action is handed to the drawer.
            null
        },
        initialFocusRequester = when (currentLevel) {
            LayoutSettingsLevel.Root       -> rootFirstRow
            LayoutSettingsLevel.Layout    -> layoutsFocusRequester
            // The catalogs page has no focusable row, so no requester is given for it.
            LayoutSettingsLevel.Catalogs   -> null
        },
    ) {
        when (currentLevel) {
            LayoutSettingsLevel.Root -> {
                // Always shown and tied to rootFirstRow, so initial focus on the root page lands
                // here.
                GlassActionRow(
                    label = stringResource(R.string.layout_settings_layout),
                    onClick = { levelStack.value = levelStack.value + LayoutSettingsLevel.Layout },
                    icon = Icons.Outlined.ViewQuilt,
                    focusRequester = rootFirstRow,
                )
                // The != false test treats a missing profile, settings object or permissions
                // object as allowed, so the row is shown unless the flag is explicitly false or
                // the target is a drill-in.
                if (showCatalogsOption) {
                    GlassActionRow(
                        label = stringResource(R.string.layout_settings_catalogs),
                        onClick = { levelStack.value = levelStack.value + LayoutSettingsLevel.Catalogs },
                        icon = Icons.Outlined.ViewDay,
                    )
                }
            }
            LayoutSettingsLevel.Layout -> {
                // currentLayoutIndex falls back to 0 when the stored value matches no option:
                // indexOfFirst returns -1 and coerceAtLeast(0) lifts it, so focus goes to the
                // first row.
                LAYOUT_OPTIONS.forEachIndexed { index, option ->
                    LayoutOptionRow(
                        option = option,
                        selected = option.value == target.currentValue,
                        pending = (state as? LayoutSettingsViewModel.State.Pending)?.value == option.value,
                        onClick = {
                            when (target.kind) {
                                // The drawer stays open while the save runs and closes once it
                                // reports Saved; onLayoutChanged is handed to the view model to call.
                                LayoutSettingsTarget.Kind.Screen -> vm.saveScreenLayout(target.id, option.value, onLayoutChanged)
                                // Saves under the hub's id with the chosen value. Completion is
                                // seen through the state flow, not through this call's return.
                                LayoutSettingsTarget.Kind.Hub -> vm.saveHubLayout(target.id, option.value, onLayoutChanged)
                                // For drill-ins a click closes the drawer without any save call.
                                LayoutSettingsTarget.Kind.DrillIn -> onDismiss()
                            }
                        },
                        focusRequester = if (index == currentLayoutIndex) layoutsFocusRequester else null,
                    )
                }
                (state as? LayoutSettingsViewModel.State.Error)?.let {
                    // Shown under the option rows only while the state is Error, with the view
                    // model's message as given.
                    Text(
                        text = it.message,
                        style = MaterialTheme.typography.bodySmall,
                        color = Color(0xFFE57373),
                        fontSize = 12.sp,
                        modifier = Modifier.padding(
                            horizontal = GlassTokens.RowHorizontalPadding,
                            vertical = 10.dp,
                        ),
                    )
                }
            }
            // Catalogs can only be reached from the root row, which is hidden for drill-ins and
            // when the permissions flag is false.
            LayoutSettingsLevel.Catalogs -> {
                // Null when no profile is active, and then no QR is drawn.
                val profileKey = activeProfile?.profileKey
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = GlassTokens.RowHorizontalPadding, vertical = 14.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // Shared surfaces get only the attribution notice, never a QR for the viewer's
                    // own configuration.
                    if (target.isShared) {
                        Text(
                            text = sharedSurfaceNotice(target),
                            style = MaterialTheme.typography.bodyMedium,
                            color = GlassTokens.SubtitleText,
                        )
                    } else {
                        Text(
                            text = stringResource(R.string.layout_settings_catalogs_blurb),
                            style = MaterialTheme.typography.bodyMedium,
                            color = GlassTokens.SubtitleText,
                        )
                        // isNullOrEmpty covers both a missing profile and a blank key, and then
                        // the blurb is shown alone.
                        if (!profileKey.isNullOrEmpty()) {
                            Spacer(Modifier.height(20.dp))
                            // Aligned on its own to the centre, while the surrounding column keeps
                            // the text start-aligned.
                            app.selvivia.androidtv.ui.components.QrCode(
                                content = catalogsConfigUrl(profileKey, target),
                                size = 140.dp,
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Lazily built: the first read builds the vector and stores it in _ViewQuilt, and later reads
 * return the stored instance.
 */
private val Icons.Outlined.ViewQuilt: ImageVector
    get() {
        if (_ViewQuilt != null) return _ViewQuilt!!
        _ViewQuilt = ImageVector.Builder(
            name = "Outlined.ViewQuilt",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // A single black-filled path of closed subpaths on a 24 by 24 viewport. The black fill
            // is normally replaced by the icon's tint where it is drawn.
            path(fill = SolidColor(Color.Black)) {
                moveTo(3f, 5f); verticalLineToRelative(14f); horizontalLineToRelative(18f); verticalLineTo(5f); horizontalLineTo(3f)
                close()
                moveTo(8.33f, 17f); horizontalLineTo(5f); verticalLineTo(7f); horizontalLineToRelative(3.33f); verticalLineTo(17f)
                close()
                moveTo(13.67f, 17f); horizontalLineToRelative(-3.33f); verticalLineToRelative(-4f); horizontalLineToRelative(3.33f); verticalLineTo(17f)
                close()
                moveTo(19f, 17f); horizontalLineToRelative(-3.33f); verticalLineToRelative(-4f); horizontalLineTo(19f); verticalLineTo(17f)
                close()
                moveTo(19f, 11f); horizontalLineToRelative(-8.67f); verticalLineTo(7f); horizontalLineTo(19f); verticalLineTo(11f)
                close()
            }
        }.build()
        return _ViewQuilt!!
    }

/**
 * Same build-once pattern as ViewQuilt, cached in _ViewDay.
 */
private val Icons.Outlined.ViewDay: ImageVector
    get() {
        if (_ViewDay != null) return _ViewDay!!
        _ViewDay = ImageVector.Builder(
            name = "Outlined.ViewDay",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // One filled path whose subpaths use relative moves and curves for rounded corners on
            // the same 24-unit viewport.
            path(fill = SolidColor(Color.Black)) {
                moveTo(21f, 18f); lineTo(2f, 18f); verticalLineToRelative(2f); horizontalLineToRelative(19f); verticalLineToRelative(-2f)
                close()
                moveTo(19f, 10f); verticalLineToRelative(4f); lineTo(4f, 14f); verticalLineToRelative(-4f); horizontalLineToRelative(15f)
                moveToRelative(1f, -2f); lineTo(3f, 8f); curveToRelative(-0.55f, 0f, -1f, 0.45f, -1f, 1f); verticalLineToRelative(6f)
                curveToRelative(0f, 0.55f, 0.45f, 1f, 1f, 1f); horizontalLineToRelative(17f); curveToRelative(0.55f, 0f, 1f, -0.45f, 1f, -1f)
                lineTo(21f, 9f); curveToRelative(0f, -0.55f, -0.45f, -1f, -1f, -1f)
                close()
                moveTo(21f, 4f); lineTo(2f, 4f); verticalLineToRelative(2f); horizontalLineToRelative(19f); lineTo(21f, 4f)
                close()
            }
        }.build()
        return _ViewDay!!
    }

/**
 * The profile key goes into the path, and the target id and fragment depend on the kind. For
 * example, key "abc" with a Screen target "home" gives configure/abc?screen=home#catalogs, a Hub
 * adds ?hub= with #hubs, and a drill-in gets the bare configure path.
 */
fun catalogsConfigUrl(profileKey: String, target: LayoutSettingsTarget): String = when (target.kind) {
    LayoutSettingsTarget.Kind.Screen -> "https://config.streamapp.example/configure/$profileKey?screen=${target.id}#catalogs"
    LayoutSettingsTarget.Kind.Hub -> "https://config.streamapp.example/configure/$profileKey?hub=${target.id}#hubs"
    LayoutSettingsTarget.Kind.DrillIn -> "https://config.streamapp.example/configure/$profileKey"
}

/**
 * Composable only because it reads string resources. It names the publisher when attributedTo is
 * set and uses the anonymous wording otherwise.
 */
@Composable
fun sharedSurfaceNotice(target: LayoutSettingsTarget): String {
    val who = target.attributedTo
    return when (target.kind) {
        LayoutSettingsTarget.Kind.Screen ->
            if (who != null) stringResource(R.string.layout_settings_shared_screen_notice, who)
            else stringResource(R.string.layout_settings_shared_screen_notice_anonymous)
        LayoutSettingsTarget.Kind.Hub ->
            if (who != null) stringResource(R.string.layout_settings_shared_hub_notice, who)
            else stringResource(R.string.layout_settings_shared_hub_notice_anonymous)
        // Drill-ins ignore attributedTo and always get the anonymous screen notice.
        LayoutSettingsTarget.Kind.DrillIn ->
            stringResource(R.string.layout_settings_shared_screen_notice_anonymous)
    }
}

/**
 * Backing caches for the two icon getters. Both stay null until the matching getter is first read.
 */
private var _ViewQuilt: ImageVector? = null
private var _ViewDay: ImageVector? = null
