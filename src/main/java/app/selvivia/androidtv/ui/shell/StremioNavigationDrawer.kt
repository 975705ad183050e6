/*
 * Wraps the app's screens in a TV modal navigation drawer whose closed rail shows the profile
 * avatar, the given destinations and a settings gear, and which widens to show labels when focus
 * enters it. The shell holds the focus state shared with screens: a content focus requester, rail
 * padding, a hidden-rail flag, an open-drawer callback and an auto-focus flag, all handed down
 * through composition locals. A preview key handler on the whole drawer maps Back and the arrow
 * keys on either side of the rail to focus moves. A snapshot of the host view, taken when focus
 * first enters the rail in each session, is drawn behind the panel as its glass backdrop.
 */
package app.selvivia.androidtv.ui.shell

import android.graphics.Bitmap
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.core.view.drawToBitmap
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.tv.material3.DrawerValue
import androidx.tv.material3.ExperimentalTvMaterial3Api
import androidx.tv.material3.Icon
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.ModalNavigationDrawer
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.components.Avatar
import app.selvivia.androidtv.ui.components.GlassEdge
import app.selvivia.androidtv.ui.components.GlassRowSurface
import app.selvivia.androidtv.ui.components.GlassTier
import app.selvivia.androidtv.ui.components.rememberGlassTier
import app.selvivia.androidtv.ui.theme.GlassTokens
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Focus target for the current screen's content, which the rail, Back and the end-ward arrow all
 * return focus to; outside the shell it falls back to FocusRequester.Default.
 */
val LocalContentFocusRequester = staticCompositionLocalOf { FocusRequester.Default }

/**
 * Start inset that screens apply so their content clears the nav rail.
 */
val LocalNavRailPadding = staticCompositionLocalOf { 0.dp }

/**
 * Whether a screen's root focusable should grab focus on composition. It is
 * `false` while the drawer is open and flips back to `true` once it closes.
 */
val LocalShouldAutoFocus = staticCompositionLocalOf { true }

/**
 * Whether the navigation rail is currently hidden; screens set it to hide the rail.
 */
val LocalNavRailHidden = staticCompositionLocalOf { mutableStateOf(false) }

/**
 * Opens the navigation drawer from content.
 */
val LocalOpenNavDrawer = staticCompositionLocalOf { {} }

// Drawer geometry.
private val DRAWER_WIDTH_CLOSED = 55.dp
/**
 * The rail animates between the closed and open widths; only the closed width is given to screens
 * as their start inset, because the open drawer overlays the content.
 */
private val DRAWER_WIDTH_OPEN = 205.dp
private val NAV_ITEM_HEIGHT = 40.dp
private val NAV_ICON_SIZE = 20.dp
private val NAV_AVATAR_SIZE = NAV_ICON_SIZE
private val NAV_ITEM_SPACING = 6.dp
private val DRAWER_EDGE_PADDING = 12.dp
private val DRAWER_START_GUTTER = DRAWER_EDGE_PADDING
/**
 * 12 dp minus 2 dp, so the end gutter is 10 dp.
 */
private val DRAWER_END_GUTTER = DRAWER_EDGE_PADDING - 2.dp
/**
 * Closed rail check: 55 dp minus 12 dp start and 10 dp end gutters leaves 33 dp, enough for 12 dp
 * leading space plus the 20 dp icon.
 */
private val ICON_LEADING_SPACE = DRAWER_START_GUTTER
private val ICON_LABEL_GAP = ICON_LEADING_SPACE
private val DRAWER_VERTICAL_PADDING = 9.dp

/**
 * Pins the first item (profile) to the top and the last item (settings) to the
 * bottom, and centres the items in between, separated by at most
 * [NAV_ITEM_SPACING].
 */
