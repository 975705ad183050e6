package app.selvivia.androidtv.domain.model

/**
 * Pure derivation/resolution functions between the v1 subtitle style preset
 * and the v2 (font color, background) pair.
 */
val validFontColors: Set<String> = SUBTITLE_FONT_COLOR_OPTIONS.toSet()
val validBackgrounds: Set<String> = SUBTITLE_BACKGROUND_OPTIONS.toSet()

/**
 * Derives the v1 [ProfileSettings.subtitleStylePreset] value a given
 * (font color, background) pair is closest to.
 */
fun deriveV1FromV2(color: String, background: String): String = when {
    background == "none" -> "outlined"
    // This must come before the generic solid branch, or yellow on solid would derive classic.
    // Yellow on semi_transparent still derives classic.
    background == "solid" && color == "yellow" -> "high_contrast"
    background == "solid" || background == "semi_transparent" ->
        "classic"
    else -> "outlined"
}

/**
 * Resolves the effective color/background pair a full [ProfileSettings]
 * row should render with:
 *  - v2 (font color, background) set AND valid -> those verbatim
 *  - else the v1 preset implies a pair (classic/high_contrast/outlined)
 *
 * subtitleBold has no v1 counterpart, so v1-only profiles render regular weight.
 */
fun resolveEffectiveStyle(settings: ProfileSettings): EffectiveSubtitleStyle {
    val color = settings.subtitleFontColor
    val background = settings.subtitleBackground

    // A v2 pair is used only whole. If either value is outside its option set, both fall back to
    // the preset, and the bold setting is dropped with them.
    if (settings.subtitleStyleV2Set &&
        color in validFontColors &&
        background in validBackgrounds
    ) {
        return EffectiveSubtitleStyle(
            color,
            background,
            settings.subtitleBold,
        )
    }
    return when (settings.subtitleStylePreset) {
        "classic" ->
            EffectiveSubtitleStyle("white", "semi_transparent", false)
        "high_contrast" ->
            EffectiveSubtitleStyle("yellow", "solid", false)
        else -> // outlined, or anything unrecognized
            EffectiveSubtitleStyle("white", "none", false)
    }
}
