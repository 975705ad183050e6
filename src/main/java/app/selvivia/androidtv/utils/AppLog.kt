/*
 * Sends each log call to Android's Log at the matching level and keeps the latest 50 lines in
 * memory, each stamped with milliseconds and a level letter.
 */
package app.selvivia.androidtv.utils

import android.util.Log

object AppLog {
    internal val buffer = ArrayDeque<String>(50)

    @Synchronized
    fun appendToBuffer(level: Char, tag: String, message: String) {
        // Dropping the oldest entry caps the buffer at 50, so the 51st call evicts the first line.
        if (buffer.size >= 50) buffer.removeFirst()
        buffer.addLast("${System.currentTimeMillis()} $level/$tag: $message")
    }

    fun e(tag: String, message: String, exception: Exception?) {
        if (exception != null) Log.e(tag, message, exception)
        else                   Log.e(tag, message)
        // Only the message is buffered; the exception's stack trace reaches Log alone.
        appendToBuffer('E', tag, message)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null) {
        if (throwable != null) Log.w(tag, message, throwable)
        else                   Log.w(tag, message)
        appendToBuffer('W', tag, message)
    }

    fun d(tag: String, message: String) {
        Log.d(tag, message)
        appendToBuffer('D', tag, message)
    }

    fun log(tag: String, message: String) {
        Log.i(tag, message)
        appendToBuffer('I', tag, message)
    }

    fun logError(tag: String, message: String) = e(tag, message, null)
}
