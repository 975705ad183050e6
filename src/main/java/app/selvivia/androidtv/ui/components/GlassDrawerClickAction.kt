/*
 * Wraps a click callback in a zero-argument function whose invoke picks, by the classId fixed at
 * construction, whether the stored onClick runs for the stored isFocusable. Ids 2, 4 and 8 run
 * onClick only when isFocusable is false; every other id, including any value outside 0 to 9 that
 * falls to the else branch, runs it only when isFocusable is true.
 */
package app.selvivia.androidtv.ui.components

/**
 * All three values are captured once, so an instance takes the same branch on every call, and a
 * different focus state needs a new instance.
 */
class GlassDrawerClickAction(
    private val isFocusable: Boolean,
    private val onClick: () -> Unit,
    private val classId : Int
) : kotlin.jvm.functions.Function0<kotlin.Unit> {
    override fun invoke() {
        // Each branch returns Unit whether or not onClick ran, so the result never tells a caller
        // which path was taken.
        return when(classId) {
            0 ->{
                if (isFocusable)
                    onClick()
                else {}
                return kotlin.Unit
            }
            1 -> {
                if (isFocusable)
                    onClick()
                else {}
                return kotlin.Unit
            }
            2 -> {
                if (isFocusable)
                {}
                else {
                    onClick()
                }
                return kotlin.Unit
            }
            3 -> {
                if (isFocusable)
                    onClick()
                else {}
                return kotlin.Unit
            }
            4 -> {
                if (isFocusable)
                {}
                else {
                    onClick()
                }
                return kotlin.Unit
            }
            5 -> {
                if (isFocusable)
                    onClick()
                else {}
                return kotlin.Unit
            }
            6 -> {
                if (isFocusable)
                    onClick()
                else {}
                return kotlin.Unit
            }
            7 -> {
                if (isFocusable)
                    onClick()
                else {}
                return kotlin.Unit
            }
            8 -> {
                if (isFocusable)
                {}
                else {
                    onClick()
                }
                return kotlin.Unit
            }
            9 ->{
                if (isFocusable)
                    onClick()
                else {}
                return kotlin.Unit
            }
            else -> {
                if (isFocusable)
                    onClick()
                else {}
                return kotlin.Unit
            }
        }
    }
}
