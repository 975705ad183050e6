/*
 * Holds what the person screen shows (loading flag, error, person details, filmography and
 * department filter), all defaulting to an empty, idle state.
 */
package app.selvivia.androidtv.ui.screens.person

import app.selvivia.androidtv.domain.AddOnError
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.PersonDetails

data class PersonUiState(
    val isLoading: Boolean = false,
    val error: AddOnError? = null,
    val person: PersonDetails? = null,
    val filmography: List<MetaPreview> = emptyList(),
    val department: String? = null,
)
