/*
 * Runs one of several one-argument callbacks picked by classId, each reading the single State
 * given at construction and casting it and the argument to what that branch needs, so a wrong
 * pairing fails with a cast exception when invoked. Branches 0 and 7 look up a profile by id in
 * the AppUiState, 1 and 4 to 6 set a graphics layer's alpha, 2 and 3 pass the argument to a
 * function held in the state, and any other id paints a shimmer band across a DrawScope.
 */
package app.selvivia.androidtv

import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ReusableGraphicsLayerScope
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.drawscope.DrawScope

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.AppUiState
import app.selvivia.androidtv.ui.LocalLibraryItems

import kotlin.jvm.internal.Lambda

// The class id selects which of the merged lambdas runs.
class MainActivityOnCreate11Lambda1(
    private val state: State<*>,
    private val classId: Int
) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        var result: Any? = null
        val unit = Unit
        when (classId) {
            0 -> {
                val pid = p1 as String
                val listState = state
                val list = (listState.value as AppUiState).profiles
                val iterator = list.iterator()
                while (true) {
                    if (!iterator.hasNext()) break
                    val element = iterator.next()
                    element as Profile
                    // Linear scan returning the first profile whose id equals pid, so with
                    // duplicate ids the earlier one wins; with no match or an empty list, result
                    // stays null and null is returned.
                    if (element.id == pid) {
                        return element
                    }
                }
                return result
            }
            1 -> {
                p1 as ReusableGraphicsLayerScope
                val stateFloat = state
                val valueFloat = (stateFloat.value as Number).toFloat()
                // The state may hold any Number, and it is narrowed to Float before it becomes the
                // layer alpha.
                p1.alpha = valueFloat
                return unit
            }
            2 -> {
                val start = p1 as Number
                // The stored function's Float result is returned directly instead of Unit.
                return (state.value as Function1<Float, Float>)
                    .invoke(start.toFloat())
            }
            3 -> {
                p1 as Offset
                (state.value as Function1<Offset, Unit>)
                    .invoke(p1)
                return unit
            }
            4 -> {
                p1 as ReusableGraphicsLayerScope
                p1.alpha = (state.value as Number).toFloat()
                return unit
            }
            5 -> {
                p1 as ReusableGraphicsLayerScope
                p1.alpha = (state.value as Number).toFloat()
                return unit
            }
            6 -> {
                p1 as ReusableGraphicsLayerScope
                p1.alpha = (state.value as Number).toFloat()
                return unit
            }
            7 -> {
                val id = p1 as String
                val local = LocalLibraryItems
                val list = (state.value as AppUiState).profiles
                val iterator = list.iterator()
                while (true) {
                    if (!iterator.hasNext()) break
                    val next = iterator.next()
                    next as Profile
                    // Same lookup as branch 0, ended with break: the first matching profile is
                    // kept, otherwise null.
                    if (next.id == id) {
                        result = next
                        break
                    }
                }
                return result
            }
            else -> {
                // Shimmer band that sweeps from one width left of the box to its right edge.
                p1 as DrawScope
                val size = p1.size
                val width = size.width
                val sum = p1.size.width + width
                val value = (state.value as Number).toFloat()
                val mul = value * sum
                // base is the band's left x and the band is one width wide: with width 200 the
                // travel is 400, so a state of 0 puts the band at -200..0, 0.25 at -100..100 and 1
                // at 200..400.
                val base = mul + -width
                val white = Color.White
                val alpha = white.copy(alpha = 0.05f)
                val alpha2 = white.copy(alpha = 0.12f)
                val alpha3 = white.copy(alpha = 0.05f)
                val colors = listOf(alpha, alpha2, alpha3)

                val start = Offset(base, 0f)
                val end = Offset(base + width, 0f)
                // Clamp carries the end colours past both offsets, so the rest of the rect gets
                // the 0.05 tint and only the band peaks at 0.12.
                val gradient = Brush.linearGradient(colors, start, end, TileMode.Clamp)
                p1.drawRect(
                    brush = gradient
                )
                return unit
            }
        }
    }
}
