package app.selvivia.androidtv.ui

import kotlinx.coroutines.CoroutineScope

/**
 * One class serves several callers; idx selects the outcome reported.
 */
class ProfilePinResultLambda(val onResult: (Boolean) -> Unit, val idx: Int) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Variants 3 and 6 report success; every other variant reports failure.
        onResult(idx == 3 || idx == 6)
    }
}
