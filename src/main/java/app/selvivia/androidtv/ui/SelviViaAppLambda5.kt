/*
 * Packs a set of unrelated zero-argument UI and network actions into one Function0. A constructor
 * fills four untyped slots, and invoke() casts them back according to classId. The actions cover
 * hub and layout focus state in FocusStateViewModel, a diagnostics request, list-picker and drawer
 * choices, player menu dismissal, profile and PIN selection, recent-search removal, toast and
 * recovery-email handling, subtitle list scrolling and YouTube WebView setup. The caller must put
 * values in the slots the chosen branch reads; a mismatch only shows up as a ClassCastException
 * when invoke() runs. Branch 2 returns the built OkHttp Request, and every other branch returns
 * Unit.
 */
package app.selvivia.androidtv.ui

import android.webkit.WebSettings

import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.InfiniteRepeatableSpec
import androidx.compose.animation.core.InfiniteTransition
import androidx.compose.animation.core.TargetBasedAnimation
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.viewModelScope

import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.DiagnosticEventRequest
import app.selvivia.androidtv.ui.components.DrawerAction
import app.selvivia.androidtv.ui.components.DrawerLevel
import app.selvivia.androidtv.ui.components.GlassToastController
import app.selvivia.androidtv.ui.components.LayoutSettingsTarget
import app.selvivia.androidtv.ui.components.ListPickerItem
import app.selvivia.androidtv.ui.components.NewListTarget
import app.selvivia.androidtv.ui.components.`PlayerControls$lambda$12`
import app.selvivia.androidtv.ui.components.`PlayerControls$showControls`
import app.selvivia.androidtv.ui.profilewizard.normalizedRecoveryEmail
import app.selvivia.androidtv.ui.screens.discover.CatalogOption
import app.selvivia.androidtv.ui.screens.discover.DiscoverUiState
import app.selvivia.androidtv.ui.screens.hub.HubChipsSource
import app.selvivia.androidtv.ui.screens.search.NativeSearchUiState
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel
import app.selvivia.androidtv.ui.screens.search.`NativeSearchViewModel$removeRecentSearch$2`
import app.selvivia.androidtv.ui.takeover.`SubtitleTakeoverContentKt$SubtitleTakeoverContent$3$1$1`

import coil.compose.`UtilsKt$$ExternalSyntheticLambda2`
import coil.disk.`DiskLruCache$$ExternalSyntheticLambda0`

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.LegacyYouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.`WebViewYouTubePlayer$initWebView$2`

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One instance stands for exactly one action, fixed at construction, and it can be invoked any
 * number of times with the same captured values.
 */
class SelviViaAppLambda5 : Function0<Any?> {
    // Selects which of the merged lambda bodies runs in invoke()
    val classId: Int
    /**
     * Untyped payload slots whose meaning depends on classId; branches don't read them in
     * first-to-fourth order, e.g. branch 2 keeps the request in fourth and the base URL in second.
     */
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(client: BackendHttpClient, request: DiagnosticEventRequest, baseUrl: String, token: String) {
        // Fixes classId 2; the request goes into fourth and the base URL and token into second and
        // third, matching the casts in the diagnostics branch.
        classId = 2
        first = client
        fourth = request
        second = baseUrl
        third = token
    }

    /**
     * Builds the layout-swap-anchor action (classId 10); invoke() reads the last slot as
     * State<DiscoverUiState>, so the state passed here must hold a DiscoverUiState.
     */
    constructor(source: HubChipsSource?, model: FocusStateViewModel, target: LayoutSettingsTarget, state: MutableState<*>) {
        classId = 10
        second = source
        first = model
        third = target
        fourth = state
    }

    /**
     * Builds the hub-detail commit action (classId 9), with the chips source stored in third and
     * the view model in first.
     */
    constructor(source: HubChipsSource?, model: FocusStateViewModel, hubSlug: String?, customScreenId: Int?) {
        classId = 9
        third = source
        first = model
        second = hubSlug
        fourth = customScreenId
    }

