/*
 * Stores the arguments of one TraktAwareTitle call and replays that call whenever Compose invokes
 * the object with a Composer.
 */
package app.selvivia.androidtv.ui.components

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle

// Restart block that re-runs TraktAwareTitle with the captured arguments on recomposition
class TraktAwareTitleContent(
    private val text: String,
    private val style: TextStyle,
    private val color: Long,
    private val modifier: Modifier,
    private val showTraktIcon: Boolean,
    private val changed: Int,
    private val default: Int,
) : (Composer, Int) -> Unit {
    /**
     * The force argument is not read; the replayed call relies only on the captured flags.
     */
    override operator fun invoke(composer: Composer, force: Int) {
        // OR-ing 1 sets the lowest bit of changed, which marks the call as forced so it re-runs
        // instead of skipping; for example, 4 becomes 5.
        TraktAwareTitle(
            text = text,
            style = style,
            color = color,
            modifier = modifier,
            showTraktIcon = showTraktIcon,
            composer = composer,
            changed = updateChangedFlags(changed or 1),
            default = default,
        )
    }
}
