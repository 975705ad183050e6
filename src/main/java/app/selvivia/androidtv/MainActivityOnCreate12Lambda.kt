/*
 * Three-argument callback that, for every classId, casts its arguments to a profile id, an entered
 * PIN and a Boolean result callback and hands them to AppViewModel.verifyProfilePin, returning
 * Unit.
 */
package app.selvivia.androidtv

import app.selvivia.androidtv.ui.AppViewModel

import kotlin.jvm.internal.Lambda

class MainActivityOnCreate12Lambda(
    private val appViewModel: AppViewModel,
    private val classId: Int
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val unit = Unit
        when (classId) {
            0 -> {
                // A non-String argument throws a cast exception here, before the view model is
                // reached.
                val pid = p1 as String
                val pin = p2 as String
                val callback = p3 as (Boolean) -> Unit
                appViewModel.verifyProfilePin(pid, pin, callback)
                return unit
            }
            else -> {
                val pid = p1 as String
                val pin = p2 as String
                val callback = p3 as (Boolean) -> Unit
                appViewModel.verifyProfilePin(pid, pin, callback)
                return unit
            }
        }
    }
}
