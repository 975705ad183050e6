/*
 * Builds an ordered list of ExploreEntry values, each a label, icon, focus requester, optional
 * focus callback and click handler, and passes it to ExploreList together with a focused
 * requester, a focus callback and a key handler. Entries are added in a fixed order: episodes,
 * then trailer, cast, reviews and similar for movies, then collection, then random, and settings
 * last. Every section click goes through openExploreSection with the shared focusState and
 * focusState2. focusState3 holds the requester ExploreList gets as focused, focusState4 is raised
 * by settings, and focusState5 to focusState7 are handed to collapseExplore.
 */
package app.selvivia.androidtv.ui.screens.details.v2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Movie
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.Tv
import androidx.compose.material.icons.filled.VideoLibrary
import androidx.compose.material.icons.outlined.RateReview
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.res.stringResource
import app.selvivia.androidtv.R
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import kotlinx.coroutines.CoroutineScope

// Column of explore actions; which entries appear depends on the title.
@Composable
private fun ExploreEntriesContent(
    key: Long,
    preview: MetaPreview,
    isMovie: Boolean,
    model: DetailsViewModel,
    type: String,
    id: String,
    scope: CoroutineScope,
    animatable: Animatable<Float, AnimationVector1D>,
    uiState: MutableState<DetailsUiState>,
    hasEpisodes: Boolean,
    episodesRequester: FocusRequester,
    item: LibraryItem?,
    itemId: String,
    profile: Profile?,
    trailerRequester: FocusRequester,
    onPlayTrailer: () -> Unit,
    castRequester: FocusRequester,
    reviewsRequester: FocusRequester,
    similarRequester: FocusRequester,
    collectionsRequester: FocusRequester,
    onCollection: (Int) -> Unit,
    showRandom: Boolean,
    randomRequester: FocusRequester,
    list: List<VideoStream>,
    meta: Meta?,
    list2: ArrayList<MetaPreview>,
    map: Map<String, StreamSelections>,
    onRandom: (VideoStream, StreamSelections?) -> Unit,
    settingsRequester: FocusRequester,
    focusState: MutableState<FocusRequester>,
    focusState2: MutableState<FocusRequester>,
    focusState3: MutableState<FocusRequester>,
    focusState4: MutableState<Boolean>,
    focusState5: MutableState<FocusRequester>,
    focusState6: MutableState<FocusRequester>,
    focusState7: MutableState<FocusRequester>,
) {
    Column {
        // stringResource is composable, so every label is resolved here during composition rather
        // than inside the click lambdas, which run outside composition.
        val episodesText = stringResource(R.string.details_episodes)
        val trailerText = stringResource(R.string.context_menu_play_trailer)
        val settingsText = stringResource(R.string.details_quick_settings)
        val randomText = stringResource(R.string.details_random_episode)
        val castText = stringResource(R.string.details_cast_crew)
        val similarText = stringResource(R.string.details_similar_titles)
        val collectionText = stringResource(R.string.details_collections)
        val reviewsText = stringResource(R.string.details_reviews)

        // Collections are only offered for movies.
        val collectionTmdbId = uiState.value.meta?.collectionTmdbId?.takeIf { type == "movie" }

        // The add calls fix the entry order. For example, a movie with a collection id, no
        // episodes and showRandom false yields trailer, cast, reviews, similar, collection and
        // settings, six entries in all.
        val entries = buildList {
            if (hasEpisodes) {
                val episodesIcon = Icons.Default.Tv
                // The handler is rebuilt only when one of these six keys changes; otherwise the
                // same lambda instance is reused across recompositions.
                val episodesOnClick: () -> Unit = remember(uiState, item, model, itemId, id, profile) {
                    {
                        // The entry's own requester comes first; the cast, reviews and similar
                        // handlers below use the same call and differ only in this argument.
                        openExploreSection(
                            episodesRequester, item, model, itemId, id, profile,
                            uiState, focusState, focusState2
                        )
                    }
                }
                // The null fills the focus-callback slot; only the collection entry supplies one.
                add(ExploreEntry(episodesText, episodesIcon, episodesRequester, null, episodesOnClick))
            }
            if (isMovie) {
                val trailerIcon = Icons.Default.Movie
                // Wrapping onPlayTrailer keyed on itself gives a stable lambda until the caller
                // passes a different callback.
                val trailerOnClick: () -> Unit = remember(onPlayTrailer) {
                    { onPlayTrailer() }
                }
                add(ExploreEntry(trailerText, trailerIcon, trailerRequester, null, trailerOnClick))

                val castIcon = Icons.Default.People
                // Same call shape as the episodes handler, with castRequester as the section
                // requester.
                val castOnClick: () -> Unit = remember(uiState, item, model, itemId, id, profile) {
                    {
                        openExploreSection(
                            castRequester, item, model, itemId, id, profile,
                            uiState, focusState, focusState2
                        )
                    }
                }
                add(ExploreEntry(castText, castIcon, castRequester, null, castOnClick))

                val reviewsIcon = Icons.Outlined.RateReview
                val reviewsOnClick: () -> Unit = remember(uiState, item, model, itemId, id, profile) {
                    {
                        openExploreSection(
                            reviewsRequester, item, model, itemId, id, profile,
                            uiState, focusState, focusState2
                        )
                    }
                }
                add(ExploreEntry(reviewsText, reviewsIcon, reviewsRequester, null, reviewsOnClick))

                val similarIcon = Icons.Default.GridView
                val similarOnClick: () -> Unit = remember(uiState, item, model, itemId, id, profile) {
                    {
                        openExploreSection(
                            similarRequester, item, model, itemId, id, profile,
                            uiState, focusState, focusState2
                        )
                    }
                }
                add(ExploreEntry(similarText, similarIcon, similarRequester, null, similarOnClick))
            }
            // This depends on type being "movie" and a collection id being present, not on
            // isMovie, so the entry can appear even when the movie-only entries above are absent.
            if (collectionTmdbId != null) {
                val collectionIcon = Icons.Default.VideoLibrary
                // Focusing the collection entry resets focusState3 to FocusRequester.Default, and
                // that value is read back below as the requester passed to ExploreList.
                val collectionOnFocus: () -> Unit = remember {
                    { focusState3.value = FocusRequester.Default }
                }
                // collectionTmdbId is a key, so a different collection id produces a new handler
                // bound to that id.
                val collectionOnClick: () -> Unit = remember(model, onCollection, collectionTmdbId) {
                    {
                        // The model fetch is started before onCollection is called with the same
                        // id.
                        model.fetchCollection(collectionTmdbId)
                        onCollection(collectionTmdbId)
                    }
                }
                add(
                    ExploreEntry(
                        collectionText,
                        collectionIcon,
                        collectionsRequester,
                        collectionOnFocus,
                        collectionOnClick
                    )
                )
            }
            // showRandom is checked on its own, so a random entry can exist without the episodes
            // entry.
            if (showRandom) {
                val randomIcon = Icons.Default.Shuffle
                // Every argument of playRandomEpisode is a key, so the handler always sees the
                // current streams, meta, previews and selections.
                val randomOnClick: () -> Unit = remember(list, meta, list2, map, onRandom) {
                    { playRandomEpisode(list, meta, list2, map, onRandom) }
                }
                add(ExploreEntry(randomText, randomIcon, randomRequester, null, randomOnClick))
            }
            // Quick settings is always available.
            val settingsIcon = Icons.Default.Settings
            // Settings only sets focusState4 to true; nothing in this function sets it back.
            val settingsOnClick: () -> Unit = remember {
                { focusState4.value = true }
            }
            add(ExploreEntry(settingsText, settingsIcon, settingsRequester, null, settingsOnClick))
        }

        // Reading focusState3.value during composition makes this composable recompose when the
        // collection entry resets it.
        val focusedRequester = focusState3.value
        // Stores whichever requester ExploreList reports as focused in focusState5, which
        // collapseExplore receives when the key handler runs.
        val onFocused: (FocusRequester) -> Unit = remember {
            { focusState5.value = it }
        }
        // The Long key is wrapped as a Compose Key and handed to ExploreList next to onKey.
        val exploreKey = Key(key)
        // The collapse handler is keyed on the plain values it forwards; the state holders and
        // focusState5 to focusState7 are read through their MutableState wrappers.
        val onKey: () -> Unit = remember(preview, isMovie, model, type, id, scope, animatable) {
            {
                collapseExplore(
                    focusState5, preview, isMovie, model, type, id, scope,
                    focusState6, focusState7, animatable
                )
            }
        }
        // The second argument is passed as null.
        ExploreList(entries, null, focusedRequester, onFocused, exploreKey, onKey)
    }
}
