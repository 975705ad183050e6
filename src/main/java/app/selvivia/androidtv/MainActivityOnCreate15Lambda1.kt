/*
 * Zero-argument callback that writes a value into the one MutableState or reads it, as chosen by
 * classId, with no other effect. Most branches set null, true or false; branch 5 empties a string,
 * 6 appends a digit, 7 and 10 delete the last character, and 12 returns the current Boolean
 * instead of Unit. Because the cast is unchecked, a classId that does not match the state's type
 * fails only later, when a branch or some other reader casts the stored value.
 */
package app.selvivia.androidtv

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

// The state holds a String, a nullable id or a Boolean, depending on the class id.
class MainActivityOnCreate15Lambda1(
    private val pendingEditProfileId: MutableState<*>,
    private val classId: Int
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        val unit = Unit
        // Unchecked cast, so any value can be written here whatever the state's declared type.
        val state = pendingEditProfileId as MutableState<Any?>
        when (classId) {
            0 -> {
                state.value = null
                return unit
            }
            1 -> {
                state.value = null
                return unit
            }
            2 -> {
                state.value = null
                return unit
            }
            3 -> {
                state.value = null
                return unit
            }
            4 -> {
                state.value = null
                return unit
            }
            5 -> {
                // Leaves the non-null String that branches 6, 7 and 10 need.
                state.value = ""
                return unit
            }
            6 -> {
                val value = state.value as String
                val len = value.length
                // Caps the string at four characters: "12" becomes "120", while "1234" is left as
                // is; the state must hold a non-null String or the cast throws.
                if (len < 4) {
                    val value2 = state.value as String
                    state.value = value2.plus("0")
                }
                return unit
            }
            7 -> {
                val value = state.value as String
                val len = value.length
                // Backspace guard: "120" becomes "12", and an empty string is left alone with no
                // write.
                if (len > 0) {
                    val value2 = state.value as String
                    val dropped = value2.dropLast(1)
                    state.value = dropped
                }
                return unit
            }
            8 -> {
                state.value = null
                return unit
            }
            9 -> {
                state.value = null
                return unit
            }
            10 -> {
                val value = state.value as String
                val len = value.length
                // Same one-character delete as branch 7, again skipped when the string is empty.
                if (len > 0) {
                    val value2 = state.value as String
                    val dropped = value2.dropLast(1)
                    state.value = dropped
                }
                return unit
            }
            11 -> {
                state.value = true
                return unit
            }
            12 -> {
                // Returns the state's value, which must be a non-null Boolean or the cast throws.
                return state.value as Boolean
            }
            13 -> {
                state.value = true
                return unit
            }
            14 -> {
                state.value = true
                return unit
            }
            15 -> {
                state.value = true
                return unit
            }
            16 -> {
                state.value = false
                return unit
            }
            17 -> {
                state.value = false
                return unit
            }
            18 -> {
                state.value = null
                return unit
            }
            19 -> {
                state.value = false
                return unit
            }
            20 -> {
                state.value = false
                return unit
            }
            21 -> {
                state.value = true
                return unit
            }
            22 -> {
                state.value = true
                return unit
            }
            23 -> {
                state.value = false
                return unit
            }
            24 -> {
                state.value = false
                return unit
            }
            25 -> {
                state.value = true
                return unit
            }
            26 -> {
                state.value = true
                return unit
            }
            27 -> {
                state.value = true
                return unit
            }
            28 -> {
                state.value = null
                return unit
            }
            else -> {
                // Any classId above 28 also lands here and clears the state to null.
                state.value = null
                return unit
            }
        }
    }
}