    /**
     * General form for the remaining branches: slots are stored in argument order and the caller
     * supplies classId.
     */
    constructor(first: Any?, second: Any?, third: Any?, fourth: Any?, classId: Int) {
        this.classId = classId
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * A call whose third argument is statically a String? resolves to this overload, so that
     * argument is stored in second, not third, and the second argument goes into third.
     */
    constructor(first: Any?, third: Any?, second: String?, fourth: Any?, classId: Int) {
        this.classId = classId
        this.first = first
        this.third = third
        this.second = second
        this.fourth = fourth
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        // Only branch 10 assigns this, and it stays null when neither a slug nor a catalog is
        // found.
        var anchor: LayoutSwapAnchor? = null
        return when (classId) {
            // Commits hub detail state straight from the three stored values; the list is cast
            // without checking its element type.
            0 -> {
                (first as FocusStateViewModel).commitHubDetailState(second as String?, third as String?, fourth as List<Nothing>)
                Unit
            }
            // Retargets an infinite float animation, and does so only when the new start or end
            // differs from the current ones, so repeated calls with equal values leave the running
            // animation alone.
            1 -> {
                val initialValue = first as Float
                val state = second as InfiniteTransition.TransitionAnimationState<Float, AnimationVector1D>
                val targetValue = third as Float
                val spec = fourth as InfiniteRepeatableSpec<Float>
                if (!initialValue.equals(state.initialValue) || !targetValue.equals(state.targetValue)) {
                    state.initialValue = initialValue
                    state.targetValue = targetValue
                    state.animation = TargetBasedAnimation(spec, Float.VectorConverter, initialValue, targetValue, null)
                    state.`this$0`.`refreshChildNeeded$delegate`.value = true
                    // Clearing isFinished and setting startOnTheNextFrame makes the rebuilt
                    // animation start over on the next frame instead of continuing the old one.
                    state.isFinished = false
                    state.startOnTheNextFrame = true
                }
                Unit
            }
            // Builds a POST to the diagnostics endpoint with the request encoded as JSON by the
            // client's serializer, and returns it without executing it.
            2 -> {
                val backendHttpClient = first as BackendHttpClient
                val diagnosticEventRequest = fourth as DiagnosticEventRequest
                val baseUrl = second as String
                val token = third as String?
                val bodyString = backendHttpClient.json.encodeToString(DiagnosticEventRequest.serializer(), diagnosticEventRequest)
                val builder = Request.Builder()
                // trimEnd removes every trailing slash, so a base of "h/api//" and a base of
                // "h/api" both become "h/api/diagnostics".
                builder.url(baseUrl.trimEnd('/') + "/diagnostics")
                builder.addHeader("Authorization", "Bearer " + token)
                builder.method("POST", bodyString.toRequestBody("application/json".toMediaType()))
                builder.build()
            }
            // A picked item is stored with its target for later handling, and onDone runs either
            // way, so a null item just closes the picker.
            3 -> {
                val item = first as ListPickerItem?
                val onDone = second as () -> Unit
                val target = third as NewListTarget
                val pendingTarget = fourth as MutableState<Any?>
                if (item != null) {
                    pendingTarget.value = Pair(target, item)
                }
                onDone()
                Unit
            }
            // Actions that open a list picker hide the drawer and push a ListPicker level instead
            // of dismissing; all other actions run their click handler and then dismiss.
            4 -> {
                val action = first as DrawerAction
                val onDismiss = second as () -> Unit
                val visible = third as MutableState<Boolean>
                val levels = fourth as MutableState<List<DrawerLevel>>
                if (action.opensListPicker) {
                    visible.value = false
                    // The + operator builds a new list, so the state receives a new reference and
                    // observers see the change.
                    levels.value = levels.value + DrawerLevel.ListPicker
                } else {
                    action.onClick()
                    onDismiss()
                }
                Unit
            }
            // Closes the player menu and shows the controls again; clearFocus(true) forces focus
            // off even where the focused node would not give it up.
            5 -> {
                val focusManager = first as FocusManager
                val menuVisible = second as MutableState<Boolean>
                val controlsVisible = third as MutableState<Boolean>
                val lastInteraction = fourth as MutableLongState
                focusManager.clearFocus(true)
                menuVisible.value = false
                `PlayerControls$showControls`(controlsVisible, lastInteraction)
                Unit
            }
            // Closes the menu, reports false to the caller's visibility callback and records the
            // current time as the last interaction.
            6 -> {
                val focusManager = first as FocusManager
                val onVisibilityChange = second as (Boolean) -> Unit
                val menuVisible = third as MutableState<Boolean>
                val lastInteraction = fourth as MutableLongState
                focusManager.clearFocus(true)
                val hidden = false
                menuVisible.value = hidden
                onVisibilityChange(hidden)
                `PlayerControls$lambda$12`(lastInteraction, System.currentTimeMillis())
                Unit
            }
            // Same close-and-stamp sequence as branch 6, but onAction runs last, after focus is
            // cleared and the menu is hidden.
            7 -> {
                val focusManager = first as FocusManager
                val onAction = second as () -> Unit
                val menuVisible = third as MutableState<Boolean>
                val lastInteraction = fourth as MutableLongState
                focusManager.clearFocus(true)
                menuVisible.value = false
                `PlayerControls$lambda$12`(lastInteraction, System.currentTimeMillis())
                onAction()
                Unit
            }
            // A profile with a PIN is staged for the PIN prompt and any earlier error is cleared;
            // a profile without one is selected at once by its id.
            8 -> {
                val profile = first as Profile
                val onSelect = second as (Any?) -> Unit
                val pinProfile = third as MutableState<Any?>
                val pinError = fourth as MutableState<Any?>
                if (profile.hasPinSet) {
                    pinProfile.value = profile
                    pinError.value = null
                } else {
                    onSelect(profile.id)
                }
                Unit
            }
            // A chips source commits its system key and preset order; without one, a custom screen
            // id commits ("custom_screen", id as text, empty list), e.g. 42 gives
            // ("custom_screen", "42", []); with neither, nothing is committed.
            9 -> {
                val source = third as HubChipsSource?
                val model = first as FocusStateViewModel
                val hubSlug = second as String?
                val customScreenId = fourth as Int?
                if (source != null) {
                    model.commitHubDetailState(source.systemKey, hubSlug, source.presetOrder)
                } else if (customScreenId != null) {
                    model.commitHubDetailState("custom_screen", customScreenId.toString(), emptyList())
                }
                Unit
            }
            // Records where focus should land after a layout swap: a hub source with no fixed item
            // anchors on the applied hub item's slug (kind 2), and any other case anchors on the
            // selected catalog's definition id (kind 1).
            10 -> {
                val source = second as HubChipsSource?
                val model = first as FocusStateViewModel
                val target = third as LayoutSettingsTarget
                val uiState = fourth as State<DiscoverUiState>
                if (source != null && source.fixedItem == null) {
                    val hubItems = uiState.value.hubItems
                    // getOrNull turns an applied index outside hubItems, such as -1 or one past a
                    // list that shrank, into null, which leaves no anchor.
                    val appliedItem = hubItems.getOrNull(uiState.value.appliedHubItemIndex) as HubItem?
                    if (appliedItem != null) {
                        val slug = appliedItem.slug
                        if (slug != null) {
                            anchor = LayoutSwapAnchor(2, null, slug)
                        }
                    }
                } else {
                    val selectedCatalog: CatalogOption? = uiState.value.selectedCatalog
                    if (selectedCatalog != null) {
                        val id = selectedCatalog.definition.id
                        anchor = LayoutSwapAnchor(1, id, null)
                    }
                }
                // This runs even when anchor is null, so a missing slug or catalog still stores a
                // null anchor under target.anchorKey.
                model.setLayoutSwapAnchor(target.anchorKey, anchor)
                Unit
            }
            // Commits hub detail state for a chosen hub item, with the item's slug as the hub
            // identifier.
            11 -> {
                val model = first as FocusStateViewModel
                val systemKey = second as String?
                val item = third as HubItem
                val presetOrder = fourth as List<Nothing>
                model.commitHubDetailState(systemKey, item.slug, presetOrder)
                Unit
            }
            // Drops the query from recent searches in UI state right away, then launches the
            // stored removal, and remembers the focused index for restoring focus.
            12 -> {
                val model = first as NativeSearchViewModel
                val query = second as String
                val focusedIndex = third as MutableIntState
                val restoreIndex = fourth as MutableState<Any?>
                val uiStateFlow = model._uiState
                // If another update replaces the state between the read and compareAndSet, the
                // filter reruns on the fresh value so that update isn't lost; every equal entry
                // goes, e.g. [a, b, a] with query a becomes [b].
                do {
                    val current: NativeSearchUiState = uiStateFlow.value
                    val remaining = ArrayList<String>()
                    for (search in current.recentSearches) {
                        if (search != query) {
                            remaining.add(search)
                        }
                    }
                } while (!uiStateFlow.compareAndSet(current, current.copy(recentSearches = remaining)))
                model.viewModelScope.launch(
                    block = `NativeSearchViewModel$removeRecentSearch$2`(model, query, null, 0)
                        as suspend CoroutineScope.() -> Unit
                )
                // Keeps the index that was focused when the call was made.
                restoreIndex.value = focusedIndex.intValue
                Unit
            }
            // Passes show a new object built from the toast controller, message and result
            // callback; nothing else happens in this branch.
            13 -> {
                val show = first as (Any?) -> Unit
                val controller = third as GlassToastController
                val message = second as String?
                val onResult = fourth as (Any?) -> Unit
                show(`UtilsKt$$ExternalSyntheticLambda2`(controller, message, onResult, 7))
                Unit
            }
            // Checks the recovery email: when normalizedRecoveryEmail returns null the error flag
            // is set and the keyboard stays up; otherwise the keyboard, if any, is hidden and the
            // normalized address is submitted.
            14 -> {
                val keyboardController = first as SoftwareKeyboardController?
                val onSubmit = second as (String) -> Unit
                val emailField = third as State<TextFieldValue>
                val showError = fourth as MutableState<Boolean>
                val email = normalizedRecoveryEmail(emailField.value.annotatedString.text)
                if (email == null) {
                    showError.value = true
                } else {
                    keyboardController?.hide()
                    onSubmit(email)
                }
                Unit
            }
            // Starts a coroutine in the given scope with the selection state, list state and
            // items, and returns without waiting for it to finish.
            15 -> {
                val scope = first as CoroutineScope
                val selection = second as MutableState<Any?>
                val listState = third as LazyListState
                val items = fourth as List<Any?>
                scope.launch(
                    block = `SubtitleTakeoverContentKt$SubtitleTakeoverContent$3$1$1`(selection, listState, items, null, 2)
                        as suspend CoroutineScope.() -> Unit
                )
                Unit
            }
            else -> {
                // Any classId outside 0 to 15 lands here: it prepares the YouTube player WebView,
                // loads the bundled player HTML with the video id and player vars filled in, and
                // then attaches a chrome client.
                val view = first as LegacyYouTubePlayerView
                val options = third as IFramePlayerOptions
                val videoId = second as String?
                val listener = fourth as AbstractYouTubePlayerListener
                val webViewYouTubePlayer = view.webViewYouTubePlayer
                // The init listener is installed before the page is loaded, so it is in place
                // before any page script runs.
                webViewYouTubePlayer.youTubePlayerInitListener = `DiskLruCache$$ExternalSyntheticLambda0`(20, listener)
                val settings: WebSettings = webViewYouTubePlayer.settings
                settings.javaScriptEnabled = true
                // Lets the embedded player start playback without a user tap.
                settings.mediaPlaybackRequiresUserGesture = false
                settings.cacheMode = WebSettings.LOAD_DEFAULT
                // These names are the JavaScript globals through which page script reaches the two
                // Kotlin objects.
                webViewYouTubePlayer.addJavascriptInterface(webViewYouTubePlayer.youTubePlayerBridge, "YouTubePlayerBridge")
                webViewYouTubePlayer.addJavascriptInterface(webViewYouTubePlayer.youTubePlayerCallbacks, "YouTubePlayerCallbacks")
                val stream: InputStream = webViewYouTubePlayer.resources.openRawResource(R.raw.ayp_youtube_player)
                // use closes the stream even when reading fails; a read error is rethrown as a
                // RuntimeException without the original cause.
                val html = stream.use {
                    try {
                        BufferedReader(InputStreamReader(it, "utf-8")).readLines().joinToString("\n")
                    } catch (e: Exception) {
                        throw RuntimeException("Can't parse HTML file.")
                    }
                }
                // A null video id becomes the JavaScript value undefined; otherwise the id is
                // wrapped in single quotes, e.g. abc becomes 'abc'.
                val page = html
                    .replace("<<injectedVideoId>>", if (videoId != null) "'" + videoId + "'" else "undefined", false)
                    .replace("<<injectedPlayerVars>>", options.toString(), false)
                // The origin from the player options serves as the page's base URL, which sets the
                // origin the loaded page runs under.
                val origin = options.playerOptions.getString("origin")
                webViewYouTubePlayer.loadDataWithBaseURL(origin, page, "text/html", "utf-8", null)
                webViewYouTubePlayer.webChromeClient = `WebViewYouTubePlayer$initWebView$2`(webViewYouTubePlayer)
                Unit
            }
        }
    }
}
