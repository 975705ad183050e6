/*
 * Packs five captured values and an integer `classId` into one three-argument callback, and on
 * each call casts the captured values to the types the chosen branch needs. Branch 0 and the else
 * branch commit hub detail state on a `FocusStateViewModel` and then forward to a details
 * navigator. Branch 1 either runs a fallback directly or launches a coroutine that is handed the
 * fallback. Branch 2 emits `EpisodeProviderRows` inside composition. Branch 3 records a picked
 * stream, writes an autoplay launch state into the shared `_state` and opens the player, and every
 * branch returns `Unit`.
 */
package app.selvivia.androidtv.ui

import android.content.Context

import androidx.compose.foundation.`MutatorMutex$mutate$2`
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.HubItem
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Stream
import app.selvivia.androidtv.ui.components.EpisodeProviderRows
import app.selvivia.androidtv.ui.player._state
import app.selvivia.androidtv.ui.player.buildAutoplayLaunchState
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.StreamPick
import app.selvivia.androidtv.ui.screens.details.StreamsTarget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The meaning of `captured0` to `captured4` depends on `classId`; each branch casts them in a
 * fixed order, so callers must pass them in the order that branch expects or the casts throw
 * `ClassCastException`.
 */
class SelviViaAppLambda20(
    val captured0: Any?,
    val captured1: Any?,
    val captured2: Any?,
    val captured3: Any?,
    val captured4: Any?,
    val classId: Int
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Puts `$onSelect` first and tags the instance with `classId` 2, matching the order in which
     * branch 2 casts its captures; for example `$route` lands in `captured1` and `$requester` in
     * `captured4`.
     */
    constructor(
        `$route`: String,
        `$hubSlug`: String,
        `$providers`: List<*>,
        `$onSelect`: Function1<*, *>,
        `$requester`: FocusRequester
    ) : this(`$onSelect`, `$route`, `$hubSlug`, `$providers`, `$requester`, 2)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (this.classId) {
            0 -> {
                val `$viewModel` = captured0 as FocusStateViewModel
                val `$route` = captured1 as String
                val `$hubSlug` = captured2 as String
                val `$hubItemRoutePreset` = captured3 as List<*>
                val `$navigateToDetails` = captured4 as Function3<String, String, MetaPreview?, Any?>
                val contentType = p1 as String
                val contentId = p2 as String
                val meta = p3 as MetaPreview?
                `$viewModel`.commitHubDetailState(`$route`, `$hubSlug`, `$hubItemRoutePreset`)
                `$navigateToDetails`.invoke(contentType, contentId, meta)
            }

            1 -> {
                val `$scope` = captured0 as CoroutineScope
                val `$navController` = captured1 as RootPreservingNavHostController
                val `$context` = captured2 as Context
                val `$appViewModel` = captured3 as AppViewModel
                val `$onResult` = captured4 as Function3<*, *, *, *>
                val companyId = p1 as Int
                val companyName = p2 as String
                val companyDetail = p3 as String?
                val fallback = SelviViaAppLambda12(`$navController`, companyId, companyName, 0)
                // A null `companyDetail` skips the coroutine entirely and calls the fallback
                // directly on the calling thread.
                if (companyDetail == null) {
                    fallback.invoke()
                } else {
                    `$scope`.launch(
                        block = `MutatorMutex$mutate$2`(
                            `$context`,
                            `$appViewModel`,
                            companyName,
                            companyDetail,
                            fallback,
                            `$onResult`,
                            null,
                            9
                        ) as suspend CoroutineScope.() -> Unit
                    )
                }
                return Unit
            }

            2 -> {
                val `$onSelect` = captured0 as Function1<*, *>
                val `$route` = captured1 as String
                val `$hubSlug` = captured2 as String
                val `$providers` = captured3 as List<*>
                val `$episodeModeSelectionRequester` = captured4 as FocusRequester
                // `p1` is not read here; `p2` and `p3` carry the `Composer` and its change flags.
                val `$composer` = p2 as Composer
                val `$changed` = p3 as Int
                // The rows are emitted only when `shouldExecute` accepts the change bits;
                // otherwise `skipToGroupEnd` keeps the earlier output of this group in place.
                if (`$composer`.shouldExecute(`$changed` and 1, (`$changed` and 0x11) != 16)) {
                    EpisodeProviderRows(`$route`, `$hubSlug`, `$providers`, `$onSelect`, `$episodeModeSelectionRequester`, `$composer`, 24576)
                } else {
                    `$composer`.skipToGroupEnd()
                }
                return Unit
            }

            3 -> {
                val `$viewModel` = captured0 as DetailsViewModel
                val `$addons` = captured1 as List<Addon>
                val `$addonNameByUrl` = captured2 as Map<String, String>
                val `$openPlayer` = captured3 as Function2<String, String, Any?>
                val `$uiState` = captured4 as MutableState<DetailsUiState>
                val target = p1 as StreamsTarget
                val stream = p2 as Stream
                val addonUrl = p3 as String
                // `meta` and `streamsState` come from the `$uiState` snapshot taken before the
                // view model state is updated, so the launch state below is built from those
                // values, not from the updated state.
                val meta = `$uiState`.value.meta
                val streamsState = `$uiState`.value.streams
                val state = `$viewModel`._uiState
                // Remember the picked stream on the view model's streams state.
                while (true) {
                    val prev = state.value
                    var next = prev
                    val prevStreams = prev.streams
                    // When `streams` is null, `next` stays equal to `prev`, so the first
                    // `compareAndSet` succeeds without changing anything.
                    if (prevStreams != null) {
                        next = prev.copy(
                            streams = prevStreams.copy(
                                lastPick = StreamPick(stream, addonUrl, System.currentTimeMillis())
                            )
                        )
                    }
                    // If another writer replaced the state between reading `prev` and this write,
                    // `compareAndSet` fails and the loop re-reads and retries, so that concurrent
                    // update is not overwritten.
                    if (state.compareAndSet(prev, next)) break
                }
                val autoplayLaunch = buildAutoplayLaunchState(
                    meta,
                    target.contentType,
                    target.contentId,
                    `$addons`,
                    `$addonNameByUrl`,
                    target.subtitle
                )
                // A stream without a URL yields an empty `streamUrl` rather than null.
                val streamUrl = stream.url ?: ""
                // With no streams state the addon URLs come from `$addons` in order, so two addons
                // at URLs A and B give [A, B]; in that case `streamGroups` also becomes empty and
                // `preferredAutoplayAddonUrl` null.
                val addonUrls = if (streamsState != null) streamsState.addonUrls else `$addons`.map { it.url }
                // The launch state is written to the shared `_state` before `$openPlayer` is
                // called, so it is already set when the player is requested.
                _state = autoplayLaunch.copy(
                    streamUrl = streamUrl,
                    addonUrl = addonUrl,
                    addonUrls = addonUrls,
                    addonNameByUrl = if (streamsState != null) streamsState.addonNameByUrl else `$addonNameByUrl`,
                    preferredAutoplayAddonUrl = streamsState?.preferredAutoplayAddonUrl,
                    stream = stream,
                    streamGroups = if (streamsState != null) streamsState.groups else emptyList()
                )
                // The literal `_autoplay_` is passed first, followed by the meta name, or an empty
                // string when meta or its name is absent.
                `$openPlayer`.invoke("_autoplay_", meta?.name ?: "")
            }

            else -> {
                val `$viewModel` = captured0 as FocusStateViewModel
                val `$route` = captured1 as String
                val item = captured2 as HubItem
                val `$hubItemRoutePreset` = captured3 as List<*>
                val `$navigateToDetails` = captured4 as Function3<String, String, MetaPreview?, Any?>
                val contentType = p1 as String
                val contentId = p2 as String
                val meta = p3 as MetaPreview?

                `$viewModel`.commitHubDetailState(`$route`, item.slug, `$hubItemRoutePreset`)
                `$navigateToDetails`.invoke(contentType, contentId, meta)
            }
        }
        return Unit
    }
}