private val BookendNavArrangement =
    object : Arrangement.Vertical {
        // Example at density 1 with totalSize 400 and five 40 px items: first at 0, last at 360,
        // spacing min(6, 200 / 4) = 6, middle space 360 - 40 - (2 × 6 + 120) = 188, so the middle
        // items start at 94 + 40 = 134 and land at 134, 180 and 226, leaving 94 px above and below
        // them.
        override fun Density.arrange(
            totalSize: Int,
            sizes: IntArray,
            outPositions: IntArray,
        ) {
            // With one item it sits at the top; with two, the second is pushed to the bottom and
            // no centring is done.
            if (sizes.isEmpty()) return
            outPositions[0] = 0
            if (sizes.size == 1) return
            val lastIndex = sizes.size - 1
            outPositions[lastIndex] = totalSize - sizes[lastIndex]
            if (sizes.size == 2) return
            val itemsHeight = sizes.sum()
            // When the items fill or exceed the column the spare height is 0, so the spacing drops
            // to 0.
            val spareHeight = (totalSize - itemsHeight).coerceAtLeast(0)
            val minimumSpacing = NAV_ITEM_SPACING.toPx()
            // The spare height is split over every gap between all items, and the result is capped
            // at NAV_ITEM_SPACING.
            val spacing = min(minimumSpacing, spareHeight.toFloat() / (sizes.size - 1))
            // Gaps between the middle items only.
            val retainedGapCount = sizes.size - 3
            val availableMiddle =
                outPositions[lastIndex] - sizes[0] - (retainedGapCount * spacing + (1 until lastIndex).sumOf { sizes[it] })
            var middleY = availableMiddle / 2f + sizes[0]
            for (index in 1 until lastIndex) {
                outPositions[index] = middleY.roundToInt()
                middleY += sizes[index] + spacing
            }
        }
    }

/**
 * The drawer's glass: on Frosted, the captured host [backdrop] shifted by [offsetX] so the panel
 * shows what lies behind it; then [fill], and a hairline on the [edge] side [edgeWidth] wide.
 * A new capture recomposes the drawer, so [invalidate] is not needed for the redraw.
 */
@Suppress("UNUSED_PARAMETER")
private fun Modifier.glassBackdrop(
    tier: GlassTier,
    backdrop: Bitmap?,
    invalidate: () -> Unit,
    offsetX: () -> Float,
    fill: Color,
    edge: GlassEdge,
    edgeWidth: () -> Dp,
): Modifier = drawBehind {
    // Only the Frosted tier with a finished capture draws the image; other tiers, or a capture
    // still pending, get the fill alone.
    if (tier == GlassTier.Frosted && backdrop != null) {
        // Only the part behind the panel: the capture is the whole host, taken when the drawer opened.
        clipRect { drawImage(backdrop.asImageBitmap(), topLeft = Offset(-offsetX(), 0f)) }
    }
    drawRect(fill)
    val hairline = GlassTokens.HairlineWidth.toPx()
    // The hairline goes on the right when the edge is End in left-to-right layouts or Start in
    // right-to-left ones; otherwise it sits at x = 0. Its position follows the animated edgeWidth,
    // not the measured size.
    val x = if ((edge == GlassEdge.End) == (layoutDirection == LayoutDirection.Ltr)) {
        edgeWidth().toPx() - hairline
    } else {
        0f
    }
    drawRect(GlassTokens.Hairline, topLeft = Offset(x, 0f), size = Size(hairline, size.height))
}

/** The Settings rail item's gear. */
@Composable
private fun SettingsGearIcon(tint: Color, modifier: Modifier, contentDescription: String?) {
    // Thin wrapper that puts the filled Settings icon under the rail's tint.
    Icon(Icons.Filled.Settings, contentDescription, modifier, tint)
}

