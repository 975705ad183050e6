package app.selvivia.androidtv.ui

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Parcelable focus state for the native search screen.
 */
@Parcelize
data class NativeSearchFocusState(
    val focusedResultId: String? = null,
    val focusedResultIndex: Int = 0,
    val leftReturnRegion: Int = 0,
    val leftReturnIndex: Int = 0,
    val cameFromChips: Boolean = false,
    val chipReturnIndex: Int = 0,
    val suggestionScrollIndex: Int = 0,
    val suggestionScrollOffset: Int = 0,
) : Parcelable
