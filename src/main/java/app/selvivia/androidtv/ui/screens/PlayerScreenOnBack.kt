package app.selvivia.androidtv.ui.screens

import kotlinx.coroutines.CoroutineScope

/** Effect block that forwards to [onBack] once it runs. */
fun playerScreenOnBack(onBack: () -> Unit): suspend CoroutineScope.() -> Unit = {
    onBack()
}
