package app.selvivia.androidtv.ui.components

/**
 * Click action of the PIN pad. Variant 1 removes the last character of [digit] (backspace);
 * the other variants pass [digit] on unchanged.
 */
@Suppress("FunctionNaming")
class PinEntryDialogLambda7(
    val onDigit: (String) -> Unit,
    val digit: String,
    val variant: Int,
) : Function0<Unit> {

    /**
     * Defaults to variant 1, the backspace action.
     */
    constructor(digit: String, onDigit: (String) -> Unit) : this(onDigit, digit, 1)

    override operator fun invoke() {
        when (variant) {
            0 -> onDigit(digit)
            1 -> {
                // Backspace on an empty value does nothing, and onDigit is not called.
                if (digit.length > 0) {
                    onDigit(digit.dropLast(1))
                }
            }
            2 -> onDigit(digit)
            else -> onDigit(digit)
        }
    }
}
