/*
 * Transforms each upstream value in one of several fixed ways and forwards the result to a wrapped
 * collector. The integer selector passed at construction picks the transformation for the
 * collector's whole life. Depending on the selector, it reads a field of a profile or UI state,
 * reads a preference with a default, unwraps a DataStore state, or turns a Compose size into a
 * Coil size. A few branches emit nothing for some inputs, so downstream may see fewer values than
 * upstream sends.
 */
package app.selvivia.androidtv

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.getEnabledAddons
import androidx.datastore.core.Data
import androidx.datastore.core.Final
import androidx.datastore.core.ReadException
import androidx.datastore.core.State
import androidx.datastore.core.UnInitialized
import androidx.datastore.preferences.core.MutablePreferences
import androidx.startup.StartupException

import app.selvivia.androidtv.data.CatalogRepositoryImpl
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl.Keys
import app.selvivia.androidtv.domain.model.AgeFilter
import app.selvivia.androidtv.domain.model.AgeFilterMatcher
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.ui.AppUiState

import coil.size.Dimension

import kotlinx.coroutines.flow.FlowCollector

import kotlin.math.roundToInt

/**
 * Each branch casts the value without a check, so the caller must pair classId with upstream
 * values of the matching type; a mismatch throws during emit.
 */
class AppContainerFlowCollector(
    private val downstream: FlowCollector<Any?>,
    private val classId: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (classId) {
            // A blank key is turned into null, so a profile whose key is " " emits the same null
            // as a missing profile.
            0 -> downstream.emit((value as Profile?)?.profileKey?.takeUnless { it.isBlank() })
            1 -> {
                // Only a Data state carries preferences to forward; a failed read rethrows its
                // stored exception, and Final or UnInitialized end in an IllegalStateException.
                when (val s = value as State<*>) {
                    is ReadException<*> -> throw s.readException
                    is Data<*> -> s.value
                    is Final<*>, is UnInitialized -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                    else -> throw StartupException()
                }.let { prefs -> downstream.emit(prefs) }
            }
            2 -> downstream.emit((value as AppUiState).activeProfile?.settings?.showSplashOnStart)
            // A null profile emits an empty list, never null.
            3 -> downstream.emit(((value as Profile?)?.let { getEnabledAddons(it) } ?: emptyList()))
            4 -> downstream.emit((value as AgeFilterMatcher).filter)
            // Preference branches emit the stored value or a fixed default when the key is unset;
            // for example, an absent maxBitrateMbps emits 102.
            5 -> downstream.emit((value as MutablePreferences)[CatalogRepositoryImpl.SCHEMA_VERSION_KEY] ?: 0L)
            6 -> downstream.emit((value as MutablePreferences)[Keys.maxBitrateMbps] ?: 102)
            7 -> downstream.emit((value as MutablePreferences)[Keys.streamTimeoutSeconds] ?: 30)
            8 -> downstream.emit((value as MutablePreferences)[Keys.filterDvWithoutFallback] ?: false)
            9 -> downstream.emit((value as MutablePreferences)[Keys.mapDv7ToHevc] ?: true)
            10 -> downstream.emit((value as MutablePreferences)[Keys.dolbyDigitalConversion] ?: false)
            11 -> downstream.emit((value as MutablePreferences)[Keys.lastMetaCacheCheckTime] ?: 0L)
            12 -> downstream.emit((value as MutablePreferences)[Keys.activeProfileId] ?: "")
            13 -> downstream.emit(AgeFilterMatcher((value as Profile?)?.settings?.ageFilter ?: AgeFilter()))
            14 -> downstream.emit((value as Profile?)?.settings?.hiddenIds?.toSet() ?: emptySet())
            // This branch has no default, so an unset key emits null.
            15 -> downstream.emit((value as MutablePreferences)[Keys.deviceToken])
            16 -> downstream.emit((value as MutablePreferences)[Keys.settingsDirty] ?: false)
            17 -> downstream.emit((value as MutablePreferences)[Keys.showWhosWatching] ?: false)
            18 -> downstream.emit((value as MutablePreferences)[Keys.matchFrameRate] ?: false)
            19 -> downstream.emit((value as MutablePreferences)[Keys.tunneledPlayback] ?: false)
            20 -> {
                val p = (value as Profile?)
                // Emits nothing when the profile, its settings or the tag is null, unlike the
                // selectors that emit "" instead.
                p?.settings?.appLocaleTag?.let { downstream.emit(it) }
            }
            21 -> downstream.emit((value as Profile?)?.settings ?: ProfileSettings())
            22 -> downstream.emit((value as Profile?)?.settings ?: ProfileSettings())
            23 -> downstream.emit((value as Profile?)?.settings?.appLocaleTag ?: "")
            24 -> downstream.emit((value as Profile?)?.settings ?: ProfileSettings())
            25 -> downstream.emit((value as Profile?)?.settings?.appLocaleTag ?: "")
            26 -> downstream.emit((value as Profile?) != null)
            27 -> downstream.emit((value as Profile?)?.settings ?: ProfileSettings())
            // Unlike the other settings branches, this cast allows no null value.
            28 -> downstream.emit((value as ProfileSettings).appLocaleTag)
            else -> {
                // Maps a Compose size to a Coil size; sizes below half a pixel are dropped.
                val size = value as Size
                // Unspecified asks Coil for the original size; a 100.4 by 0.3 size fails the
                // half-pixel check and emits nothing.
                val coilSize = if (size == Size.Unspecified) {
                    coil.size.Size.ORIGINAL
                } else if (size.width >= 0.5 && size.height >= 0.5) {
                    // Each side is rounded on its own; for example, 99.6 by 50.2 becomes
                    // Pixels(100) by Pixels(50).
                    coil.size.Size(size.width.toDimension(), size.height.toDimension())
                } else {
                    null
                }
                if (coilSize != null) downstream.emit(coilSize)
            }
        }
    }
}

/**
 * Infinite or NaN sides become Undefined; finite values round half up, so 2.5 becomes 3.
 */
private fun Float.toDimension(): Dimension =
    if (!isInfinite() && !isNaN()) Dimension.Pixels(roundToInt()) else Dimension.Undefined
