/*
 * Holds six subtitle style values, a change callback for each taking the new value, and a reset
 * callback, so the style state and its handlers travel together as one immutable value.
 */
package app.selvivia.androidtv.ui.components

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
