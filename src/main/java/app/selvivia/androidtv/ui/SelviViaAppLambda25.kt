/*
 * Returns a default value chosen by `classId`: fresh mutable states, fixed numbers and flags,
 * `Unit`, `Size.Unspecified`, an `Int` list serializer, a new `FocusRequester`, an 80 dp width or
 * a generated gradient bitmap. Ids 0, 1, 2 and 10 throw `IllegalStateException` instead of
 * returning a value.
 */
package app.selvivia.androidtv.ui

import android.graphics.Bitmap
import android.graphics.Color

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.Dp

import kotlin.math.roundToInt

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

class SelviViaAppLambda25(val classId: Int) : Function0<Any?> {

    override fun invoke(): Any? {
        // Ids above 28 return a new instance with id 24, which returns `Unit` when it is invoked.
        when (this.classId) {
            0 -> throw IllegalStateException("No HiddenActions provided")
            1 -> throw IllegalStateException("No RecommendationVerdictActions provided")
            2 -> throw IllegalStateException("No PosterContextNavActions provided")
            // Each call creates a new `MutableState`, so two invocations never share the same
            // state.
            3 -> return mutableStateOf("board")
            4 -> return mutableStateOf("board")
            5 -> return Unit
            6 -> return Unit
            7 -> return Size.Unspecified
            8 -> return 0.0f
            9 -> return 1.0f
            10 -> throw IllegalStateException("No GlassToastController provided")
            11 -> {
                // 1x64 vertical gradient from transparent to 80% black.
                val bitmap = Bitmap.createBitmap(1, 64, Bitmap.Config.ARGB_8888)
                for (y in 0 until 64) {
                    // Alpha rises linearly and is rounded: y 0 gives 0, y 32 gives 104 (32 × 204 /
                    // 63 ≈ 103.6), and y 63 gives 204.
                    bitmap.setPixel(0, y, Color.argb((y * 204.0f / 63).roundToInt(), 0, 0, 0))
                }
                return bitmap.asImageBitmap()
            }
            12 -> return false
            13 -> return mutableStateOf(false)
            14 -> return -1
            15 -> return Unit
            16 -> return mutableStateOf(false)
            17 -> return mutableStateOf(false)
            18 -> return ListSerializer(Int.serializer())
            19 -> return ListSerializer(Int.serializer())
            20 -> return Unit
            21 -> return true
            22 -> return Unit
            23 -> return Unit
            24 -> return Unit
            25 -> return FocusRequester()
            26 -> return Dp(80f)
            27 -> return false
            28 -> return mutableStateOf(false)
            else -> return SelviViaAppLambda25(24)
        }
    }
}
