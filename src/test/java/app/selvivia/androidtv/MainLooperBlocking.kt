package app.selvivia.androidtv

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

/**
 * runBlocking for tests on Robolectric's main thread. DataStore runs an edit's transform in its caller's context,
 * so an edit that the app's own coroutines started on the main thread can stand in the store's queue before the
 * test's; a plain runBlocking there parks the main thread and both wait for good. This one runs [block] on the main
 * thread and keeps the main looper turning while it waits. Off the main thread (or with no Android main looper), or inside a task that the looper is
 * running for an outer call (the looper does not run tasks within a task), it is kotlinx's runBlocking.
 */
@OptIn(ExperimentalCoroutinesApi::class)
fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T {
    val main = Looper.getMainLooper()
    if (main == null || Looper.myLooper() != main || turning.get() == true) return kotlinx.coroutines.runBlocking(block = block)
    val result = CoroutineScope(Handler(main).asCoroutineDispatcher()).async(block = block)
    while (!result.isCompleted) {
        turning.set(true)
        try { shadowOf(main).idle() } finally { turning.set(false) }
        if (!result.isCompleted) Thread.sleep(2)
    }
    return result.getCompleted()
}

private val turning = ThreadLocal<Boolean>()
