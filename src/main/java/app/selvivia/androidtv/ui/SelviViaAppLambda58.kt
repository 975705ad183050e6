/*
 * Renders one sidebar screen inside the navigation host. invoke reads the screenId argument from
 * the back-stack entry, finds the matching entry in the observed sidebarScreens list, and picks a
 * branch from its systemKey and viewType. Each branch opens its own replace group, remembers the
 * callbacks it hands on, and calls one screen composable with the captured controller, profile,
 * focus model and media callbacks. The three fallback paths share one shape: they remember an
 * effect block built from the controller and launch it. Remembered callbacks are keyed on the
 * objects they capture, so a new controller or model instance rebuilds them.
 */
package app.selvivia.androidtv.ui

import androidx.compose.animation.AnimatedContentScopeImpl
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda6`
import androidx.compose.runtime.Stack
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.stringResource
import androidx.core.math.MathUtils
import androidx.core.os.collectAsStateWithLifecycle
import androidx.core.os.getProviderSyncSettings
import androidx.navigation.NavBackStackEntry
import androidx.tv.material3.`ButtonKt$$ExternalSyntheticLambda1`
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Hub
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.SidebarScreen
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.screens.grid.GridScreen
import app.selvivia.androidtv.ui.screens.grid.GridScreenSource
import app.selvivia.androidtv.ui.screens.hub.HubFocusKey
import app.selvivia.androidtv.ui.screens.hub.resolveHub
import app.selvivia.androidtv.utils.AppLog
import app.selvivia.androidtv.utils.screenNameLabelRes
import coil.decode.DecodeUtils
import kotlin.jvm.functions.Function4

/**
 * Content of a sidebar screen destination: looks up the [SidebarScreen] named by the `screenId`
 * argument and renders it by its view type (built-in library board, hub, grid, chips or poster
 * rows). An unknown screen, an unresolvable hub or an unknown view type navigates away from a
 * LaunchedEffect instead.
 */
class SelviViaAppLambda58(
    val controller: RootPreservingNavHostController,
    val profile: Profile,
    val focusModel: FocusStateViewModel,
    val openMedia: (Any?, Any?, Any?) -> Unit,
    val libraryModel: LibraryViewModel,
    val openLayoutSettings: (Any?, Any?, Any?) -> Unit,
    val appModel: AppViewModel,
    val sidebarScreens: MutableState<List<SidebarScreen>>,
    val openPosterWall: (Any?) -> Unit,
) : Function4<AnimatedContentScopeImpl, NavBackStackEntry, GapComposer, Int, Unit> {

    /**
     * Called by the navigation host on each composition of this destination. Reading
     * sidebarScreens.value here makes the destination recompose whenever the list is replaced.
     */
    override fun invoke(scope: AnimatedContentScopeImpl, entry: NavBackStackEntry, composer: GapComposer, changedFlags: Int) {
        // Both the arguments bundle and the string may be absent. For example, "12" gives 12,
        // while "abc" or a missing key gives null.
        val requestedId = entry.arguments?.getString("screenId")?.toIntOrNull()
        // A missing or non-numeric screenId matches no screen.
        val screen = sidebarScreens.value.firstOrNull { requestedId != null && it.id == requestedId }
        // rememberedValue returns this sentinel for a slot that has never been written, and the
        // checks below use it to detect the first composition.
        val empty = Composer.Companion.Empty
        if (screen == null) {
            composer.startReplaceGroup(-856217752)
            // The effect block is rebuilt on first composition, or when the controller differs by
            // reference from the instance that was current when the block was stored.
            val controllerChanged = composer.changedInstance(controller)
            var leaveScreen = composer.rememberedValue()
            if (controllerChanged || leaveScreen === empty) {
                leaveScreen = `SelviViaAppKt$SelviViaApp$6$1$6$1$11$1$1`(controller, null, 0)
                composer.updateRememberedValue(leaveScreen)
            }
            // Navigate from an effect, never while composing.
            Stack.LaunchedEffect(composer, Unit, unchecked(leaveScreen))
            // Closes this branch's group before the early return, so every opened group is ended.
            composer.end(false)
            return
        }
        val hubType = screen.hubType
        val hubId = screen.hubId
        val viewType = screen.viewType
        val name = screen.name
        val id = screen.id
        // Opening and closing an empty group still records one group, so the sequence of groups
        // before the library check stays the same on every composition where a screen was found.
        composer.startReplaceGroup(-855869870)
        composer.end(false)
        // The library screen renders as the built-in board unless it carries its own rows.
        if (screen.systemKey == "library" && screen.rowCatalogIds == null) {
            // For example, a screen with systemKey "library" and a non-null rowCatalogIds skips
            // this branch and is dispatched by viewType below.
            composer.startReplaceGroup(-855480417)
            // Using `or` rather than `||` makes both change checks run on every composition. Each
            // check consumes its own slot, so skipping one would shift every later slot read.
            val openChanged = composer.changedInstance(focusModel) or composer.changed(openMedia)
            var openFromLibrary = composer.rememberedValue()
            if (openChanged || openFromLibrary === empty) {
                openFromLibrary = `ButtonKt$$ExternalSyntheticLambda1`(focusModel, 4, openMedia)
                composer.updateRememberedValue(openFromLibrary)
            }
            // The library branch returns right after drawing the board, so the label lookup and
            // the view-type dispatch below never run for it.
            MathUtils.LibraryBoardScreen(profile, unchecked(openFromLibrary), null, libraryModel, focusModel, composer, 36864)
            composer.end(false)
            return
        }
        composer.startReplaceGroup(-854724110)
        composer.end(false)
        // Returns a string resource id for the stored screen name, or null when there is none.
        val labelRes = screenNameLabelRes(name)
        val localizedName: String?
        if (labelRes == null) {
            // Each arm has its own group key, so the slots used by stringResource exist only
            // inside the non-null arm's group and switching between arms cannot misalign them.
            composer.startReplaceGroup(-854492169)
            composer.end(false)
            localizedName = null
        } else {
            composer.startReplaceGroup(-854492168)
            localizedName = stringResource(labelRes.toInt(), composer)
            composer.end(false)
        }
        // Falls back to the stored name: a name with no resource is shown unchanged.
        val label = localizedName ?: name
        // Only persisted screens (positive ids) get layout settings.
        val target = if (id > 0) {
            // The target carries the resolved label rather than the raw name, so layout settings
            // show the same title as the screen, along with its view type and sharing fields.
            LayoutSettingsTarget(LayoutSettingsTarget.Kind.Screen, id, label, viewType, screen.isShared, screen.attributedTo)
        } else {
            null
        }
        // Each matched arm ends with return, so only an unmatched view type reaches the fallback
        // after this when.
        when (viewType) {
            "hub" -> {
                composer.startReplaceGroup(-848632765)
                // Collecting appModel.hubs with the lifecycle makes this arm recompose whenever
                // the hub list emits. resolveHub then looks up the hub by the screen's hubId and
                // hubType.
                val hub = resolveHub(collectAsStateWithLifecycle(appModel.hubs, composer, 0).value as List<Hub>, hubId, hubType)
                if (hub == null) {
                    composer.startReplaceGroup(-848201369)
                    // The warning includes id, name, hubId and hubType, so the failed lookup can
                    // be traced from the log alone.
                    AppLog.w(
                        "SelviViaApp",
                        "screen " + id + " '" + name + "': unresolvable hub (hubId=" + hubId + ", hubType=" + hubType + ") \u2014 landing Home",
                        null
                    )
                    val controllerChanged = composer.changedInstance(controller)
                    var leaveScreen = composer.rememberedValue()
                    if (controllerChanged || leaveScreen === empty) {
                        leaveScreen = `SelviViaAppKt$SelviViaApp$6$1$6$1$11$1$1`(controller, null, 1)
                        composer.updateRememberedValue(leaveScreen)
                    }
                    // Using Unit as the key starts the effect once, when this arm enters
                    // composition; later recompositions do not restart it.
                    Stack.LaunchedEffect(composer, Unit, unchecked(leaveScreen))
                    composer.end(false)
                } else {
                    composer.startReplaceGroup(-847766625)
                    val controllerChanged = composer.changedInstance(controller)
                    var navigate = composer.rememberedValue()
                    if (controllerChanged || navigate === empty) {
                        navigate = `SelviViaAppKt$$ExternalSyntheticLambda71`(controller, 10)
                        composer.updateRememberedValue(navigate)
                    }
                    // The resolved label is passed to the hub surface. The navigate callback is
                    // keyed only on the controller, so recompositions with the same controller
                    // reuse it.
                    HubScreenSurface(hub, label, profile, focusModel, openMedia, unchecked(navigate), composer, 4096)
                    composer.end(false)
                }
                // Closes the outer hub group only after the inner arm group has closed, keeping
                // the nesting balanced.
                composer.end(false)
                return
            }
            "grid" -> {
                composer.startReplaceGroup(-850983340)
                // The application object must be a SelviViaApplication. Any other application class
                // makes this cast throw.
                val applicationContext = composer.consume(LocalContext).applicationContext
                // The container is one of the keys for the loader below, so a different container
                // instance rebuilds the loader.
                val container = (applicationContext as SelviViaApplication).container
                // screen and label are compared with equals: a screen entry with equal fields
                // keeps the stored loader, while a renamed or otherwise changed one rebuilds it.
                val sourceChanged = composer.changedInstance(container) or composer.changed(screen) or composer.changed(label)
                var loadItems = composer.rememberedValue()
                if (sourceChanged || loadItems === empty) {
                    loadItems = `SelviViaAppKt$SelviViaApp$6$1$6$1$11$5$1`(container, screen, label, null)
                    composer.updateRememberedValue(loadItems)
                }
                // Single wraps the one remembered loader as the grid's only item source.
                val source = GridScreenSource.Single(unchecked(loadItems))
                val controllerChanged = composer.changedInstance(controller)
                var navigate = composer.rememberedValue()
                if (controllerChanged || navigate === empty) {
                    navigate = `SelviViaAppKt$$ExternalSyntheticLambda71`(controller, 9)
                    composer.updateRememberedValue(navigate)
                }
                // The grid receives the layout target, which is null for ids of 0 or below,
                // together with the shared open-media and layout-settings callbacks.
                GridScreen(
                    source,
                    openMedia,
                    unchecked(navigate),
                    null,
                    getProviderSyncSettings(profile),
                    openLayoutSettings,
                    target,
                    false,
                    focusModel,
                    composer,
                    134217736,
                    136
                )
                composer.end(false)
                return
            }
            "chips" -> {
                composer.startReplaceGroup(1635101152)
                // The chips view passes the screen id and layout target to the discover screen and
                // reuses openLayoutSettings unchanged.
                DecodeUtils.DiscoverScreen(profile, openMedia, null, focusModel, id, null, openLayoutSettings, target, composer, 4096, 36)
                composer.end(false)
                return
            }
            "poster_rows" -> {
                composer.startReplaceGroup(-853877159)
                // The key scopes focus state to this screen: screen 7, for example, gets
                // ("custom_screen", "7") with no extra parts.
                val focusKey = HubFocusKey("custom_screen", id.toString(), emptyList())
                val commitChanged = composer.changedInstance(focusModel) or composer.changedInstance(focusKey)
                var commitFocus = composer.rememberedValue()
                if (commitChanged || commitFocus === empty) {
                    commitFocus = `Recomposer$$ExternalSyntheticLambda6`(focusModel, 18, focusKey)
                    composer.updateRememberedValue(commitFocus)
                }
                // ProvidePosterNavCommit supplies the remembered focus commit to the row content.
                // rememberComposableLambda keeps one content lambda instance at this key and swaps
                // in the newly captured values on each composition.
                ProvidePosterNavCommit(
                    unchecked(commitFocus),
                    rememberComposableLambda(
                        -766971330,
                        composer,
                        `SelviViaAppKt$$ExternalSyntheticLambda96`(
                            profile,
                            focusModel,
                            focusKey,
                            openMedia,
                            openPosterWall,
                            openLayoutSettings,
                            libraryModel,
                            screen,
                            target
                        )
                    ),
                    composer,
                    48
                )
                composer.end(false)
                return
            }
        }
        composer.startReplaceGroup(-847130102)
        // Any viewType not matched above is logged with the screen id before the screen is left
        // through the same remembered-effect pattern.
        AppLog.w("SelviViaApp", "screen " + id + ": unknown viewType " + viewType, null)
        val controllerChanged = composer.changedInstance(controller)
        var leaveScreen = composer.rememberedValue()
        if (controllerChanged || leaveScreen === empty) {
            leaveScreen = `SelviViaAppKt$SelviViaApp$6$1$6$1$11$1$1`(controller, null, 2)
            composer.updateRememberedValue(leaveScreen)
        }
        Stack.LaunchedEffect(composer, Unit, unchecked(leaveScreen))
        // Closes the fallback group; invoke ends here without rendering any screen content.
        composer.end(false)
    }

    // Remembered values come back untyped; the callee's parameter decides the type.
    @Suppress("UNCHECKED_CAST")
    private fun <T> unchecked(value: Any?): T = value as T
}
