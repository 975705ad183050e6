package androidx.core.os

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.util.Size
import android.util.SizeF
import android.view.View
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropNode
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSavedStateRegistryOwner
import androidx.compose.ui.platform.coreshims.AutofillIdCompat
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.android.selection.SegmentFinder
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DensityWithConverter
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LinearFontScaleConverter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.fontscaling.FontScaleConverterFactory
import androidx.core.provider.FontRequest
import androidx.core.util.Preconditions
import androidx.core.viewtree.getParentOrViewTreeDisjointParent
import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import androidx.media3.common.util.Assertions
import androidx.media3.datasource.DataSource
import androidx.media3.extractor.VorbisBitArray
import androidx.navigation.NavBackStackEntry
import androidx.navigation.compose.BackStackEntryIdViewModel
import androidx.savedstate.SavedStateRegistryOwner
import androidx.tv.material3.ListItemBorder
import androidx.tv.material3.ListItemColors
import androidx.tv.material3.ListItemDefaults
import androidx.tv.material3.ListItemGlow
import androidx.tv.material3.ListItemScale
import androidx.tv.material3.ListItemShape
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.ProvideTextStyle
import androidx.tv.material3.SelectableSurfaceBorder
import androidx.tv.material3.SelectableSurfaceColors
import androidx.tv.material3.SelectableSurfaceGlow
import androidx.tv.material3.SelectableSurfaceScale
import androidx.tv.material3.SelectableSurfaceShape
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.Addon
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.network.NetworkClients
import app.selvivia.androidtv.ui.BadgeInfo
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.PersonFocusState
import app.selvivia.androidtv.ui.ScreenFocusState
import app.selvivia.androidtv.ui.components.Chip
import app.selvivia.androidtv.ui.components.EmptyStatePosterCard
import app.selvivia.androidtv.ui.components.GlassErrorBanner
import app.selvivia.androidtv.ui.components.GlassPopover
import app.selvivia.androidtv.ui.components.GlassPopoverOption
import app.selvivia.androidtv.ui.components.ListHeroBackground
import app.selvivia.androidtv.ui.components.ListHeroContentBlock
import app.selvivia.androidtv.ui.components.PosterRow
import app.selvivia.androidtv.ui.components.PosterSize
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset
import app.selvivia.androidtv.ui.components.ageFilteredEmptyText
import app.selvivia.androidtv.ui.components.localizedMessage
import app.selvivia.androidtv.ui.components.rememberAgeFiltered
import app.selvivia.androidtv.ui.components.rememberRateGatedHero
import app.selvivia.androidtv.ui.focus.focusTrampoline
import app.selvivia.androidtv.ui.focus.initialFocus
import app.selvivia.androidtv.ui.focus.rememberInitialFocus
import app.selvivia.androidtv.ui.screens.collection.CollectionViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.person.FullBioModal
import app.selvivia.androidtv.ui.screens.person.PersonHeroContentBlock
import app.selvivia.androidtv.ui.screens.person.PersonPopover
import app.selvivia.androidtv.ui.screens.person.PersonViewModel
import app.selvivia.androidtv.ui.shell.LocalContentFocusRequester
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.utils.departmentCounts
import app.selvivia.androidtv.utils.filterAndSortFilmography
import app.selvivia.androidtv.utils.formatEpisodeCode
import app.selvivia.androidtv.utils.hasReachedAirDateGate
import com.google.common.math.IntMath
import java.io.IOException
import java.io.Serializable
import java.lang.ref.WeakReference
import java.time.Clock
import java.time.Instant
import java.util.Locale
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.Headers
import androidx.compose.ui.platform.LocalLifecycleOwner as UiLocalLifecycleOwner

/**
 * Subclasses supply next and previous, each returning the neighbouring boundary offset or -1 when
 * there is none; the four SegmentFinder overrides are derived only from those two.
 */
abstract class BundleKt : SegmentFinder {

    /**
     * Returns 0 for any child unless a subclass overrides it.
     */
    open fun getViewHorizontalDragRange(child: View): Int = 0

    open fun getViewVerticalDragRange(): Int = 0

    /**
     * An end boundary is simply the next boundary after offset, with no check on what follows it.
     */
    override fun nextEndBoundary(offset: Int): Int = next(offset)

