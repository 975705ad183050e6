/*
 * Two-argument callback that, whatever the classId, casts its arguments to a profile id and a
 * Boolean result callback and passes them to AppViewModel.clearProfilePin, returning Unit.
 */
package app.selvivia.androidtv

import app.selvivia.androidtv.ui.AppViewModel

import kotlin.jvm.internal.Lambda

class MainActivityOnCreate13Lambda(
    private val appViewModel: AppViewModel,
    private val classId: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                val pid = p1 as String
                val callback = p2 as (Boolean) -> Unit
                // The Boolean outcome reaches the caller only through callback, never as this
                // method's return value.
                appViewModel.clearProfilePin(pid, callback)
                return unit
            }
            else -> {
                val pid = p1 as String
                val callback = p2 as (Boolean) -> Unit
                appViewModel.clearProfilePin(pid, callback)
                return unit
            }
        }
    }
}