@Suppress("LongParameterList")
@Composable
private fun DrawerSurfaceItem(
    selected: Boolean,
    expanded: Boolean,
    onClick: () -> Unit,
    label: String?,
    icon: @Composable (Color) -> Unit,
    modifier: Modifier,
) {
    // Padding is zeroed so that the row's spacers alone set the icon's place, keeping icons at the
    // same x whether the rail is open or closed.
    GlassRowSurface(
        onClick = onClick,
        modifier = modifier.height(NAV_ITEM_HEIGHT),
        padding = PaddingValues(0.dp),
    ) { focused ->
        val content = when {
            focused -> Color.White
            selected -> MaterialTheme.colorScheme.secondary
            expanded -> GlassTokens.RowText
            else -> Color.White.copy(alpha = 0.5f)
        }
        Row(
            modifier = Modifier.fillMaxSize(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Spacer(Modifier.width(ICON_LEADING_SPACE))
            icon(content)
            // Labels appear only in the expanded drawer and only when the label is non-empty, so
            // the closed rail shows icons alone.
            if (expanded && !label.isNullOrEmpty()) {
                Spacer(Modifier.width(ICON_LABEL_GAP))
                Text(
                    text = label,
                    modifier = Modifier.weight(1f).padding(end = DRAWER_EDGE_PADDING),
                    color = if (focused) Color.White else GlassTokens.RowText,
                    fontWeight = if (focused) FontWeight.Medium else FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}

/**
 * App shell: a glass navigation rail (profile, destinations, settings) that
 * expands into a modal drawer around the screen [content].
 */
@OptIn(ExperimentalTvMaterial3Api::class)
@Suppress("LongParameterList")
@Composable
fun StremioNavigationDrawer(
    selectedRoute: String,
    onSelectRoute: (String) -> Unit,
    activeProfile: Profile,
    destinations: List<NavDestination>,
    modifier: Modifier = Modifier,
    drawerOpen: Boolean,
    onDrawerOpened: () -> Unit,
    // When the current route is picked again, only hand focus back to its content.
    restoreFocusOnSelect: Boolean,
    // Keeps the closed rail hidden unless it was opened through LocalOpenNavDrawer.
    railCollapsed: Boolean,
    onBackFromDrawer: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The context is only needed to reach the application's container for the diagnostic reporter.
    val context = LocalContext.current
    // The cast throws unless the application context is a SelviViaApplication.
    val diagnosticReporter = remember(context) {
        (context.applicationContext as SelviViaApplication).container.diagnosticReporter
    }
    // Attached to exactly the rail item whose route equals focusRoute; openNavDrawer focuses
    // through it.
    val firstNavItemFocusRequester = remember { FocusRequester() }
    val glassTier = rememberGlassTier()
    val hostView = LocalView.current
    val density = LocalDensity.current
    val coroutineScope = rememberCoroutineScope()
    // The captured backdrop, the job producing it and a per-session flag; the flag ensures only
    // one capture per drawer opening, and all three are reset or released on close or disposal.
    val backdropBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val captureJob = remember { mutableStateOf<Job?>(null) }
    val snapshotTaken = remember { mutableStateOf(false) }
    // Release the backdrop capture when the shell leaves composition.
    DisposableEffect(Unit) {
        onDispose {
            captureJob.value?.cancel()
            captureJob.value = null
            backdropBitmap.value?.recycle()
            backdropBitmap.value = null
        }
    }

    // Rail item that receives focus when the drawer opens: the selected route,
    // or the first destination (settings without any) when it is not in the rail.
    val focusRoute = if (
        selectedRoute == "profiles" ||
        selectedRoute == "settings" ||
        destinations.any { it.route == selectedRoute }
    ) {
        selectedRoute
    } else if (destinations.isNotEmpty()) {
        // Example: with selectedRoute "details" and destinations home and search, the rail opens
        // on home.
        destinations.first().route
    } else {
        "settings"
    }

    val contentFocusRequester = remember { FocusRequester() }
    // Shared with screens through LocalNavRailHidden; while true the rail is transparent and none
    // of its items can take focus.
    val navRailHidden = remember { mutableStateOf(false) }
    // Set when the rail is opened on request, so that a collapsed rail becomes visible and
    // focusable until the drawer closes again.
    val railOpening = remember { mutableStateOf(false) }
    val shouldAutoFocus = remember { mutableStateOf(true) }
    val isDrawerOpen = remember { mutableStateOf(false) }
    // Down time of a start-ward key press made while the drawer was closed, used to recognise the
    // release of that same press once the drawer has opened.
    val pendingDrawerOpenDownTime = remember { mutableStateOf<Long?>(null) }
    // Limits the focus-failure report to one per drawer session; it is cleared when the drawer
    // closes.
    val hasReportedFocusFailure = remember { mutableStateOf(false) }

    // Shows the rail and moves focus onto it.
    val openNavDrawer: () -> Unit = remember {
        {
            // Clearing the hidden flag and setting railOpening makes railHidden() false, so
            // canFocus lets the target item accept the request; the request fails silently if the
            // requester is not attached yet.
            navRailHidden.value = false
            railOpening.value = true
            try {
                firstNavItemFocusRequester.requestFocus()
            } catch (_: Exception) {
            }
        }
    }

    // Three cases: the current route with restoreFocusOnSelect only returns focus to the content;
    // a different route is handed to onSelectRoute; the current route without restoreFocusOnSelect
    // is re-selected and then focus returns to the content.
    fun onClickRoute(route: String) {
        if (route == selectedRoute && restoreFocusOnSelect) {
            shouldAutoFocus.value = true
            try {
                contentFocusRequester.requestFocus()
            } catch (_: Exception) {
            }
        } else if (route != selectedRoute) {
            onSelectRoute(route)
        } else {
            shouldAutoFocus.value = true
            onSelectRoute(route)
            try {
                contentFocusRequester.requestFocus()
            } catch (_: Exception) {
            }
        }
    }

    // The rail counts as hidden when a screen hid it, or when it is collapsed and was not opened
    // through openNavDrawer.
    fun railHidden(): Boolean = navRailHidden.value || (railCollapsed && !railOpening.value)

    // Moves focus back to the content; a missing focus target is reported once per drawer session.
    fun requestContentFocusWithDiagnostics(location: String) {
        // Only IllegalStateException, which requestFocus throws for a requester not attached to
        // any node, is caught and reported; other exceptions propagate.
        try {
            contentFocusRequester.requestFocus()
        } catch (_: IllegalStateException) {
            if (!hasReportedFocusFailure.value) {
                hasReportedFocusFailure.value = true
                diagnosticReporter.report(
                    "focus_requester_not_attached",
                    JsonObject(
                        mapOf(
                            "location" to JsonPrimitive(location),
                            "selected_route" to JsonPrimitive(selectedRoute),
                        ),
                    ),
                    activeProfile.profileKey,
                )
            }
        }
    }

    // Handles an outside request to open the drawer; onDrawerOpened is called right after so the
    // caller can clear its flag before it would fire again.
    LaunchedEffect(drawerOpen) {
        if (drawerOpen) {
            openNavDrawer()
            onDrawerOpened()
        }
    }

    // On each route change the new content takes focus, unless the drawer is open and auto-focus
    // is off, which keeps focus in the rail.
    LaunchedEffect(selectedRoute) {
        if (shouldAutoFocus.value) {
            try {
                contentFocusRequester.requestFocus()
            } catch (_: Exception) {
            }
        }
    }

    // The rail sits on the start edge: the end-ward arrow leaves it, the start-ward arrow opens it.
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val drawerExitKey = if (isRtl) Key.DirectionLeft else Key.DirectionRight
    val drawerOpenKey = if (isRtl) Key.DirectionRight else Key.DirectionLeft
    // A preview handler on the drawer sees keys before the focused item does; each branch returns
    // true to consume the event and false to let normal focus search continue.
    val drawerInteraction = modifier
        .onPreviewKeyEvent { event ->
            val keyEvent = event.nativeKeyEvent
            when {
                // Back or Escape is consumed on both key down and key up while the drawer is open,
                // but the action runs only on key up, so the down event cannot also reach the
                // screen.
                isDrawerOpen.value && (event.key == Key.Back || event.key == Key.Escape) -> {
                    if (event.type == KeyEventType.KeyUp) {
                        requestContentFocusWithDiagnostics("back_key_drawer_exit_to_background")
                        onBackFromDrawer()
                    }
                    true
                }
                // The end-ward arrow leaves the drawer for the content on key up and is consumed
                // on both edges, so the drawer's own focus search never handles it.
                isDrawerOpen.value && event.key == drawerExitKey -> {
                    if (event.type == KeyEventType.KeyUp) {
                        requestContentFocusWithDiagnostics("drawer_exit_to_content")
                    }
                    true
                }
                // A start-ward key down with the drawer closed is recorded and not consumed, so
                // focus search moves into the rail. While the drawer is open, every start-ward
                // event is consumed, and the matching release clears the record.
                event.key == drawerOpenKey -> {
                    if (event.type == KeyEventType.KeyDown && !isDrawerOpen.value) {
                        // Remember the press so its release can be matched once the drawer is open.
                        pendingDrawerOpenDownTime.value = keyEvent.downTime
                        false
                    } else if (isDrawerOpen.value) {
                        if (event.type == KeyEventType.KeyUp && keyEvent.downTime == pendingDrawerOpenDownTime.value) {
                            pendingDrawerOpenDownTime.value = null
                        }
                        true
                    } else {
                        false
                    }
                }
                else -> false
            }
        }

    // The drawer's open state is driven by focus entering or leaving drawerContent; there is no
    // separate open/closed state passed in here.
    ModalNavigationDrawer(
        drawerContent = { drawerValue ->
            val isOpen = drawerValue == DrawerValue.Open
            LaunchedEffect(isOpen) {
                // Mirrors the drawer value for the key handler, and on close resets the session:
                // content may auto-focus again, the pending key and failure report are cleared, a
                // requested rail hides again if collapsed, and the next focus entry takes a new
                // capture.
                isDrawerOpen.value = isOpen
                if (isOpen) {
                    shouldAutoFocus.value = false
                } else {
                    shouldAutoFocus.value = true
                    pendingDrawerOpenDownTime.value = null
                    hasReportedFocusFailure.value = false
                    railOpening.value = false
                    captureJob.value?.cancel()
                    snapshotTaken.value = false
                }
            }
            val drawerWidth by animateDpAsState(
                targetValue = if (isOpen) DRAWER_WIDTH_OPEN else DRAWER_WIDTH_CLOSED,
                label = "drawerWidth",
            )
            val railAlpha by animateFloatAsState(
                targetValue = if (navRailHidden.value) 0f else 1f,
                label = "railAlpha",
            )
            val drawerInternalModifier = Modifier
                .width(drawerWidth)
                .fillMaxHeight()
                .graphicsLayer { alpha = if (railCollapsed && !railOpening.value) 0f else railAlpha }
                .onFocusChanged { state ->
                    // Capture the backdrop once per drawer session.
                    if (state.hasFocus && !snapshotTaken.value) {
                        // The flag is set before launching so that further focus changes within
                        // the same session do not start another capture.
                        snapshotTaken.value = true
                        captureJob.value?.cancel()
                        captureJob.value = coroutineScope.launch {
                            // Assigning the bitmap recomposes the drawer, which passes it to
                            // glassBackdrop. In right-to-left layouts the image is shifted by host
                            // width minus drawer width; for example a 1920 px host with a 410 px
                            // drawer shifts it left by 1510 px so the panel shows the pixels
                            // behind it.
                            backdropBitmap.value = hostView.drawToBitmap()
                        }
                    }
                }
                .glassBackdrop(
                    glassTier,
                    backdropBitmap.value,
                    { hostView.invalidate() },
                    { if (isRtl) hostView.width - with(density) { drawerWidth.toPx() } else 0f },
                    fill = GlassTokens.DrawerMinimalFill,
                    edge = GlassEdge.End,
                    edgeWidth = { drawerWidth },
                )
                .padding(
                    start = DRAWER_START_GUTTER,
                    end = DRAWER_END_GUTTER,
                    top = DRAWER_VERTICAL_PADDING,
                    bottom = DRAWER_VERTICAL_PADDING,
                )
                .semantics { isTraversalGroup = true }
            Column(
                modifier = drawerInternalModifier,
                verticalArrangement = BookendNavArrangement,
                horizontalAlignment = Alignment.Start,
            ) {
                val profileSelected = selectedRoute == "profiles"
                // focusRoute picks at most one of the three item kinds (profile, a destination or
                // settings), so only that kind's target branch attaches
                // firstNavItemFocusRequester.
                val profileFocusTarget = focusRoute == "profiles"
                DrawerSurfaceItem(
                    selected = profileSelected,
                    expanded = isOpen,
                    onClick = { onClickRoute("profiles") },
                    label = activeProfile.name,
                    icon = { _ ->
                        Avatar(
                            activeProfile.name,
                            activeProfile.id.hashCode(),
                            NAV_AVATAR_SIZE,
                            avatarId = activeProfile.avatarKey,
                            color = activeProfile.avatarColor,
                        )
                    },
                    modifier = if (profileFocusTarget) {
                        // In this branch the target flag is true, so only railHidden() decides
                        // focusability; the closed rail therefore always has this entry point. Up
                        // is cancelled so focus cannot leave the top of the rail, and end-ward
                        // moves go to the content.
                        Modifier
                            .focusRequester(firstNavItemFocusRequester)
                            .focusProperties {
                                canFocus = (isOpen || profileSelected || profileFocusTarget) && !railHidden()
                                end = contentFocusRequester
                                up = FocusRequester.Cancel
                            }
                    } else {
                        Modifier.focusProperties {
                            // In the closed rail a non-target profile item is focusable only when
                            // it is the selected route, which keeps focus from landing on
                            // arbitrary rail items.
                            canFocus = (isOpen || profileSelected) && !railHidden()
                            end = contentFocusRequester
                            up = FocusRequester.Cancel
                        }
                    },
                )
                // Destinations sit between the profile and settings items, so
                // BookendNavArrangement centres them in the middle of the rail.
                destinations.forEach { destination ->
                    val selected = selectedRoute == destination.route
                    val focusTarget = focusRoute == destination.route
                    val itemModifier = if (focusTarget) {
                        Modifier
                            .focusRequester(firstNavItemFocusRequester)
                            .focusProperties {
                                // Same rule as the profile item: the target destination stays
                                // focusable in the closed rail unless the rail is hidden.
                                canFocus = (isOpen || selected || focusTarget) && !railHidden()
                                end = contentFocusRequester
                            }
                    } else {
                        Modifier.focusProperties {
                            // Non-target destinations can take focus only when the drawer is open
                            // or they are the selected route; no up or down block is set, so focus
                            // can move freely between the profile and settings items.
                            canFocus = (isOpen || selected) && !railHidden()
                            end = contentFocusRequester
                        }
                    }
                    DrawerSurfaceItem(
                        selected = selected,
                        expanded = isOpen,
                        onClick = { onClickRoute(destination.route) },
                        label = destination.label,
                        icon = { content: Color ->
                            Icon(
                                destination.icon,
                                contentDescription = null,
                                modifier = Modifier.size(NAV_ICON_SIZE),
                                tint = content,
                            )
                        },
                        modifier = itemModifier,
                    )
                }
                // Settings is a fixed route not taken from destinations, pinned last so
                // BookendNavArrangement places it at the bottom.
                val settingsSelected = selectedRoute == "settings"
                val settingsFocusTarget = focusRoute == "settings"
                DrawerSurfaceItem(
                    selected = settingsSelected,
                    expanded = isOpen,
                    onClick = { onClickRoute("settings") },
                    label = stringResource(R.string.nav_settings),
                    icon = { content: Color ->
                        SettingsGearIcon(
                            tint = content,
                            modifier = Modifier.size(NAV_ICON_SIZE),
                            contentDescription = null,
                        )
                    },
                    modifier = if (settingsFocusTarget) {
                        Modifier
                            .focusRequester(firstNavItemFocusRequester)
                            .focusProperties {
                                canFocus = (isOpen || settingsSelected || settingsFocusTarget) && !railHidden()
                                end = contentFocusRequester
                                // Down is cancelled so focus cannot leave the bottom of the rail.
                                down = FocusRequester.Cancel
                            }
                    } else {
                        Modifier.focusProperties {
                            canFocus = (isOpen || settingsSelected) && !railHidden()
                            end = contentFocusRequester
                            // Same bottom block for the non-target case, with focusability limited
                            // as for the other non-target items.
                            down = FocusRequester.Cancel
                        }
                    },
                )
            }
        },
        modifier = drawerInteraction,
        content = {
            CompositionLocalProvider(
                LocalContentFocusRequester provides contentFocusRequester,
                LocalNavRailPadding provides DRAWER_WIDTH_CLOSED,
                LocalNavRailHidden provides navRailHidden,
                LocalOpenNavDrawer provides openNavDrawer,
                LocalShouldAutoFocus provides shouldAutoFocus.value,
            ) {
                // The content reads the shell's state through these locals: LocalShouldAutoFocus
                // carries the current value, so content reading it recomposes when the drawer
                // opens or closes, and LocalNavRailHidden passes the state object itself so
                // screens can write to it.
                content()
            }
        },
    )
}
