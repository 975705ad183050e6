/*
 * Top-level helpers that the repositories, details screen and player call. Most are CoroutineScope
 * extensions that launch one child coroutine per input item and return at once, giving every child
 * the same repository, semaphore, map or callback. One rewrites a single profile's settings inside
 * a DataStore edit. The rest write a player-state debug log line and start a similar-titles load
 * only when the details state calls for one.
 */
package app.selvivia.androidtv.data

import androidx.compose.foundation.relocation.BringIntoViewResponderNode
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.node.NodeCoordinator
import androidx.datastore.preferences.core.edit
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.compose.state.PresentationState
import app.selvivia.androidtv.domain.model.AgeFilter
import app.selvivia.androidtv.domain.model.CatalogDefinition
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.domain.stremio.CatalogResponse
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.network.ApiResult
import app.selvivia.androidtv.network.BackendHttpClient
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.network.ContentFiltersUpdate
import app.selvivia.androidtv.network.SyncRequest
import app.selvivia.androidtv.network.SyncResponse
import app.selvivia.androidtv.ui.player.PlayerLaunchState
import app.selvivia.androidtv.ui.screens.details.DetailChipMode
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.utils.AppLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.URLEncoder
import java.net.UnknownHostException
import kotlin.reflect.KProperty0

/**
 * The children run concurrently, and each writes into the same store map and reports through the
 * same onEach callback.
 */
fun CoroutineScope.launchNeeds(
  repository: CwEnrichmentRepository,
  needs: List<CwNeed>,
  store: MutableMap<String, Any>,
  onEach: (String, Any?) -> Unit,
) {
  needs.forEach { n ->
    launch { resolveNeed(repository, n, store, onEach) }
  }
}

fun CoroutineScope.launchUpdates(
  node: BringIntoViewResponderNode,
  coordinator: NodeCoordinator,
  boundsSource: Any,
  callback: Any,
): Job {
  // The Job of this coroutine is not returned, so cancelling the returned Job stops only the
  // callback coroutine.
  launch { applyToCoordinator(node, coordinator, boundsSource) }
  return launch { applyCallback(node, callback) }
}

fun CoroutineScope.launchCatalogs(
  definitions: List<CatalogDefinition>,
  semaphore: Semaphore,
  repository: CatalogRepositoryImpl,
  ageFilterContext: CatalogRepositoryImpl.AgeFilterContext,
) {
  // Every child receives the same semaphore and age filter context.
  definitions.forEach { definition ->
    launch { loadDefinition(semaphore, repository, ageFilterContext, definition) }
  }
}

/**
 * Returns the transformed settings, or null when no stored profile has the given id.
 */
suspend fun UserSettingsRepositoryImpl.updateProfileSettings(
  profileId: String,
  transform: (ProfileSettings) -> ProfileSettings,
): ProfileSettings? {
  // Assigned inside the edit block and read only after edit has finished.
  var updated: ProfileSettings? = null
  dataStore.edit { prefs ->
    val profiles = decodeProfiles(prefs)
    // Nothing is written when no profile has the requested id.
    if (profiles.none { it.id == profileId }) return@edit
    val nextProfiles = profiles.map { profile ->
      if (profile.id == profileId) {
        val nextSettings = transform(profile.settings)
        // If several profiles share the id, transform runs for each of them and the last result is
        // returned.
        updated = nextSettings
        profile.copy(settings = nextSettings)
      } else {
        profile
      }
    }
    // The whole profile list is re-encoded and stored again under a single key.
    prefs[UserSettingsRepositoryImpl.Keys.profilesJson] = encodeProfiles(nextProfiles)
  }
  return updated
}

fun CoroutineScope.launchPreviews(
  semaphore: Semaphore,
  repository: MetaRepository,
  onChunk: (String, Any?) -> Unit,
  previews: List<MetaPreview>,
) {
  previews.forEach { preview ->
    val rawId = preview.imdbId ?: preview.id
    val type = preview.type
    if (rawId != null && type != null) {
      // People and collections are reported without resolving any meta.
      if (type == "person" || type == "collection") {
        onChunk(rawId, null)
      } else {
        launch { resolveWindowMeta(semaphore, repository, type, rawId, onChunk, preview) }
      }
    }
  }
}

internal fun logPlayerState(
  presentationState: PresentationState,
  player: ExoPlayer,
  playbackState: State<Int>,
  playWhenReady: State<Boolean>,
  launchState: KProperty0<PlayerLaunchState?>,
) {
  // isLive is true only when the current launch state has content type "tv"; a null launch state
  // logs false.
  AppLog.w(
    "PlayerDebug",
    "coverSurface=${presentationState.coverSurface} state=${playbackState.value} playWhenReady=${playWhenReady.value} position=${player.currentPosition} buffered=${player.bufferedPosition} isLive=${launchState.get()?.contentType == "tv"}",
    null,
  )
}

fun loadSimilarIfEmpty(
  vm: DetailsViewModel,
  state: MutableState<DetailsUiState>,
  detailChipMode: State<DetailChipMode>,
  externalId: String,
  type: String,
) {
  // A load needs the SIMILAR chip, loaded meta and an empty similar list, so an already filled
  // list is never reloaded.
  if (detailChipMode.value == DetailChipMode.SIMILAR && state.value.meta != null && state.value.similarTitles.isEmpty()) {
    // Skipping while a load is running keeps repeated calls from starting duplicate requests.
    if (!state.value.similarTitlesLoading) {
      // The loaded meta id is used first, and externalId only when that id is null.
      vm.loadSimilarTitles(type, state.value.meta?.id ?: externalId)
    }
  }
}
