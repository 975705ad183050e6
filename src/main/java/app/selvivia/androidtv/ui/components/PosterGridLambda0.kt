/*
 * Serves two unrelated four-argument roles, chosen by classId. With classId 0 it is the item
 * content of a lazy grid. It draws a shimmering, poster-shaped placeholder and ignores the item
 * index, so every cell looks the same. Any other classId is a factory that builds
 * PlatformSelectionBehaviorsImpl from a coroutine context, an Android Context, a selected text
 * type and a locale list.
 */
package app.selvivia.androidtv.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.LazyGridItemScopeImpl
import androidx.compose.foundation.text.selection.PlatformSelectionBehaviorsImpl
import androidx.compose.foundation.text.selection.SelectedTextType
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.InternalComposeApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.intl.LocaleList
import androidx.tv.material3.LocalShapes
import kotlin.coroutines.CoroutineContext

class PosterGridLambda0(private val classId: Int) : Function4<Any, Any, Any, Any, Any> {
    @OptIn(InternalComposeApi::class)
    override fun invoke(p1: Any, p2: Any, p3: Any, p4: Any): Any {
        return when (classId) {
            0 -> {
                (p1 as LazyGridItemScopeImpl)
                (p2 as Int)
                val composer = p3 as GapComposer
                val changed = p4 as Int
                // shouldExecute reads the changed flags to decide whether the body runs; if not,
                // the existing content is kept by skipping to the group end. When it runs, the 2/3
                // aspect ratio makes the height 1.5 times the width, so a cell 120 dp wide gets a
                // placeholder 180 dp tall.
                if (composer.shouldExecute(changed and 0x0000_0081 != 0x0000_0080, changed and 0x00000001)) {
                    // Shimmering poster-shaped placeholder
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .aspectRatio(2f / 3f)
                            .clip(composer.consume(LocalShapes).medium)
                            .shimmerEffect(),
                        composer,
                        0
                    )
                } else {
                    composer.skipToGroupEnd()
                }
                // Item content returns nothing, so Unit is the result on both the run and skip
                // paths.
                Unit
            }
            else -> {
                val coroutineContext = p1 as CoroutineContext
                val context = p2 as Context
                val selectedTextType = p3 as SelectedTextType
                val localeList = p4 as LocaleList
                PlatformSelectionBehaviorsImpl(
                    coroutineContext,
                    context,
                    selectedTextType,
                    localeList
                )
            }
        }
    }
}
