package app.selvivia.androidtv.ui.screens.details.v2

import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.EpisodePlay
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRef
import app.selvivia.androidtv.ui.screens.details.ExpandedChipRow

// onSelectGenre callback: records the genre chip as the return target.
internal fun selectGenreCallback(
    model: DetailsViewModel,
    onSelectGenre: (String) -> Unit,
): (String) -> Unit = { name ->
    model.expandedReturnChip = ExpandedChipRef(ExpandedChipRow.GENRES, name)
    onSelectGenre(name)
}

// Review order callback: reloads the reviews in the new order when reviews are shown.
internal fun reviewsOrderCallback(
    model: DetailsViewModel,
    onOrderChange: (String) -> Unit,
): (String) -> Unit = { order ->
    onOrderChange(order)
    val reviews = model.uiState.value.reviews
    if (reviews != null) {
        // The reload runs only while reviews are shown, after onOrderChange has seen the new
        // order. It reuses the shown reviews' own type and imdbId, so the new order applies to the
        // same title. With no reviews, only onOrderChange runs.
        model.openReviews(reviews.type, reviews.imdbId, order)
    }
}

// Episode callback: records the episode and the time in seconds as the return target.
internal fun playEpisodeCallback(
    model: DetailsViewModel,
    onPlayEpisode: (Video) -> Unit,
): (Video) -> Unit = { video ->
    model.episodesReturnPlay = EpisodePlay(video, System.currentTimeMillis() / 1000)
    onPlayEpisode(video)
}

// onSelectPerson callback: records the cast person as the return target.
internal fun selectPersonCallback(
    model: DetailsViewModel,
    onSelectPerson: (Int) -> Unit,
): (Int) -> Unit = { personId ->
    model.castReturnPersonId = personId
    onSelectPerson(personId)
}
