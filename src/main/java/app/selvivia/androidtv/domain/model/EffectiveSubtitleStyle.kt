package app.selvivia.androidtv.domain.model

/**
 * Resolved subtitle style.
 *
 * @property fontColor subtitle font color.
 * @property background subtitle background.
 * @property bold whether subtitles are drawn bold.
 */
data class EffectiveSubtitleStyle(
    val fontColor: String,
    val background: String,
    val bold: Boolean,
)
