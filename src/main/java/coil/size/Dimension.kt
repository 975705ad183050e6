/*
 * A collection of unrelated top-level helpers that share a package. They cover TV Material
 * theming, DataStore migrations, tracing, the Compose modifier-node tree, DASH and MPEG-TS media
 * parsing, permissions, Handlers, Constraints sizing, ViewModel lookup, color resources and text
 * units. Only a few depend on each other. isEnabled fills the two reflection fields lazily on its
 * first call below API 29, and both sp extensions pack their value through Float.pack. The fit
 * functions share maxAllowedForSize, parseMshp delegates each mesh box to parseMesh, and viewModel
 * forwards straight to get.
 */
package coil.size

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.Trace
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.View
import android.view.ViewParent
import androidx.activity.compose.BackHandler
import androidx.annotation.ColorRes
import androidx.annotation.MainThread
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlaylistPlay
import androidx.compose.material.icons.filled.RestartAlt
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collection.MutableVector
import androidx.compose.runtime.collection.mutableVectorOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.toAndroidDragEvent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.toRect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyEvent
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.DelegatableNode
import androidx.compose.ui.node.DelegatingNode
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.requireLayoutCoordinates
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.relocation.BringIntoViewModifierNode
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.throwInvalidConstraintsSizeException
import androidx.compose.ui.unit.toSize
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.res.ColorStateListInflaterCompat
import androidx.core.content.res.ResourcesCompat
import androidx.datastore.core.DataMigration
import androidx.datastore.core.InitializerApi
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.media3.common.C
import androidx.media3.common.util.ParsableBitArray
import androidx.media3.common.util.ParsableByteArray
import androidx.media3.common.util.Util
import androidx.media3.datasource.DataSpec
import androidx.media3.exoplayer.dash.manifest.RangedUri
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.exoplayer.video.spherical.Projection
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.ComposeNavigator
import androidx.tracing.TraceApi29Impl
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ColorScheme
import androidx.tv.material3.LocalColorScheme
import androidx.tv.material3.LocalShapes
import androidx.tv.material3.LocalTypography
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.ProvideTextStyle
import androidx.tv.material3.Shapes
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import androidx.tv.material3.Typography
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.CwNeed
import app.selvivia.androidtv.domain.model.LibraryItem
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.domain.model.REVIEW_SORT_ORDERS
import app.selvivia.androidtv.domain.model.SavedCollection
import app.selvivia.androidtv.domain.model.SeriesState
import app.selvivia.androidtv.domain.model.seriesPlaybackState
import app.selvivia.androidtv.domain.stremio.CastMember
import app.selvivia.androidtv.domain.stremio.CrewMember
import app.selvivia.androidtv.domain.stremio.Meta
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.domain.stremio.Video
import app.selvivia.androidtv.playback.AddonActionState
import app.selvivia.androidtv.ui.LocalLibraryItems
import app.selvivia.androidtv.ui.LocalProfileSettings
import app.selvivia.androidtv.ui.components.AddonActionResultDialog
import app.selvivia.androidtv.ui.components.ContextMenu
import app.selvivia.androidtv.ui.components.DrawerAction
import app.selvivia.androidtv.ui.components.EpisodeMenuEntry
import app.selvivia.androidtv.ui.components.EpisodeMenuKind
import app.selvivia.androidtv.ui.components.LocalGlassToast
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset
import app.selvivia.androidtv.ui.components.clipToNavRail
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.player.formatEpisodeSubtitle
import app.selvivia.androidtv.ui.screens.details.CastRowItem
import app.selvivia.androidtv.ui.screens.details.DetailsLibraryViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsUiState
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.details.ReviewsQuickSettingsDrawer
import app.selvivia.androidtv.ui.screens.details.v2.DetailsExploreContent
import app.selvivia.androidtv.ui.screens.details.v2.DetailsExploreMode
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.ui.shell.StremioNavigationDrawer
import app.selvivia.androidtv.ui.takeover.TakeoverEntryFocus
import app.selvivia.androidtv.ui.takeover.TakeoverScaffold
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import coil.compose.AsyncImage
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.zip.Inflater
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.ln
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.update
import okhttp3.Dispatcher

/**
 * Cached reflective handle for the trace tag check, filled by isEnabled on its first call below
 * API 29 and reused afterwards; null means not yet looked up.
 */
@JvmField
var sIsTagEnabledMethod: Method? = null

/**
 * Tag value read reflectively together with sIsTagEnabledMethod and passed to it on every call; it
 * holds 0 until that lookup succeeds.
 */
@JvmField
var sTraceTagApp: Long = 0

/**
 * Provides the given color scheme, shapes and typography to the content through composition locals
 * and sets bodyLarge as the default text style. The color scheme is copied once and then refreshed
 * field by field, so later recompositions reuse the same object.
 */
