/*
 * Bundles the current subtitle style values with one change callback for each value, plus a reset
 * callback, so a single object carries both the state and the handlers.
 */
package app.selvivia.androidtv.ui.player

data class SubtitleStyleCallbacks(
    val fontColor: String,
    val background: String,
    val bold: Boolean,
    val subtitleSize: Int,
    val subtitleVerticalOffset: Int,
    val subtitleOpacity: Int,
    val onFontColorChange: (String) -> Unit,
    val onBackgroundChange: (String) -> Unit,
    val onBoldChange: (Boolean) -> Unit,
    val onSubtitleSizeChange: (Int) -> Unit,
    val onSubtitleVerticalOffsetChange: (Int) -> Unit,
    val onSubtitleOpacityChange: (Int) -> Unit,
    val onReset: () -> Unit,
)
