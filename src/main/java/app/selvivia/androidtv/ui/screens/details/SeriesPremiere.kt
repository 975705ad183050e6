package app.selvivia.androidtv.ui.screens.details

import app.selvivia.androidtv.utils.ReleaseBannerKind

/** A series premiere date and the kind of release banner it belongs to. */
data class SeriesPremiere(val date: String, val kind: ReleaseBannerKind)
