package app.selvivia.androidtv.ui.screens.discover

import android.content.Context
import app.selvivia.androidtv.R

/**
 * Options with equal type strings are equal (data class equality).
 */
data class MediaTypeOption(val type: String)

/** The chip label of the option: movies, series, or all for "mixed" and any other type. */
fun MediaTypeOption.displayName(context: Context): String = context.getString(
    when (type) {
        "movie" -> R.string.catalog_type_movies
        "series" -> R.string.catalog_type_series
        else -> R.string.catalog_type_all
    },
)