@Composable
fun MaterialTheme(
  colorScheme: ColorScheme,
  shapes: Shapes,
  typography: Typography,
  content: @Composable () -> Unit,
) {
  // The copy is made only on the first composition; the assignments below run on every
  // recomposition, so the provided instance keeps its identity while its colors follow the latest
  // argument.
  val rememberedColorScheme = remember { colorScheme.copy() }
  rememberedColorScheme.primary = colorScheme.primary
  rememberedColorScheme.onPrimary = colorScheme.onPrimary
  rememberedColorScheme.primaryContainer = colorScheme.primaryContainer
  rememberedColorScheme.onPrimaryContainer = colorScheme.onPrimaryContainer
  rememberedColorScheme.inversePrimary = colorScheme.inversePrimary
  rememberedColorScheme.secondary = colorScheme.secondary
  rememberedColorScheme.onSecondary = colorScheme.onSecondary
  rememberedColorScheme.secondaryContainer = colorScheme.secondaryContainer
  rememberedColorScheme.onSecondaryContainer = colorScheme.onSecondaryContainer
  rememberedColorScheme.tertiary = colorScheme.tertiary
  rememberedColorScheme.onTertiary = colorScheme.onTertiary
  rememberedColorScheme.tertiaryContainer = colorScheme.tertiaryContainer
  rememberedColorScheme.onTertiaryContainer = colorScheme.onTertiaryContainer
  rememberedColorScheme.background = colorScheme.background
  rememberedColorScheme.onBackground = colorScheme.onBackground
  rememberedColorScheme.surface = colorScheme.surface
  rememberedColorScheme.onSurface = colorScheme.onSurface
  rememberedColorScheme.surfaceVariant = colorScheme.surfaceVariant
  rememberedColorScheme.onSurfaceVariant = colorScheme.onSurfaceVariant
  rememberedColorScheme.surfaceTint = colorScheme.surfaceTint
  rememberedColorScheme.inverseSurface = colorScheme.inverseSurface
  rememberedColorScheme.inverseOnSurface = colorScheme.inverseOnSurface
  rememberedColorScheme.error = colorScheme.error
  rememberedColorScheme.onError = colorScheme.onError
  rememberedColorScheme.errorContainer = colorScheme.errorContainer
  rememberedColorScheme.onErrorContainer = colorScheme.onErrorContainer
  rememberedColorScheme.border = colorScheme.border
  rememberedColorScheme.borderVariant = colorScheme.borderVariant
  rememberedColorScheme.scrim = colorScheme.scrim
  // The selection colors are rebuilt only when primary changes. The handle uses primary as is, and
  // the selection background uses primary at 40 percent alpha.
  val primary = rememberedColorScheme.primary
  val selectionColors = remember(primary) {
      TextSelectionColors(
          handleColor = primary,
          backgroundColor = primary.copy(alpha = 0.4f),
      )
  }
  // Shapes and typography are passed through unchanged, while the color scheme is the remembered
  // copy, not the caller's object.
  CompositionLocalProvider(
      LocalColorScheme provides rememberedColorScheme,
      LocalShapes provides shapes,
      LocalTextSelectionColors provides selectionColors,
      LocalTypography provides typography,
  ) {
      // Text inside content without an explicit style falls back to typography.bodyLarge.
      ProvideTextStyle(value = typography.bodyLarge, content = content)
  }
}

/**
 * Applies every migration that asks for it inside a single updateData call, then runs the matching
 * clean-ups. Each migration sees the output of the one before it, in list order. If shouldMigrate
 * or migrate throws, the exception leaves updateData and no clean-up runs.
 */
suspend fun <T> runMigrations(
  migrations: List<DataMigration<T>>,
  api: InitializerApi<T>,
) {
  // Clean-ups are only collected here and are not called until updateData has returned, so none
  // runs before the migrated data has been handed back.
  val cleanUps = mutableListOf<suspend () -> Unit>()
  api.updateData { startingData ->
      var data = startingData
      for (migration in migrations) {
          // A migration that declines adds no clean-up and leaves data as it is. Example: with
          // three migrations where only the second applies, one clean-up is queued and the third
          // migration's shouldMigrate sees the second's result.
          if (migration.shouldMigrate(data)) {
              cleanUps.add { migration.cleanUp() }
              data = migration.migrate(data)
          }
      }
      data
  }
  // Every clean-up runs; the first failure is rethrown with later ones suppressed.
  var cleanUpFailure: Throwable? = null
  for (cleanUp in cleanUps) {
      try {
          cleanUp()
      } catch (e: Throwable) {
          val failure = cleanUpFailure
          if (failure == null) {
              cleanUpFailure = e
          } else {
              failure.addSuppressed(e)
          }
      }
  }
  // The first clean-up failure is rethrown only after the loop, so a throwing clean-up never stops
  // the ones after it.
  cleanUpFailure?.let { throw it }
}

/**
 * Names longer than 127 characters are cut to their first 127 before being handed to
 * android.os.Trace; shorter names pass unchanged. Example: a 200-character name becomes characters
 * 0 to 126.
 */