    /**
     * A start boundary must have another boundary after it, so that the segment it opens also has
     * an end.
     */
    override fun nextStartBoundary(offset: Int): Int {
        val next = next(offset)
        if (next == -1) return -1
        // If nothing follows, the candidate can only close a segment. For example, with boundaries
        // 0, 5 and 9 and offset 5, next gives 9 and next(9) gives -1, so -1 is returned; from
        // offset 0, next gives 5 and next(5) gives 9, so 5 is returned.
        if (next(next) == -1) return -1
        return next
    }

    /**
     * Does nothing by default; subclasses override it to react to a capture.
     */
    open fun onViewCaptured(capturedChild: View, activePointerId: Int) {}

    /**
     * Mirrors nextStartBoundary: the boundary found must have another one before it, so that it
     * can close a segment.
     */
    override fun previousEndBoundary(offset: Int): Int {
        val previous = previous(offset)
        if (previous == -1) return -1
        // With boundaries 0, 5 and 9 and offset 5, previous gives 0 and previous(0) gives -1, so
        // -1 is returned; from offset 9, previous gives 5 and previous(5) gives 0, so 5 is
        // returned.
        if (previous(previous) == -1) return -1
        return previous
    }

    /**
     * A start boundary is the nearest earlier boundary, with no check on what precedes it.
     */
    override fun previousStartBoundary(offset: Int): Int = previous(offset)

    abstract fun clampViewPositionHorizontal(child: View, left: Int): Int

    abstract fun clampViewPositionVertical(child: View, top: Int): Int

    /**
     * Must return the first boundary after offset, or -1; every boundary override treats -1 as no
     * boundary.
     */
    abstract fun next(offset: Int): Int

    abstract fun onViewDragStateChanged(state: Int)

    abstract fun onViewPositionChanged(changedView: View, left: Int, top: Int)

    abstract fun onViewReleased(releasedChild: View, xVelocity: Float, yVelocity: Float)

    /**
     * Must return the last boundary before offset, or -1, with the same meaning as in next.
     */
    abstract fun previous(offset: Int): Int

    abstract fun tryCaptureView(child: View, pointerId: Int): Boolean

    abstract fun updateSequenceHeaders(headers: ArrayList<*>)

