/*
 * Tunes how TV lazy lists scroll. A composable remembers a TvBringIntoViewSpec and provides it to
 * its content through LocalBringIntoViewSpec, a suspend helper scrolls to an item with a spring,
 * and a modifier clips drawing. The composable turns caller flags and defaults into dirty bits,
 * skips when nothing changed, and registers a restart lambda so recomposition calls it again with
 * the same values.
 */
package app.selvivia.androidtv.ui.components

import androidx.arch.core.executor.TaskExecutor
import androidx.compose.animation.core.ArcSplineKt
import androidx.compose.animation.core.SpringSpec
import androidx.compose.foundation.gestures.BringIntoViewSpec_androidKt
import androidx.compose.foundation.lazy.LazyListMeasuredItem
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.platform.CompositionLocalsKt
import androidx.compose.ui.unit.Density
import androidx.tv.material3.`SwitchKt$$ExternalSyntheticLambda4`

/**
 * Spring used for soft scrolling of lazy lists.
 */
@JvmField
val TvSoftScrollSpec: SpringSpec<Float> = ArcSplineKt.`spring$default`(180.0f, null, 4)

/**
 * Provides a [TvBringIntoViewSpec] built from [pivotOffsetY] and [pivotOffsetX]
 * (rounded to pixels) to [content]. Both offsets default to 0.
 */
fun ProvideTvPivotOffset_AjpBEmI(
    pivotOffsetX: Float,
    pivotOffsetY: Float,
    content: ComposableLambdaImpl,
    composer: GapComposer,
    changed: Int,
    defaults: Int,
) {
    composer.startRestartGroup(-297753647)
    var offsetX = pivotOffsetX
    var offsetY = pivotOffsetY
    val defaultX = defaults and 1
    var dirty: Int
    // A defaulted argument marks its slot 6, so no comparison is made for it.
    if (defaultX != 0) {
        dirty = changed or 6
    } else if ((changed and 6) == 0) {
        dirty = (if (composer.changed(offsetX)) 4 else 2) or changed
    } else {
        dirty = changed
    }
    val defaultY = defaults and 2
    if (defaultY != 0) {
        dirty = dirty or 0x30
    } else if ((changed and 0x30) == 0) {
        dirty = dirty or (if (composer.changed(offsetY)) 32 else 16)
    }
    if ((defaults and 4) != 0) {
        dirty = dirty or 0x180
    } else if ((changed and 0x180) == 0) {
        // The third slot always compares the constant 0.0f and has its own default bit, 4.
        dirty = dirty or (if (composer.changed(0.0f)) 256 else 128)
    }
    if ((changed and 0xc00) == 0) {
        dirty = dirty or (if (composer.changedInstance(content)) 2048 else 1024)
    }
    // 1170 is 0x492, every slot reading "same" (2, 16, 128, 1024) with bit 0 clear; only then is
    // the group skipped.
    if (composer.shouldExecute(dirty and 1, (dirty and 0x493) != 1170)) {
        if (defaultX != 0) {
            offsetX = 0f
        }
        if (defaultY != 0) {
            offsetY = 0.0f
        }
        // Converts the horizontal offset from dp to whole pixels, e.g. 12 at density 2.0 gives 24.
        val offsetXPx = (composer.consume(CompositionLocalsKt.LocalDensity) as Density).roundToPx_0680j_4(offsetX)
        // The non-short-circuit or keeps composer.changed(offsetXPx) running on every pass, so its
        // stored value stays current.
        val invalid = ((dirty and 0x70) == 32) or ((dirty and 0x380) == 256) or composer.changed(offsetXPx)
        var remembered = composer.rememberedValue()
        // Empty marks the first composition, when nothing is stored yet.
        if (invalid || remembered == Composer.Companion.Empty) {
            remembered = TvBringIntoViewSpec(offsetY, 0.0f, offsetXPx)
            composer.updateRememberedValue(remembered)
        }
        val spec = remembered as TvBringIntoViewSpec
        // The content's flag bits move from 0xc00 down to 0x30, e.g. 2048 becomes 32.
        Stack.CompositionLocalProvider(
            BringIntoViewSpec_androidKt.LocalBringIntoViewSpec.`defaultProvidedValue$runtime`(spec),
            content,
            composer,
            ((dirty shr 6) and 0x70) or 8,
        )
    } else {
        composer.skipToGroupEnd()
    }
    // A null scope means nothing here can trigger recomposition, so no restart block is set.
    val scope = composer.endRestartGroup()
    if (scope != null) {
        scope.block = TvScrollSpecRestartLambda(offsetX, offsetY, content, changed, defaults)
    }
}

/**
 * Scrolls to [index] with [TvSoftScrollSpec] when the item is visible;
 * otherwise falls back to the list's own animated scroll.
 */
suspend fun animateScrollToItemSoft(state: LazyListState, index: Int) {
    val item = state.layoutInfo.visibleItemsInfo
        .firstOrNull { (it as LazyListMeasuredItem).index == index } as LazyListMeasuredItem?
    if (item != null) {
        // A visible item at offset 300 is scrolled by 300 to the list start, using
        // TvSoftScrollSpec.
        TaskExecutor.animateScrollBy(state, item.offset.toFloat(), TvSoftScrollSpec)
    } else {
        state.animateScrollToItem(index)
    }
}

/**
 * Draws the content through a clip that depends on [offset].
 */
fun Modifier.clipToNavRail_3ABfNKs(offset: Float): Modifier =
    ClipKt.drawWithContent(this, `SwitchKt$$ExternalSyntheticLambda4`(1, offset))