fun beginSection(sectionName: String) {
  Trace.beginSection(if (sectionName.length > 127) sectionName.substring(0, 127) else sectionName)
}

/**
 * Finds the nearest ancestor BringIntoViewModifierNode and asks it to bring a rectangle of this
 * node into view, given in this node's layout coordinates. The search starts at this node's parent
 * within its own layout node and then moves up through the parent layout nodes, each from its
 * tail. When rectProvider returns null, the whole bounds of this node are used. If the node is
 * detached or no such ancestor exists, nothing happens.
 */
suspend fun DelegatableNode.bringIntoView(rectProvider: () -> Rect?) {
  if (!node.isAttached) return
  // Kind-set bit of BringIntoViewModifierNode.
  val bringIntoViewKind = 0x80000
  check(node.isAttached) { "visitAncestors called on an unattached node" }
  // Starting at the parent, not at node, keeps this node from matching itself.
  var current: androidx.compose.ui.Modifier.Node? = node.parent
  var layoutNode: LayoutNode? = requireLayoutNode()
  var found: BringIntoViewModifierNode? = null
  search@ while (layoutNode != null) {
      // A layout node whose aggregate kind set lacks the bit has no matching node anywhere in its
      // chain, so its modifier nodes are skipped as a whole.
      if ((layoutNode.nodes.head.aggregateChildKindSet and bringIntoViewKind) != 0) {
          while (current != null) {
              if ((current.kindSet and bringIntoViewKind) != 0) {
                  var candidate: androidx.compose.ui.Modifier.Node? = current
                  var stack: MutableVector<androidx.compose.ui.Modifier.Node>? = null
                  candidates@ while (candidate != null) {
                      // The first match in walk order wins, so the result is the closest ancestor
                      // and the labeled break ends both loops at once.
                      if (candidate is BringIntoViewModifierNode) {
                          found = candidate
                          break@search
                      }
                      // A delegating node may hold the wanted node among its delegates. Delegates
                      // carrying the bit are walked depth first, and a non-matching node with no
                      // such delegates falls through to the stack.
                      if ((candidate.kindSet and bringIntoViewKind) != 0 && candidate is DelegatingNode) {
                          var matches = 0
                          var delegate = candidate.delegate
                          while (delegate != null) {
                              if ((delegate.kindSet and bringIntoViewKind) != 0) {
                                  matches++
                                  if (matches == 1) {
                                      // With exactly one matching delegate, that delegate is
                                      // followed directly without using the stack.
                                      candidate = delegate
                                  } else {
                                      // At the second match, the delegate kept from the first
                                      // match is moved onto the stack together with the new one,
                                      // and candidate is cleared so the stack drives the rest.
                                      if (stack == null) stack = mutableVectorOf()
                                      if (candidate != null) {
                                          stack.add(candidate)
                                          candidate = null
                                      }
                                      stack.add(delegate)
                                  }
                              }
                              delegate = delegate.child
                          }
                          // The single-match case restarts the candidate loop on that delegate
                          // without popping the stack.
                          if (matches == 1) continue@candidates
                      }
                      // Stacked candidates are popped last in first out; an empty or never-created
                      // stack ends the search within this node.
                      candidate = if (stack == null || stack.isEmpty()) null else stack.removeAt(stack.size - 1)
                  }
              }
              current = current.parent
          }
      }
      layoutNode = layoutNode.parent
      // Moving to the parent layout node restarts the walk at the tail of its node chain; at the
      // root, layoutNode becomes null and the outer loop ends.
      current = layoutNode?.nodes?.tail
  }
  val parent = found ?: return
  val coordinates = requireLayoutCoordinates()
  // The parent receives this node's coordinates; the fallback rectangle covers the full measured
  // size starting at the origin.
  parent.bringIntoView(coordinates) { rectProvider() ?: coordinates.size.toSize().toRect() }
}

/**
 * Builds a request for one byte range of a DASH segment. The URI is resolved against the chosen
 * baseUrl, while the cache key comes from representation.cacheKey or, when that is null, from the
 * URI resolved against the first base URL. Because of this, the same range fetched through
 * different base URLs shares one key.
 */
fun buildDataSpec(
  representation: Representation,
  baseUrl: String,
  requestUri: RangedUri,
  flags: Int,
): DataSpec {
  val uri = requestUri.resolveUri(baseUrl)
  // When cacheKey is null, this step reads baseUrls[0], so the representation must then have at
  // least one base URL.
  val key = representation.cacheKey
      ?: requestUri.resolveUri(representation.baseUrls[0].url).toString()
  return DataSpec.Builder()
      .setUri(uri)
      .setPosition(requestUri.start)
      .setLength(requestUri.length)
      .setKey(key)
      .setFlags(flags)
      .build()
}

/**
 * Returns PERMISSION_GRANTED or PERMISSION_DENIED for the calling process and throws
 * NullPointerException for a null permission.
 */
