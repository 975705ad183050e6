package app.selvivia.androidtv.ui.screens.settings

import app.selvivia.androidtv.R

/** The poster size choices (ProfileSettings.posterSize, the ids of PosterSize), with each label. */
enum class CardSizeOption(val id: String, val labelRes: Int) {
    SMALL("small", R.string.settings_card_size_small),
    STANDARD("standard", R.string.settings_card_size_standard),
    LARGE("large", R.string.settings_card_size_large),
}
