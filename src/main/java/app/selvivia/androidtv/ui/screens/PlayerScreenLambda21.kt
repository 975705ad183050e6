/*
 * Performs one action on a single shared MutableState, picked by classId. The action either clears
 * the state to null, sets a boolean or AddProfileStep.Choice, calls a stored function, drops the
 * last element of a stored list, or returns something built from or read out of the state. Only
 * branches 24, 26 and 28 return something other than Unit, and any unlisted classId sets false.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.MutableState

import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.components.AddProfileStep
import app.selvivia.androidtv.ui.screens.grid.gridScreenContentLambda41
import app.selvivia.androidtv.ui.screens.hub.hubPosterRowsScreenLambda11

internal class PlayerScreenLambda21(
    val state: MutableState<Any?>,
    val classId: Int
) : Function0<Any?> {
    override fun invoke(): Any? {
        val step = AddProfileStep.Choice
        when (classId) {
            0 -> state.value = null
            1 -> state.value = step
            2 -> state.value = false
            3 -> state.value = true
            4 -> state.value = true
            5 -> state.value = false
            6 -> state.value = false
            7 -> state.value = step
            8 -> state.value = step
            9 -> state.value = true
            10 -> state.value = true
            11 -> state.value = false
            12 -> state.value = false
            // Throws if the state holds null or anything that is not a function.
            13 -> (state.value as Function0<*>).invoke()
            14 -> state.value = true
            15 -> state.value = true
            16 -> state.value = null
            17 -> state.value = null
            18 -> state.value = true
            // dropLast(1) stores a new list, so observers see a fresh value, and an empty list
            // simply stays empty. A value that is not a list makes the cast throw.
            19 -> state.value = (state.value as List<*>).dropLast(1)
            20 -> state.value = null
            21 -> state.value = true
            22 -> state.value = (state.value as List<*>).dropLast(1)
            23 -> state.value = true
            24 -> return gridScreenContentLambda41(state)
            25 -> state.value = true
            26 -> return state.value as MetaPreview?
            27 -> state.value = true
            28 -> return hubPosterRowsScreenLambda11(state)
            else -> state.value = false
        }
        return Unit
    }
}