    companion object {

        // Renders a TV list item as a selectable Surface by copying each ListItem style object
        // field by field into its SelectableSurface counterpart. The content is laid out in one
        // row: an optional centred leading box, a weighted column holding the headline and
        // optional supporting text, then optional trailing content.
        @Composable
        @JvmStatic
        fun BaseListItem(
            selected: Boolean,
            onClick: () -> Unit,
            contentPadding: PaddingValues,
            headlineContent: @Composable () -> Unit,
            modifier: Modifier,
            enabled: Boolean,
            supportingContent: (@Composable () -> Unit)?,
            leadingContent: (@Composable BoxScope.() -> Unit)?,
            trailingContent: (@Composable () -> Unit)?,
            tonalElevation: Dp,
            shape: ListItemShape,
            colors: ListItemColors,
            scale: ListItemScale,
            border: ListItemBorder,
            glow: ListItemGlow,
            minContainerHeight: Dp,
            headlineTextStyle: TextStyle,
            supportingTextStyle: TextStyle,
        ) {
            // Semantics comes first and merges descendants, so the whole item exposes one node
            // carrying the selected flag; the caller's modifier is chained after it. Only the
            // focused scales are passed on, so the other scale states keep
            // SelectableSurfaceScale's defaults.
            Surface(
                selected = selected,
                onClick = onClick,
                modifier = Modifier.semantics(mergeDescendants = true) { this.selected = selected }.then(modifier),
                enabled = enabled,
                tonalElevation = tonalElevation,
                // The disabled shapes, borders double as their selected-disabled variants
                shape = SelectableSurfaceShape(
                    shape.shape, shape.focusedShape, shape.pressedShape, shape.selectedShape,
                    shape.disabledShape, shape.focusedSelectedShape, shape.focusedDisabledShape,
                    shape.pressedSelectedShape, shape.disabledShape, shape.focusedDisabledShape,
                ),
                colors = SelectableSurfaceColors(
                    colors.containerColor, colors.contentColor, colors.focusedContainerColor,
                    colors.focusedContentColor, colors.pressedContainerColor, colors.pressedContentColor,
                    colors.selectedContainerColor, colors.selectedContentColor, colors.disabledContainerColor,
                    colors.disabledContentColor, colors.focusedSelectedContainerColor,
                    colors.focusedSelectedContentColor, colors.pressedSelectedContainerColor,
                    colors.pressedSelectedContentColor,
                ),
                scale = SelectableSurfaceScale(scale.focusedScale, scale.focusedSelectedScale),
                border = SelectableSurfaceBorder(
                    border.border, border.focusedBorder, border.pressedBorder, border.selectedBorder,
                    border.disabledBorder, border.focusedSelectedBorder, border.focusedDisabledBorder,
                    border.pressedSelectedBorder, border.disabledBorder, border.focusedDisabledBorder,
                ),
                glow = SelectableSurfaceGlow(
                    glow.glow, glow.focusedGlow, glow.pressedGlow, glow.selectedGlow,
                    glow.focusedSelectedGlow, glow.pressedSelectedGlow,
                ),
            ) {
                // defaultMinSize lets the row grow beyond minContainerHeight for tall content but
                // never shrink below it; because padding comes after it, the minimum height
                // includes the padding.
                Row(
                    modifier = Modifier.defaultMinSize(minHeight = minContainerHeight).padding(contentPadding),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // When there is no leading content, no Box is emitted, so the text column
                    // starts right at the padding.
                    if (leadingContent != null) {
                        Box(contentAlignment = Alignment.Center) { leadingContent() }
                    }
                    // Weight 1 gives the text column all the width left after leading and trailing
                    // content, which pushes trailing content to the end of the row.
                    Column(modifier = Modifier.weight(1f)) {
                        // Each slot gets its own style through ProvideTextStyle, so plain Text
                        // calls inside the lambdas pick up the headline or supporting styling
                        // without setting a style themselves.
                        ProvideTextStyle(headlineTextStyle) { headlineContent() }
                        if (supportingContent != null) {
                            ProvideTextStyle(supportingTextStyle) { supportingContent() }
                        }
                    }
                    // Trailing content sits directly in the Row, unwrapped and unstyled, so it
                    // keeps whatever text style surrounds the item.
                    trailingContent?.invoke()
                }
            }
        }

        // Builds a Density from the context's current display density and font scale. forScale may
        // return null for a scale it has no table for, and then a linear converter with the same
        // scale is used instead.
        @JvmStatic
        fun Density(context: Context): DensityWithConverter {
            val fontScale = context.resources.configuration.fontScale
            return DensityWithConverter(
                context.resources.displayMetrics.density,
                fontScale,
                FontScaleConverterFactory.forScale(fontScale) ?: LinearFontScaleConverter(fontScale),
            )
        }

        // Chooses a minimum height from the optional slots that are present, then forwards to
        // BaseListItem with the default content padding and the theme's titleMedium and labelLarge
        // styles.
        @Composable
        @JvmStatic
        fun ListItem(
            selected: Boolean,
            onClick: () -> Unit,
            headlineContent: @Composable () -> Unit,
            modifier: Modifier,
            enabled: Boolean = true,
            supportingContent: (@Composable () -> Unit)? = null,
            leadingContent: (@Composable BoxScope.() -> Unit)? = null,
            trailingContent: (@Composable () -> Unit)? = null,
            tonalElevation: Dp = ListItemDefaults.TonalElevation,
            shape: ListItemShape,
            colors: ListItemColors,
            scale: ListItemScale,
            border: ListItemBorder,
            glow: ListItemGlow,
        ) {
            // Supporting content takes priority over leading content, so an item with both gets
            // the two-line height.
            val minContainerHeight = when {
                supportingContent != null -> ListItemDefaults.MinContainerHeightTwoLine
                leadingContent != null -> ListItemDefaults.MinContainerHeightLeadingContent
                else -> ListItemDefaults.MinContainerHeight
            }
            BaseListItem(
                selected, onClick, ListItemDefaults.ContentPadding, headlineContent, modifier, enabled,
                supportingContent, leadingContent, trailingContent, tonalElevation, shape, colors, scale,
                border, glow, minContainerHeight, MaterialTheme.typography.titleMedium,
                MaterialTheme.typography.labelLarge,
            )
        }

        // Makes the back stack entry the ViewModel store owner, lifecycle owner and saved-state
        // owner for content, then scopes saveable state to that entry.
        @Composable
        @JvmStatic
        fun LocalOwnersProvider(
            entry: NavBackStackEntry,
            saveableStateHolder: SaveableStateHolder,
            content: @Composable () -> Unit,
        ) {
            CompositionLocalProvider(
                LocalViewModelStoreOwner provides entry,
                UiLocalLifecycleOwner provides entry,
                LocalSavedStateRegistryOwner provides entry,
            ) {
                // This runs inside the provider so that the viewModel call in
                // SaveableStateProvider resolves against entry and not against an outer owner.
                SaveableStateProvider(saveableStateHolder, content)
            }
        }

        /** Packs [width] and [height] into a geometry size value. */
        @JvmStatic
        fun Size(width: Float, height: Float): Long {
            val widthBits = width.toRawBits().toLong()
            // Width fills the high 32 bits and height the low 32. Masking the height stops sign
            // extension of a negative bit pattern from overwriting the width half. For example,
            // width 1f (0x3F800000) and height 2f (0x40000000) give 0x3F80000040000000.
            return (height.toRawBits().toLong() and 0xffffffffL) or (widthBits shl 32)
        }

        @Composable
        @JvmStatic
        fun SaveableStateProvider(saveableStateHolder: SaveableStateHolder, content: @Composable () -> Unit) {
            val viewModel = viewModel<BackStackEntryIdViewModel>()
            // The WeakReference lets the ViewModel refer to the holder without keeping it
            // reachable.
            viewModel.saveableStateHolderRef = WeakReference(saveableStateHolder)
            saveableStateHolder.SaveableStateProvider(viewModel.id, content)
        }

        /** Whether the packed root [position] falls inside the node's bounds. */
        @JvmStatic
        fun contains_Uv8p0NA(node: DragAndDropNode, position: Long): Boolean {
            // A detached node has no usable coordinates, so it never contains a point.
            if (!node.node.isAttached) return false
            val coordinates = node.requireLayoutNode().nodes.innerCoordinator
            // The coordinator's tail must also be attached before converting to root space; if it
            // is not, the result is false.
            if (!coordinates.tail.isAttached) return false
            val topLeft = coordinates.localToRoot(Offset.Zero)
            val left = topLeft.x
            val top = topLeft.y
            // Bounds run from the node's top-left in root space across its size. Both edges are
            // inclusive, so a point exactly on the right or bottom edge counts as inside.
            val right = left + node.size.width
            val bottom = top + node.size.height
            // The high 32 bits hold x and the low 32 bits hold y, the same layout Size produces. x
            // is checked first, so y is unpacked only when x is in range.
            val x = Float.fromBits((position shr 32).toInt())
            if (x < left || x > right) return false
            val y = Float.fromBits((position and 0xffffffffL).toInt())
            return y >= top && y <= bottom
        }


        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle {
            // The capacity is only a sizing hint of one slot per pair.
            val bundle = Bundle(pairs.size)
            for ((key, value) in pairs) {
                // Branch order decides ambiguous types. Bundle is tested before Parcelable, and
                // CharSequence, which covers String, before Serializable, so a value that is both
                // Parcelable and Serializable is stored as Parcelable.
                when (value) {
                    // Null is stored through putString, so the key is present in the Bundle with a
                    // null value.
                    null -> bundle.putString(key, null)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Byte -> bundle.putByte(key, value)
                    is Char -> bundle.putChar(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putFloat(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Short -> bundle.putShort(key, value)
                    is Bundle -> bundle.putBundle(key, value)
                    is CharSequence -> bundle.putCharSequence(key, value)
                    is Parcelable -> bundle.putParcelable(key, value)
                    is BooleanArray -> bundle.putBooleanArray(key, value)
                    is ByteArray -> bundle.putByteArray(key, value)
                    is CharArray -> bundle.putCharArray(key, value)
                    is DoubleArray -> bundle.putDoubleArray(key, value)
                    is FloatArray -> bundle.putFloatArray(key, value)
                    is IntArray -> bundle.putIntArray(key, value)
                    is LongArray -> bundle.putLongArray(key, value)
                    is ShortArray -> bundle.putShortArray(key, value)
                    is Array<*> -> {
                        // Dispatch uses the array's declared component type, not its elements. An
                        // Array<Any> holding only strings therefore has component type Object,
                        // matches no branch and throws. Primitive arrays never reach this branch
                        // because their own branches come first.
                        val componentType = value::class.java.componentType!!
                        when {
                            Parcelable::class.java.isAssignableFrom(componentType) ->
                                bundle.putParcelableArray(key, value as Array<Parcelable>)
                            String::class.java.isAssignableFrom(componentType) ->
                                bundle.putStringArray(key, value as Array<String>)
                            CharSequence::class.java.isAssignableFrom(componentType) ->
                                bundle.putCharSequenceArray(key, value as Array<CharSequence>)
                            // The array is stored whole as one serializable value; for example, an
                            // Array<Int> has component type Integer, which is Serializable.
                            Serializable::class.java.isAssignableFrom(componentType) ->
                                bundle.putSerializable(key, value)
                            else -> {
                                val valueType = componentType.canonicalName
                                throw IllegalArgumentException(
                                    "Illegal value array type $valueType for key \"$key\"",
                                )
                            }
                        }
                    }
                    is Serializable -> bundle.putSerializable(key, value)
                    is IBinder -> bundle.putBinder(key, value)
                    is Size -> bundle.putSize(key, value)
                    is SizeF -> bundle.putSizeF(key, value)
                    else -> {
                        // The message uses the canonical class name, which can be null for local
                        // or anonymous classes.
                        val valueType = value.javaClass.canonicalName
                        throw IllegalArgumentException("Illegal value type $valueType for key \"$key\"")
                    }
                }
            }
            return bundle
        }

        @JvmStatic
        fun closeQuietly(dataSource: DataSource?) {
            if (dataSource != null) {
                try {
                    dataSource.close()
                } catch (e: IOException) {
                    // Ignore.
                }
            }
        }

        @Composable
        @JvmStatic
        fun <T> collectAsStateWithLifecycle(flow: Flow<T>, initialValue: T): MutableState<T> =
            collectAsStateWithLifecycle(flow, initialValue, LocalLifecycleOwner.current.lifecycle)

        @JvmStatic
        fun combineHeaders(cachedHeaders: Headers, networkHeaders: Headers): Headers {
            val result = Headers.Builder()
            for (index in 0 until cachedHeaders.size) {
                val fieldName = cachedHeaders.name(index)
                val value = cachedHeaders.value(index)
                // Drop 1xx warnings from the cache
                if ("Warning".equals(fieldName, ignoreCase = true) && value.startsWith("1")) continue
                // A cached field is kept if it is a content field, is hop-by-hop, or is absent
                // from the network headers. For example, cached ETag a with network ETag b yields
                // only b, while a cached Content-Type is kept and the network one is dropped in
                // the second loop.
                if ("Content-Length".equals(fieldName, ignoreCase = true) ||
                    "Content-Encoding".equals(fieldName, ignoreCase = true) ||
                    "Content-Type".equals(fieldName, ignoreCase = true) ||
                    !isEndToEnd(fieldName) ||
                    networkHeaders[fieldName] == null
                ) {
                    // addUnsafeNonAscii accepts values containing non-ASCII characters instead of
                    // rejecting them.
                    result.addUnsafeNonAscii(fieldName, value)
                }
            }
            // Every network header that passes the filter is appended, repeated names included, so
            // multi-valued fields keep all their network values after any surviving cached ones.
            for (index in 0 until networkHeaders.size) {
                val fieldName = networkHeaders.name(index)
                if (!"Content-Length".equals(fieldName, ignoreCase = true) &&
                    !"Content-Encoding".equals(fieldName, ignoreCase = true) &&
                    !"Content-Type".equals(fieldName, ignoreCase = true) &&
                    isEndToEnd(fieldName)
                ) {
                    result.addUnsafeNonAscii(fieldName, networkHeaders.value(index))
                }
            }
            return result.build()
        }

        @JvmStatic
        fun containsInclusive(rect: Rect, x: Float, y: Float): Boolean =
            x <= rect.right && rect.left <= x && y <= rect.bottom && rect.top <= y

        @JvmStatic
        fun convert(parcelable: Parcelable?, creator: Parcelable.Creator<*>): Parcelable? {
            if (parcelable == null) return null
            val parcel = Parcel.obtain()
            try {
                parcelable.writeToParcel(parcel, 0)
                // Rewinds to the start so the creator reads from the first written byte rather
                // than from the end of the data.
                parcel.setDataPosition(0)
                return creator.createFromParcel(parcel) as Parcelable
            } finally {
                // The Parcel is recycled on every path, including when writing or reading throws.
                parcel.recycle()
            }
        }

        @JvmStatic
        fun create(context: Context): FontRequestEmojiCompatConfig? {
            // From API 28 a different helper variant is used to read the package's signatures.
            val helper = if (Build.VERSION.SDK_INT >= 28) {
                DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper_API28()
            } else {
                DefaultEmojiCompatConfig.DefaultEmojiCompatConfigHelper()
            }
            val packageManager = context.packageManager
            Preconditions.checkNotNull(packageManager, "Package manager required to locate emoji font provider")
            var providerInfo: ProviderInfo? = null
            for (resolveInfo in packageManager.queryIntentContentProviders(
                Intent("androidx.content.action.LOAD_EMOJI_FONT"),
                0,
            )) {
                // Results without providerInfo are skipped rather than ending the search.
                val info = resolveInfo.providerInfo ?: continue
                val applicationInfo = info.applicationInfo
                // Only a system app is trusted to provide the emoji font
                if (applicationInfo != null &&
                    (applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM
                ) {
                    providerInfo = info
                    break
                }
            }
            val request = if (providerInfo != null) {
                try {
                    val authority = providerInfo.authority
                    val packageName = providerInfo.packageName
                    // Each signature is turned into raw bytes, and together they form the single
                    // certificate set passed to FontRequest.
                    val signatures = helper.getSigningSignatures(packageManager, packageName)
                    val certificates = ArrayList<ByteArray>()
                    for (signature in signatures) {
                        certificates.add(signature.toByteArray())
                    }
                    FontRequest(authority, packageName, "emojicompat-emoji-font", listOf<List<ByteArray>>(certificates))
                } catch (e: PackageManager.NameNotFoundException) {
                    // A missing package is logged through wtf and produces no config instead of an
                    // exception.
                    Log.wtf("emoji2.text.DefaultEmojiConfig", e)
                    null
                }
            } else {
                null
            }
            return if (request != null) FontRequestEmojiCompatConfig(context, request) else null
        }

        @JvmStatic
        fun get(view: View): SavedStateRegistryOwner? {
            var current: View? = view
            while (current != null) {
                // Because of the as? cast, a tag of another type is skipped rather than raising an
                // error.
                val owner = current.getTag(R.id.view_tree_saved_state_registry_owner) as? SavedStateRegistryOwner
                if (owner != null) return owner
                // A parent that is not a View ends the walk with null.
                current = current.getParentOrViewTreeDisjointParent() as? View
            }
            return null
        }

        @JvmStatic
        fun getAutofillId(view: View): AutofillIdCompat? {
            if (Build.VERSION.SDK_INT >= 26) {
                return AutofillIdCompat(view.autofillId)
            }
            return null
        }

        /** Center of a packed geometry size, as a packed offset. */
        @JvmStatic
        fun getCenter_uvyYCjk(size: Long): Long {
            // Halves each float where it sits; for example, a size of 100 by 60 gives the offset
            // (50, 30), packed with x high and y low like Size.
            val x = Float.fromBits((size shr 32).toInt()) / 2.0f
            val y = Float.fromBits((size and 0xffffffffL).toInt()) / 2.0f
            val xBits = x.toRawBits().toLong()
            return (y.toRawBits().toLong() and 0xffffffffL) or (xBits shl 32)
        }

        @JvmStatic
        fun getEnabledAddons(profile: Profile): ArrayList<Addon> =
            profile.addons.filterTo(ArrayList()) { it.enabled }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getParentActivityIntent(context: Context, componentName: ComponentName): Intent? {
            val parentActivity = getParentActivityName(context, componentName) ?: return null
            val target = ComponentName(componentName.packageName, parentActivity)
            return if (getParentActivityName(context, target) == null) {
                Intent.makeMainActivity(target)
            } else {
                Intent().setComponent(target)
            }
        }

        @JvmStatic
        @Throws(PackageManager.NameNotFoundException::class)
        fun getParentActivityName(context: Context, componentName: ComponentName): String? {
            // The flag value depends on whether the API level is at least 29, and is passed
            // unchanged to getActivityInfo.
            val flags = if (Build.VERSION.SDK_INT >= 29) 269222528 else 787072
            val info = context.packageManager.getActivityInfo(componentName, flags)
            val parentActivityName = info.parentActivityName
            if (parentActivityName != null) return parentActivityName
            val metaData = info.metaData ?: return null
            val parentActivity = metaData.getString("android.support.PARENT_ACTIVITY") ?: return null
            // Names starting with a dot are relative to the package
            if (parentActivity[0] == '.') {
                // For example, package a.b with the value .Settings gives a.b.Settings.
                return context.packageName + parentActivity
            }
            return parentActivity
        }


        @JvmStatic
        fun isEndToEnd(fieldName: String): Boolean =
            !"Connection".equals(fieldName, ignoreCase = true) &&
                !"Keep-Alive".equals(fieldName, ignoreCase = true) &&
                !"Proxy-Authenticate".equals(fieldName, ignoreCase = true) &&
                !"Proxy-Authorization".equals(fieldName, ignoreCase = true) &&
                !"TE".equals(fieldName, ignoreCase = true) &&
                !"Trailers".equals(fieldName, ignoreCase = true) &&
                !"Transfer-Encoding".equals(fieldName, ignoreCase = true) &&
                !"Upgrade".equals(fieldName, ignoreCase = true)


        @JvmStatic
        fun readEscapedIntValue(data: VorbisBitArray, bits1: Int, bits2: Int, bits3: Int): Int {
            // Each width is capped at 31 so that 1 shl width stays a positive Int.
            Assertions.checkArgument(maxOf(maxOf(bits1, bits2), bits3) <= 31)
            val maxValue1 = (1 shl bits1) - 1
            val maxValue2 = (1 shl bits2) - 1
            // Fails on overflow of the largest encodable value
            IntMath.checkedAdd(IntMath.checkedAdd(maxValue1, maxValue2), 1 shl bits3)
            // When the stream runs short, -1 is returned before reading, but bits already consumed
            // by earlier fields stay consumed.
            if (data.bitsLeft() < bits1) return -1
            var value = data.readBits(bits1)
            if (value == maxValue1) {
                if (data.bitsLeft() < bits2) return -1
                val value2 = data.readBits(bits2)
                value += value2
                if (value2 == maxValue2) {
                    if (data.bitsLeft() < bits3) return -1
                    return data.readBits(bits3) + value
                }
            }
            return value
        }

        @JvmStatic
        suspend fun resolveWindowMeta(
            items: ArrayList<LibraryItem>,
            metaRepository: MetaRepository,
            onResolved: suspend (Meta) -> Unit,
        ) {
            val semaphore = Semaphore(5)
            coroutineScope {
                for (item in items) {
                    launch {
                        // onResolved runs while the permit is still held, so slow callbacks also
                        // count against the limit of five.
                        semaphore.withPermit {
                            val meta = runCatching { metaRepository.getMeta(item.type, item.id) }.getOrNull()
                            if (meta != null) onResolved(meta)
                        }
                    }
                }
            }
        }

        @JvmStatic
        fun set(view: View, owner: SavedStateRegistryOwner?) {
            view.setTag(R.id.view_tree_saved_state_registry_owner, owner)
        }

        @JvmStatic
        fun skipSbrConfig(data: VorbisBitArray) {
            data.skipBits(3)
            data.skipBits(8)
            val hasExtraBits1 = data.readBit()
            val hasExtraBits2 = data.readBit()
            if (hasExtraBits1) {
                data.skipBits(5)
            }
            if (hasExtraBits2) {
                data.skipBits(6)
            }
        }

        @JvmStatic
        fun skipSpeakerConfig3d(data: VorbisBitArray) {
            val speakerLayoutType = data.readBits(2)
            if (speakerLayoutType == 0) {
                data.skipBits(6)
                return
            }
            // The count is escaped with widths 5, 8 and 16 and stored minus one, so a raw 0 means
            // one speaker.
            val numSpeakers = readEscapedIntValue(data, 5, 8, 16) + 1
            if (speakerLayoutType == 1) {
                // For example, 4 speakers skip 28 bits.
                data.skipBits(numSpeakers * 7)
                return
            }
            if (speakerLayoutType == 2) {
                val angularPrecision = data.readBit()
                // The precision bit chooses finer steps with wider fields: step 1 with 7 elevation
                // bits and 8 azimuth bits, or step 5 with 5 and 6 bits.
                val angleStep = if (angularPrecision) 1 else 5
                val elevationBits = if (angularPrecision) 7 else 5
                val azimuthBits = if (angularPrecision) 8 else 6
                var index = 0
                while (index < numSpeakers) {
                    var azimuth: Int
                    // A set bit means a 7-bit entry follows and azimuth counts as 0, so no mirror
                    // bit is read for this speaker.
                    if (data.readBit()) {
                        data.skipBits(7)
                        azimuth = 0
                    } else {
                        // Because && short-circuits, elevation is read only when the 2-bit value
                        // is 3; a nonzero scaled elevation then adds one more bit.
                        if (data.readBits(2) == 3 && data.readBits(elevationBits) * angleStep != 0) {
                            data.skipBit()
                        }
                        // Azimuth is scaled by the step; for example, a raw 18 at step 5 gives 90.
                        azimuth = data.readBits(azimuthBits) * angleStep
                        // Only azimuths away from 0 and 180 carry this extra bit.
                        if (azimuth != 0 && azimuth != 180) {
                            data.skipBit()
                        }
                        data.skipBit()
                    }
                    // A mirrored speaker pair counts as two speakers
                    if (azimuth != 0 && azimuth != 180 && data.readBit()) {
                        // For example, 5 speakers whose first entry is a mirrored pair need only
                        // four loop passes.
                        index++
                    }
                    index++
                }
            }
        }

        /** Converts a packed integer size into a packed float size. */
        @JvmStatic
        fun toSize_ozmzZPI(intSize: Long): Long {
            // Each 32-bit int half is converted to Float by value, not reinterpreted; for example,
            // the packed int size (3, 4) becomes the packed float size (3f, 4f).
            val widthBits = (intSize shr 32).toInt().toFloat().toRawBits().toLong()
            return ((intSize and 0xffffffffL).toInt().toFloat().toRawBits().toLong() and 0xffffffffL) or
                (widthBits shl 32)
        }

        @JvmStatic
        fun withEpisodeOverlay(preview: MetaPreview, video: Video): MetaPreview {
            val label = buildString {
                append(formatEpisodeCode(video.season, video.episode, video.seasonRelativeEpisode))
                val title = video.title?.takeUnless { it.isBlank() }
                if (title != null) {
                    // The space is added only when an episode code was written, so a title on its
                    // own gets no leading blank.
                    if (isNotEmpty()) append(" ")
                    append(title)
                }
            }.takeUnless { it.isBlank() }
            // Runtime is truncated with toInt and dropped when that is 0 or less. Unlike
            // description, it never falls back to the preview's runtime, so a missing runtime
            // clears it.
            val runtime = video.runtime?.takeIf { it.toInt() > 0 }?.let { "${it.toInt()} min" }
            return preview.copy(
                description = video.overview ?: preview.description,
                releaseInfo = video.released ?: preview.releaseInfo,
                runtime = runtime,
                episodeTitle = label,
            )
        }

        @JvmStatic
        fun youTubeHandler(context: Context, videoKey: String): String? {
            val packageName = context.packageManager
                .resolveActivity(watchIntent(videoKey), PackageManager.MATCH_DEFAULT_ONLY)
                ?.activityInfo?.packageName ?: return null
            // Stub handlers cannot actually play the video
            if (packageName.endsWith(".frameworkpackagestubs")) return null
            // A resolution to the android package is reported as the marker chooser instead of a
            // package name.
            return if (packageName == "android") "chooser" else packageName
        }

        @Composable
        @JvmStatic
        fun <T> collectAsStateWithLifecycle(flow: StateFlow<T>): MutableState<T> =
            collectAsStateWithLifecycle(flow, flow.value, LocalLifecycleOwner.current.lifecycle)

        @Composable
        @JvmStatic
        fun <T> collectAsStateWithLifecycle(flow: Flow<T>, initialValue: T, lifecycle: Lifecycle): MutableState<T> {
            // initialValue is used only on first composition; because remember has no keys, a
            // later change of flow or initialValue keeps the old state object and its current
            // value.
            val state = remember { mutableStateOf(initialValue) }
            // The effect restarts when flow or lifecycle changes; the other keys are constants and
            // never trigger a restart.
            LaunchedEffect(flow, lifecycle, Lifecycle.State.STARTED, EmptyCoroutineContext) {
                lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    flow.collect { state.value = it }
                }
            }
            return state
        }
    }
}