@SuppressLint("ObsoleteSdkInt")
fun checkSelfPermission(context: Context, permission: String?): Int {
  if (permission == null) {
      throw NullPointerException("permission must be non-null")
  }
  // Below API 33, POST_NOTIFICATIONS is not checked as a permission; the answer follows whether
  // notifications are enabled for the app.
  if (Build.VERSION.SDK_INT < 33 && TextUtils.equals("android.permission.POST_NOTIFICATIONS", permission)) {
      return if (NotificationManagerCompat.from(context).areNotificationsEnabled()) {
          PackageManager.PERMISSION_GRANTED
      } else {
          PackageManager.PERMISSION_DENIED
      }
  }
  // Every other permission, and POST_NOTIFICATIONS from API 33 on, is checked against this
  // process's pid and uid.
  return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
}

/**
 * Returns a Handler for the looper built through the asynchronous constructor when that can be
 * reached; otherwise it returns a plain Handler.
 */
@SuppressLint("ObsoleteSdkInt")
fun createAsync(looper: Looper): Handler {
  if (Build.VERSION.SDK_INT >= 28) {
      return Handler.createAsync(looper)
  }
  // Below API 28, the three-argument constructor is looked up by reflection and called with a null
  // callback and true for its boolean.
  try {
      return Handler::class.java.getDeclaredConstructor(
              Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
          .newInstance(looper, null, true)
  } catch (e: IllegalAccessException) {
      Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
  } catch (e: InstantiationException) {
      Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
  } catch (e: NoSuchMethodException) {
      Log.w("HandlerCompat", "Unable to invoke Handler(Looper, Callback, boolean) constructor", e)
  } catch (e: InvocationTargetException) {
      // A failure thrown by the constructor itself is unwrapped. RuntimeException and Error are
      // rethrown as they are, and any other cause is wrapped in a RuntimeException.
      val cause = e.cause
      if (cause is RuntimeException) {
          throw cause
      }
      if (cause is Error) {
          throw cause
      }
      throw RuntimeException(cause)
  }
  // This point is reached only after one of the three logged reflection failures, so the returned
  // Handler is built with the ordinary constructor.
  return Handler(looper)
}

/**
 * Keeps each active combo that should count as excluded after the toggle and returns their genres
 * flattened, without duplicates, in first-seen order. The target combo is kept exactly when it is
 * being switched off. Every other combo is kept when isGenreOn reports it off for the current
 * excluded set. Example: target ["A","B"] with isOn false keeps A and B.
 */
fun excludedGenresAfterToggle(
    activeCombos: List<List<String>>,
    excluded: Collection<String>,
    target: List<String>,
    isOn: Boolean,
): List<String> =
    activeCombos
        .filter { combo ->
            if (combo == target) !isOn else !isGenreOn(combo, excluded)
        }.flatten().distinct()

/**
 * Maps the size of one dimension to the largest allowed value for the other: the smaller the given
 * size, the larger the other may be. Example: 1080 is below 8191 and allows 262142, while 40000
 * allows 32766. A size of 262143 or more throws.
 */
private fun maxAllowedForSize(size: Int): Int = when {
    size < 8191 -> 262142
    size < 32767 -> 65534
    size < 65535 -> 32766
    size < 262143 -> 8190
    else -> throwInvalidConstraintsSizeException(size)
}

/**
 * Clamps four bounds so that height keeps as much range as it can and width takes what is left.
 * Heights are capped at 262142 unless the maximum is Infinity. Width is then limited by
 * maxAllowedForSize of the resolved maximum height, or of the minimum height when the maximum is
 * Infinity. Example: maxHeight 40000 limits both width bounds to 32766, while an infinite maxWidth
 * stays infinite.
 */
fun fitPrioritizingHeight(
    minWidth: Int,
    maxWidth: Int,
    minHeight: Int,
    maxHeight: Int
): Constraints {
    val resolvedMinHeight = min(minHeight, 262142)
    val resolvedMaxHeight = if (maxHeight == Constraints.Infinity) Constraints.Infinity else min(maxHeight, 262142)
    // With an unbounded maximum height, the minimum height decides the width budget.
    val maxAllowed = maxAllowedForSize(
        if (resolvedMaxHeight == Constraints.Infinity) resolvedMinHeight else resolvedMaxHeight
    )
    val resolvedMaxWidth = if (maxWidth != Constraints.Infinity) min(maxAllowed, maxWidth) else Constraints.Infinity
    return Constraints(
        min(maxAllowed, minWidth),
        resolvedMaxWidth,
        resolvedMinHeight,
        resolvedMaxHeight,
    )
}

/**
 * Mirror of fitPrioritizingHeight with the roles swapped: widths keep their range up to 262142,
 * and height bounds are limited by the budget of the resolved width. Example: maxWidth 10000 is
 * below 32767, giving 65534, so minHeight 70000 becomes 65534.
 */
fun fitPrioritizingWidth(
    minWidth: Int,
    maxWidth: Int,
    minHeight: Int,
    maxHeight: Int
): Constraints {
    val resolvedMinWidth = min(minWidth, 262142)
    val resolvedMaxWidth = if (maxWidth == Constraints.Infinity) Constraints.Infinity else min(maxWidth, 262142)
    val maxAllowed = maxAllowedForSize(
        if (resolvedMaxWidth == Constraints.Infinity) resolvedMinWidth else resolvedMaxWidth
    )
    val resolvedMaxHeight = if (maxHeight != Constraints.Infinity) min(maxAllowed, maxHeight) else Constraints.Infinity
    return Constraints(
        resolvedMinWidth,
        resolvedMaxWidth,
        min(maxAllowed, minHeight),
        resolvedMaxHeight,
    )
}

/**
 * Returns the ViewModel of vmClass held in the owner's store, creating it only when the store has
 * none under the key.
 */
@MainThread
fun <VM : ViewModel> get(
    viewModelStoreOwner: ViewModelStoreOwner,
    vmClass: KClass<VM>,
    key: String?,
    factory: ViewModelProvider.Factory?,
    extras: CreationExtras
): VM {
    // An explicit factory wins. Otherwise the owner's default factory is used when the owner
    // offers one, and only then the provider is built from the owner alone. The extras reach the
    // first two branches but not the last.
    val provider = when {
        factory != null -> ViewModelProvider.create(viewModelStoreOwner.viewModelStore, factory, extras)
        viewModelStoreOwner is HasDefaultViewModelProviderFactory ->
            ViewModelProvider.create(
                viewModelStoreOwner.viewModelStore,
                viewModelStoreOwner.defaultViewModelProviderFactory,
                extras,
            )
        else -> ViewModelProvider.create(viewModelStoreOwner)
    }

    // A non-null key selects the instance stored under that key, so two keys give two instances of
    // the same class; a null key uses the provider's default key for the class.
    return if (key != null) {
        provider[key, vmClass]
    } else {
        provider[vmClass]
    }
}

/**
 * Resolves a color resource to a ColorStateList, using ResourcesCompat's shared cache keyed by
 * resources and theme, then by id. On a cache miss it inflates XML-backed colors itself and caches
 * them. Plain color values, and XML that fails to inflate, are left to
 * resources.getColorStateList.
 */
@SuppressLint("RestrictedApi")
fun getColorStateList(context: Context, @ColorRes id: Int): ColorStateList {
  val resources = context.resources
  val theme = context.theme
  val key = ResourcesCompat.ColorStateListCacheKey(resources, theme)
  // The cache is read and changed only while holding sColorStateCacheLock, the same lock the
  // insertion below takes.
  synchronized(ResourcesCompat.sColorStateCacheLock) {
      val themeCaches = ResourcesCompat.sColorStateCaches[key]
      if (themeCaches != null && themeCaches.size() > 0) {
          val cacheEntry = themeCaches[id]
          if (cacheEntry != null) {
              // An entry is reused only when its configuration equals the current one and its
              // theme hash matches, with hash 0 for a null theme; any other entry is removed so
              // the code below rebuilds it.
              if (cacheEntry.mConfiguration == resources.configuration &&
                  ((theme == null && cacheEntry.mThemeHash == 0) ||
                      (theme != null && cacheEntry.mThemeHash == theme.hashCode()))) {
                  return cacheEntry.mValue
              } else {
                  themeCaches.remove(id)
              }
          }
      }
  }
  var csl: ColorStateList? = null
  // The TypedValue is taken from ResourcesCompat's shared holder and created and stored there on
  // first use.
  val tv = ResourcesCompat.sTempTypedValue.get()
      ?: TypedValue().also { ResourcesCompat.sTempTypedValue.set(it) }
  resources.getValue(id, tv, true)
  // Only values outside the color-int range are treated as XML, so a plain color skips inflation
  // and goes to the framework call at the end.
  if (tv.type < TypedValue.TYPE_FIRST_COLOR_INT || tv.type > TypedValue.TYPE_LAST_COLOR_INT) {
      val file = resources.getXml(id)
      try {
          csl = ColorStateListInflaterCompat.createFromXml(resources, file, theme)
      } catch (e: Exception) {
          Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
      }
  }
  val inflated = csl
  // Only a successful inflation is cached; the entry records the configuration of key.mResources
  // together with the theme.
  if (inflated != null) {
      synchronized(ResourcesCompat.sColorStateCacheLock) {
          val entries = ResourcesCompat.sColorStateCaches
          var themeCache = entries[key]
          if (themeCache == null) {
              themeCache = SparseArray()
              entries[key] = themeCache
          }
          themeCache.append(
              id,
              ResourcesCompat.ColorStateListCacheEntry(inflated, key.mResources.configuration, theme))
      }
      return inflated
  }
  // Reached for color-int values and for failed inflations; these results are not added to the
  // cache here.
  return resources.getColorStateList(id, theme)
}

/**
 * Returns the view's parent when attached; otherwise the ViewParent stored under the
 * view_tree_disjoint_parent tag, or null when that tag is missing or is not a ViewParent.
 */
fun View.getParentOrViewTreeDisjointParent(): ViewParent? {
  val parent = parent
  return if (parent != null) {
      parent
  } else
      getTag(R.id.view_tree_disjoint_parent) as? ViewParent
}

/**
 * Both coordinates are copied unchanged from the platform DragEvent's x and y.
 */
val DragAndDropEvent.positionInRoot: Offset
  get() {
      val dragEvent = toAndroidDragEvent()
      return Offset(dragEvent.x, dragEvent.y)
  }

// The high bits carry the Sp unit type.
val Double.sp: TextUnit
  get() = toFloat().pack(4294967296L)

/**
 * Reports whether app tracing is on. From API 29 this is asked directly; below it, a reflective
 * check is used that caches its handles on the first call. Any exception other than a failure
 * inside the invoked method yields false.
 */
@SuppressLint("ObsoleteSdkInt")
fun isEnabled(): Boolean {
  if (Build.VERSION.SDK_INT >= 29) {
      return TraceApi29Impl.isEnabled()
  }
  try {
      // The field and method are looked up together once; if the lookup throws, the cache stays
      // null and the next call tries again.
      if (sIsTagEnabledMethod == null) {
          val traceClass = Trace::class.java
          sTraceTagApp = traceClass.getField("TRACE_TAG_APP").getLong(null)
          sIsTagEnabledMethod = traceClass.getMethod("isTagEnabled", java.lang.Long.TYPE)
      }
      return sIsTagEnabledMethod!!.invoke(null, sTraceTagApp) as Boolean
  } catch (e: Exception) {
      // A failure raised inside isTagEnabled is unwrapped: a RuntimeException is rethrown as it
      // is, and any other cause, including an Error, is wrapped in a RuntimeException.
      if (e is InvocationTargetException) {
          val cause = e.cause
          if (cause is RuntimeException) {
              throw cause
          }
          throw RuntimeException(cause)
      }
  }
  return false
}


/**
 * True exactly for the seven Unicode punctuation categories listed. Example: '-' is dash, '(' is
 * start and '_' is connector punctuation, so all give true; '+' is a math symbol and letters are
 * not punctuation, so both give false.
 */
internal fun isPunctuation(codePoint: Int): Boolean =
  when (Character.getType(codePoint)) {
      Character.DASH_PUNCTUATION.toInt(),
      Character.END_PUNCTUATION.toInt(),
      Character.FINAL_QUOTE_PUNCTUATION.toInt(),
      Character.INITIAL_QUOTE_PUNCTUATION.toInt(),
      Character.OTHER_PUNCTUATION.toInt(),
      Character.START_PUNCTUATION.toInt(),
      Character.CONNECTOR_PUNCTUATION.toInt(),
      -> true
      else -> false
  }



/**
 * Builds a TextUnit from the unit bits ORed with the float's raw bits in the low 32 bits. The mask
 * keeps a negative float's sign bit from spreading into the unit half. Example: 16f has raw bits
 * 0x41800000, which end up in the low word unchanged.
 */
fun Float.pack(unit: Long): TextUnit = TextUnit(unit or (toRawBits().toLong() and 0xffffffffL))


/**
 * Reads a mesh container and returns its meshes, or null when any check fails. A zero first byte
 * is required, then seven bytes are skipped and an encoding value is read. One encoding is
 * inflated into a new buffer and the other is read in place. The payload is a run of size-prefixed
 * boxes, and only boxes with one type are parsed into meshes.
 */
fun parseMshp(input: ParsableByteArray): ArrayList<Projection.Mesh>? {
  if (input.readUnsignedByte() != 0) {
      return null
  }

  input.skipBytes(7)
  val encoding = input.readInt()

  val data: ParsableByteArray
  if (encoding == 0x64666c38) {
      data = ParsableByteArray()
      // Created with nowrap true, so the stream is read as raw deflate data without a zlib header.
      // A failed inflation makes the whole result null.
      val inflater = Inflater(/* nowrap= */ true)
      try {
          if (!Util.inflate(input, data, inflater)) {
              return null
          }
      } finally {
          // end runs even on early return or exception and releases the inflater's native memory.
          inflater.end()
      }
  } else if (encoding == 0x72617720) {
      data = input
  } else {
      return null
  }

  val meshes = ArrayList<Projection.Mesh>()
  val limit = data.limit()
  var position = data.position
  while (position < limit) {
    // Each box begins with its total size, counted from the box's own start. Example: a box at
    // position 40 with size 24 ends at 64.
    val endOfBoxPosition = position + data.readInt()
    // A size of zero or less would not advance the loop, and a size that goes past the limit would
    // read outside the data; both reject the whole input.
    if (endOfBoxPosition <= position || endOfBoxPosition > limit) {
      return null
    }
    // Boxes of any other type are stepped over unread; a mesh that fails to parse rejects the
    // whole input.
    if (data.readInt() == 0x6d657368) {
      val mesh = parseMesh(data) ?: return null
      meshes.add(mesh)
    }
    // The next box is located from the declared size, not from where parseMesh stopped reading.
    data.position = endOfBoxPosition
    position = endOfBoxPosition
  }

  return meshes
}

/**
 * Decodes one mesh: a table of float coordinates, then vertices of five components each given as
 * coordinate indices, then sub-meshes that pick vertices by index. The vertex indices are
 * bit-packed after the floats and read through a ParsableBitArray over the same bytes. Any
 * out-of-range count or index returns null.
 */
private fun parseMesh(data: ParsableByteArray): Projection.Mesh? {
  val coordinateCount = data.readInt()
  // Counts above these limits return null before any arrays are allocated for them.
  if (coordinateCount > 10000) {
      return null
  }
  val coordinates = FloatArray(coordinateCount) { Float.fromBits(data.readInt()) }

  val vertexCount = data.readInt()
  if (vertexCount > 32000) {
      return null
  }

  val log2 = ln(2.0)
  // Each index field is ceil(log2(2 * coordinateCount)) bits wide, leaving room for the sign of a
  // zigzag delta. Example: 1000 coordinates give ceil(log2 2000) = 11 bits.
  val coordinateIndexBits = ceil(ln(coordinateCount * 2.0) / log2).toInt()
  val bitArray = ParsableBitArray(data.data)
  bitArray.setPosition(data.position * 8)
  val vertices = FloatArray(vertexCount * 5)
  // Each of the five components keeps its own previous index, so deltas are taken per component
  // across vertices. Example: bits 4 add 2 and bits 3 subtract 2.
  val lastCoordinateIndex = IntArray(5)
  var vertexCounter = 0
  for (vertex in 0 until vertexCount) {
    for (j in 0 until 5) {
      val bits = bitArray.readBits(coordinateIndexBits)
      // Indices are zigzag-encoded deltas from the previous index.
      val coordinateIndex = lastCoordinateIndex[j] + ((bits shr 1) xor -(bits and 1))
      // A decoded index outside 0 until coordinateCount rejects the mesh before the coordinate
      // array is read with it.
      if (coordinateIndex >= coordinateCount || coordinateIndex < 0) {
        return null
      }
      vertices[vertexCounter++] = coordinates[coordinateIndex]
      lastCoordinateIndex[j] = coordinateIndex
    }
  }

  // Rounds the bit position up to the next byte boundary. Example: position 13 becomes 16, and 16
  // stays 16.
  bitArray.setPosition((bitArray.getPosition() + 7) and 7.inv())
  val subMeshCount = bitArray.readBits(32)
  val subMeshes = arrayOfNulls<Projection.SubMesh>(subMeshCount)
  for (subMeshIndex in 0 until subMeshCount) {
    val textureId = bitArray.readBits(8)
    val drawMode = bitArray.readBits(8)

    val vertexIndexCount = bitArray.readBits(32)
    if (vertexIndexCount > 128000) {
      return null
    }

    // Field width follows the vertex count in the same way: 300 vertices give ceil(log2 600) = 10
    // bits.
    val vertexIndexBits = ceil(ln(vertexCount * 2.0) / log2).toInt()
    val subMeshVertices = FloatArray(vertexIndexCount * 3)
    val textureCoords = FloatArray(vertexIndexCount * 2)
    var vertexIndex = 0
    for (i in 0 until vertexIndexCount) {
      val bits = bitArray.readBits(vertexIndexBits)
      // The running index starts at zero for each sub-mesh and is not carried over between them.
      vertexIndex += (bits shr 1) xor -(bits and 1)
      if (vertexIndex < 0 || vertexIndex >= vertexCount) {
        return null
      }

      // The five components of a vertex are split into three position floats and two texture
      // floats, in that order.
      subMeshVertices[3 * i] = vertices[5 * vertexIndex]
      subMeshVertices[3 * i + 1] = vertices[5 * vertexIndex + 1]
      subMeshVertices[3 * i + 2] = vertices[5 * vertexIndex + 2]
      textureCoords[2 * i] = vertices[5 * vertexIndex + 3]
      textureCoords[2 * i + 1] = vertices[5 * vertexIndex + 4]
    }
    subMeshes[subMeshIndex] =
        Projection.SubMesh(
            textureId,
            subMeshVertices,
            textureCoords,
            drawMode
        )
  }

  // Every slot was filled by the loop above, so requireNoNulls only converts the array type.
  return Projection.Mesh(*subMeshes.requireNoNulls())
}

/**
 * Returns the 33-bit PCR base from one transport stream packet starting at startOfPacket, or
 * C.TIME_UNSET when the packet cannot supply it. The four header bytes are read as one int and
 * tested bit by bit.
 */
fun readPcrFromPacket(tsBuffer: ParsableByteArray, startOfPacket: Int, pcrPid: Int) : Long {
  tsBuffer.setPosition(startOfPacket)
  // Five bytes are needed: the four-byte header plus the adaptation field length.
  if (tsBuffer.bytesLeft() < 5) {
    return C.TIME_UNSET
  } else {
    val tsPacketHeader = tsBuffer.readInt()
    if (0x800000 and tsPacketHeader != 0) { // transport error
      return C.TIME_UNSET
    } else if (pcrPid != (0x1fff00 and tsPacketHeader shr 8)) { // PID does not match
      return C.TIME_UNSET
    } else if (0x20 and tsPacketHeader == 0) { // adaptation field does not exist
      return C.TIME_UNSET
    } else {
      val adaptationFieldLength = tsBuffer.readUnsignedByte()
      // The flags byte and six PCR bytes need seven bytes, both as declared by the adaptation
      // field length and as actually left in the buffer.
      if (adaptationFieldLength < 7 || tsBuffer.bytesLeft() < 7) {
        return C.TIME_UNSET
      }

      val data = tsBuffer.readUnsignedByte()
      // Only bit 0x10 of the flags byte is tested; every other flag is ignored.
      val pcrFlag = (0x10 and data) == 0x10
      if (!pcrFlag) {
        return C.TIME_UNSET
      } else {
        val pcrBytes = ByteArray(6)
        tsBuffer.readBytes(pcrBytes, 0, pcrBytes.size)
        // Joins 33 bits: all of bytes 0 to 3 and the top bit of byte 4. Example: bytes 00 00 00 01
        // 80 give (1 shl 1) or 1 = 3. The rest of byte 4 and byte 5 are read but not used.
        return (pcrBytes[0].toLong() and 0xFF shl 25) or ((pcrBytes[1].toLong() and 0xFF) shl 17) or
            ((pcrBytes[2].toLong() and 0xFF) shl 9) or ((pcrBytes[3].toLong() and 0xFF) shl 1) or
            ((pcrBytes[4].toLong() and 0xFF) shr 7)
      }
    }
  }
}

/**
 * Formats an ARGB int as a CSS rgba string with the alpha scaled to 0 to 1 and three decimals.
 * Locale.US forces a dot as the decimal separator. Example: 0x80FF0000 gives rgba(255,0,0,0.502).
 */
fun Int.toCssRgba(): String {
  val r = android.graphics.Color.red(this)
  val g = android.graphics.Color.green(this)
  val b = android.graphics.Color.blue(this)
  val a = android.graphics.Color.alpha(this) / 255.0
  return "rgba(%d,%d,%d,%.3f)".format(java.util.Locale.US, r, g, b, a)
}




/**
 * Returns where this range lies after the deleted range is removed from the text. A range after
 * the deletion shifts left, an overlapping range shrinks, and a range fully inside the deletion
 * collapses to its start. A range ending at or before deleted.min is unchanged. Example: [5,10)
 * after deleting [2,4) becomes [3,8).
 */
internal fun TextRange.updateRangeAfterDelete(deleted: TextRange): TextRange {
    var left = min
    var right = max
    // True only when the two ranges share at least one character; touching ends do not count.
    if (deleted.min < max && min < deleted.max) {
        // The whole range is deleted, so it collapses to a caret at deleted.min. Example: [3,5)
        // with [2,6) deleted gives [2,2).
        if (deleted.min <= min && max <= deleted.max) {
            left = deleted.min
            right = left
        } else if (min <= deleted.min && deleted.max <= max) {
            // The deletion lies inside the range, so only the end moves back. Example: [2,10) with
            // [4,6) deleted gives [2,8).
            right -= deleted.length
        } else if (left < deleted.max && deleted.min <= left) {
            // The deletion covers the range's start, so the start moves to deleted.min and the end
            // loses the full deleted length. Example: [4,10) with [2,6) deleted gives [2,6).
            left = deleted.min
            right -= deleted.length
        } else {
            // The deletion covers the range's end, so the range is cut at deleted.min. Example:
            // [2,6) with [4,8) deleted gives [2,4).
            right = deleted.min
        }
    } else if (right > deleted.min) {
        // No overlap and the range lies after the deletion, so both ends shift left by the deleted
        // length.
        left -= deleted.length
        right -= deleted.length
    }
    return TextRange(left, right)
}

/**
 * Forwards to get on every composition without remembering anything itself; the same instance
 * comes back as long as the owner's store keeps it under the same key.
 */
@Composable
fun <VM : ViewModel> viewModel(
  clazz: KClass<VM>,
  viewModelStoreOwner: ViewModelStoreOwner,
  key: String?,
  factory: ViewModelProvider.Factory?,
  extras: CreationExtras,
): VM = get(viewModelStoreOwner, clazz, key, factory, extras)





/**
 * Uses the same unit bits as Double.sp. Example: 16.sp packs 16f into the low 32 bits.
 */
val Int.sp: TextUnit
  get() = toFloat().pack(4294967296L)


/**
 * Abstract callback pair: an implementation is given a Dispatcher through onLoaded or a Throwable
 * through onFailed.
 */
abstract class Dimension {

  abstract fun onLoaded(result: Dispatcher)

  abstract fun onFailed(error: Throwable)
}
