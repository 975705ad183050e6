package app.selvivia.androidtv.ui

import androidx.compose.ui.geometry.isUnspecified
import androidx.compose.ui.unit.Constraints

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings

import coil.size.Dimension
import coil.size.Size

import kotlinx.coroutines.flow.FlowCollector

import kotlin.math.roundToInt

/**
 * Collector shared by several mapped flows; [classId] selects which mapping is applied
 * before the value is passed on to [collector].
 */
class `LibraryViewModel$special$$inlined$map$1$2`(
    @JvmField val collector: FlowCollector<Any?>,
    @JvmField val classId: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (classId) {
            // Profile settings, or default settings when there is no profile
            0, 3 -> collector.emit((value as Profile?)?.settings ?: ProfileSettings())
            // No profile emits an empty string.
            1 -> collector.emit((value as Profile?)?.settings?.appLocaleTag ?: "")
            2 -> collector.emit((value as Profile?) != null)
            // Unlike 0 to 3, expects a non-null ProfileSettings; a null fails the cast.
            4 -> collector.emit((value as ProfileSettings).appLocaleTag)
            5 -> {
                val size = Size.fromComposeSize(value as androidx.compose.ui.geometry.Size)
                // A size that converts to null is skipped, not emitted.
                if (size != null) collector.emit(size)
            }
            6 -> {
                val size = Size.fromComposeConstraints(value as Constraints)
                if (size != null) collector.emit(size)
            }
            // Drops null values
            else -> if (value != null) collector.emit(value)
        }
    }
}

/** Converts a Compose size to a Coil size; null when either side is below half a pixel. */
private fun Size.Companion.fromComposeSize(composeSize: androidx.compose.ui.geometry.Size): Size? {
    // Must come before the half-pixel check: an unspecified size holds NaN, which fails that check
    // and would give null.
    if (composeSize.isUnspecified) return ORIGINAL
    // Negated so NaN sides also return null; e.g. 0.4 x 300 gives null.
    if (!(composeSize.width >= 0.5f && composeSize.height >= 0.5f)) return null
    // Infinite sides become Undefined; finite ones round, e.g. 99.5 to 100.
    val width = composeSize.width.takeIf { !it.isNaN() && !it.isInfinite() }?.roundToInt()
        ?.let(Dimension::Pixels) ?: Dimension.Undefined
    val height = composeSize.height.takeIf { !it.isNaN() && !it.isInfinite() }?.roundToInt()
        ?.let(Dimension::Pixels) ?: Dimension.Undefined
    return Size(width, height)
}

/** Converts layout constraints to a Coil size; null when the constraints are zero. */
private fun Size.Companion.fromComposeConstraints(composeConstraints: Constraints): Size? {
    if (composeConstraints.isZero) return null
    // Unbounded sides become Undefined; bounded sides use the max.
    val width =
        if (composeConstraints.hasBoundedWidth) Dimension.Pixels(composeConstraints.maxWidth)
        else Dimension.Undefined
    val height =
        if (composeConstraints.hasBoundedHeight) Dimension.Pixels(composeConstraints.maxHeight)
        else Dimension.Undefined
    return Size(width, height)
}
