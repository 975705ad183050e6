/*
 * Builds a horizontally scrolling row of person cards for a details page from optional crew and
 * cast lists, and sets up its D-pad focus. CastRow flattens the two lists into CastRowItem entries
 * in one of three orders. It then picks the card that should take focus on entry, scrolls to it,
 * and renders a CastRowCard for each entry. Each card reads its name, second line, photo and
 * episode count from its item kind. Clicks and focus go back to the caller by index, and
 * back-at-start, up and down keys use the callbacks and requesters CastRow passes in. The caller's
 * firstCardFocusRequester sits only on the initial card, so it can act only once that card is
 * composed.
 */
package app.selvivia.androidtv.ui.screens.details

import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import app.selvivia.androidtv.domain.stremio.CastMember
import app.selvivia.androidtv.domain.stremio.CrewMember
import app.selvivia.androidtv.ui.components.ProvideTvPivotOffset
import app.selvivia.androidtv.ui.components.clipToNavRail
import app.selvivia.androidtv.ui.focus.DpadRepeatGate
import app.selvivia.androidtv.ui.focus.dropGatedHorizontalRepeat
import app.selvivia.androidtv.ui.screens.details.CastRowItem
import app.selvivia.androidtv.ui.shell.LocalNavRailPadding
import app.selvivia.androidtv.ui.theme.LocalPlayerWhite
import coil.compose.AsyncImage

// Moved from coil/size/Dimension.kt (library-named file).

@Composable
fun CastRow(
  crew: List<CrewMember>?,
  cast: List<CastMember>?,
  modifier: Modifier = Modifier,
  type: String?,
  groupByRole: Boolean,
  firstCardFocusRequester: FocusRequester,
  onPersonClick: (CastRowItem) -> Unit,
  onCardFocused: (Int) -> Unit = {},
  selectedPersonId: Int? = null,
  onFirstCardBack: (() -> Unit)? = null,
  downKeyFocusRequester: FocusRequester? = null,
  onUp: (() -> Unit)? = null,
) {
  // The same state feeds the scroll effect below and the LazyRow, so scrollToItem moves the row
  // that is shown.
  val listState = rememberLazyListState()
  // Three orders. Grouped: actors, directors, then every other crew member shown as Producer.
  // Series: actors, directors, then jobs exactly "Producer". Otherwise: only the first director,
  // then actors, then any job containing "Producer". Blank names are dropped everywhere.
  val items = remember(crew, cast, type, groupByRole) {
      if (groupByRole) {
          // partition keeps crew order in both halves, and a null crew gives two empty lists.
          val (directors, others) = crew.orEmpty().partition { it.job == "Director" }
          buildList<CastRowItem> {
              cast?.forEach { member ->
                  if (!member.name.isNullOrBlank()) add(CastRowItem.Actor(member))
              }
              directors.forEach { member ->
                  if (!member.name.isNullOrBlank()) add(CastRowItem.Director(member))
              }
              others.forEach { member ->
                  if (!member.name.isNullOrBlank()) add(CastRowItem.Producer(member))
              }
          }
      } else if (type == "series") {
          // Jobs are matched exactly, so a job such as "Executive Producer" is left out here,
          // unlike the contains test in the default branch.
          val directors = crew?.filter { it.job == "Director" }.orEmpty()
          val producers = crew?.filter { it.job == "Producer" }.orEmpty()
          buildList<CastRowItem> {
              cast?.forEach { member ->
                  if (!member.name.isNullOrBlank()) add(CastRowItem.Actor(member))
              }
              directors.forEach { member ->
                  if (!member.name.isNullOrBlank()) add(CastRowItem.Director(member))
              }
              producers.forEach { member ->
                  if (!member.name.isNullOrBlank()) add(CastRowItem.Producer(member))
              }
          }
      } else {
          // Example: crew [Director A, Director B, Executive Producer C] with cast [D] gives A, D,
          // C, because only the first director is taken.
          val director = crew?.firstOrNull { it.job == "Director" }
          buildList<CastRowItem> {
              if (director != null && !director.name.isNullOrBlank()) {
                  add(CastRowItem.Director(director))
              }
              cast?.forEach { member ->
                  if (!member.name.isNullOrBlank()) add(CastRowItem.Actor(member))
              }
              // contains is case-sensitive, and a null job fails the == true test.
              crew?.filter { it.job?.contains("Producer") == true }?.forEach { member ->
                  if (!member.name.isNullOrBlank()) add(CastRowItem.Producer(member))
              }
          }
      }
  }
  // An empty row composes nothing, so none of the focus requesters are attached.
  if (items.isEmpty()) return
  // Entry focus returns to the selected person's card, or the first card when that person is
  // absent. A person listed under several roles matches the first occurrence.
  val initialIndex = remember(items, selectedPersonId) {
      // Example: items [Director id 7, Actor id 3, Producer id 7] with selectedPersonId 7 give 0.
      // With 9, indexOfFirst returns -1, takeIf drops it, and the result is 0.
      selectedPersonId
          ?.let { personId ->
              items.indexOfFirst { item ->
                  val memberId = when (item) {
                      is CastRowItem.Director -> item.member.id
                      is CastRowItem.Actor -> item.member.id
                      is CastRowItem.Producer -> item.member.id
                  }
                  memberId == personId
              }
          }
          ?.takeIf { it >= 0 }
          ?: 0
  }
  // Used only inside this row, on the same card as the caller's firstCardFocusRequester.
  val restoreFocusRequester = remember { FocusRequester() }
  // The row scrolls to the initial card so it is composed and its focus requesters can act.
  LaunchedEffect(initialIndex, items) {
      // This runs again whenever the initial index or the list changes. scrollToItem jumps without
      // animating.
      listState.scrollToItem(initialIndex)
  }
  val railPadding = LocalNavRailPadding.current
  // Remembered so the gate's state lasts across recompositions of the row.
  val repeatGate = remember { DpadRepeatGate() }
  // onPreviewKeyEvent sees each key event before the cards' own onKeyEvent handlers do.
  Column(
      modifier = modifier
          .fillMaxWidth()
          .clipToNavRail(16.dp + railPadding)
          .focusGroup()
          .onPreviewKeyEvent { event -> dropGatedHorizontalRepeat(event, repeatGate) },
  ) {
      // railPadding is added to the clip, the pivot offset and the start padding, so all three
      // shift together when it changes.
      ProvideTvPivotOffset(20.dp + railPadding) {
          LazyRow(
              state = listState,
              contentPadding = PaddingValues(start = 28.dp + railPadding, end = 40.dp),
          ) {
              // index is the list position. The card compares it with initialIndex for the
              // requesters and with 0 for the back key, and onCardFocused reports it.
              itemsIndexed(items) { index, item ->
                  CastRowCard(
                      item = item,
                      index = index,
                      onClick = { onPersonClick(item) },
                      firstFocusRequester = if (index == initialIndex) firstCardFocusRequester else null,
                      restoreFocusRequester = if (index == initialIndex) restoreFocusRequester else null,
                      routeDown = downKeyFocusRequester != null,
                      onFocused = { onCardFocused(index) },
                      onFirstCardBack = onFirstCardBack,
                      downRequester = downKeyFocusRequester,
                      onUp = onUp,
                  )
              }
          }
      }
  }
}

/**
 * Draws one person card. When the card comes from CastRow, routeDown is true exactly when
 * downRequester is non-null, so the down rule depends only on the requester.
 */
@Composable
fun CastRowCard(
  item: CastRowItem,
  index: Int,
  onClick: () -> Unit,
  modifier: Modifier = Modifier,
  firstFocusRequester: FocusRequester?,
  restoreFocusRequester: FocusRequester?,
  routeDown: Boolean,
  onFocused: () -> Unit,
  onFirstCardBack: (() -> Unit)?,
  downRequester: FocusRequester?,
  onUp: (() -> Unit)?,
) {
  val white = LocalPlayerWhite.current
  // A null name becomes "". When the card is built by CastRow, blank names were already dropped.
  val name = when (item) {
      is CastRowItem.Director -> item.member.name ?: ""
      is CastRowItem.Actor -> item.member.name ?: ""
      is CastRowItem.Producer -> item.member.name ?: ""
  }
  // Actors show their character and other kinds show their job. A null or blank value hides the
  // line below.
  val secondLine = when (item) {
      is CastRowItem.Director -> item.member.job
      is CastRowItem.Actor -> item.member.character
      is CastRowItem.Producer -> item.member.job
  }
  val profilePath = when (item) {
      is CastRowItem.Director -> item.member.profilePath
      is CastRowItem.Actor -> item.member.profilePath
      is CastRowItem.Producer -> item.member.profilePath
  }
  val episodeCount = when (item) {
      is CastRowItem.Director -> item.member.episodeCount
      is CastRowItem.Actor -> item.member.episodeCount
      is CastRowItem.Producer -> item.member.episodeCount
  }
  // profilePath is appended as it is after the size segment. With no path the image model is null.
  val imageUrl = profilePath?.let { "https://image.tmdb.org/t/p/h632$it" }

  // The "back" direction along the row follows the layout direction.
  val backKey = if (LocalLayoutDirection.current == LayoutDirection.Rtl) Key.DirectionRight else Key.DirectionLeft
  // Each card keeps its own flag, which sets the second line's alpha.
  val focusedState = remember { mutableStateOf(false) }
  // The initial card can carry both requesters; every other card gets a plain Modifier for each.
  val cardModifier = (if (firstFocusRequester != null) Modifier.focusRequester(firstFocusRequester) else Modifier)
      .then(if (restoreFocusRequester != null) Modifier.focusRequester(restoreFocusRequester) else Modifier)
      .onFocusChanged { focusState ->
          focusedState.value = focusState.isFocused
          // onFocused runs only when focus is gained, not when it is lost.
          if (focusState.isFocused) onFocused()
      }
      .onKeyEvent { event ->
          if (event.type != KeyEventType.KeyDown) {
              // Key-up events return false, so only key-down acts and releases pass on unhandled.
              false
          } else if (event.key == backKey && index == 0 && onFirstCardBack != null) {
              onFirstCardBack()
              // Returning true consumes the key, so focus does not also move.
              true
          } else if (event.key == Key.DirectionUp && onUp != null) {
              onUp()
              true
          } else {
              // Unhandled keys fall through to the default focus search.
              false
          }
      }
      .focusProperties {
          // Down moves to the given requester only when routing is enabled.
          if (routeDown && downRequester != null) down = downRequester
      }
  // The transparent colors, scale of 1 and empty border turn off the surface's focused fill,
  // scale-up and border.
  Surface(
      onClick = onClick,
      modifier = cardModifier,
      shape = ClickableSurfaceDefaults.shape(shape = MaterialTheme.shapes.small),
      colors = ClickableSurfaceDefaults.colors(
          containerColor = Color.Transparent,
          focusedContainerColor = Color.Transparent,
      ),
      scale = ClickableSurfaceDefaults.scale(focusedScale = 1f),
      border = ClickableSurfaceDefaults.border(focusedBorder = Border.None),
  ) {
      Column(horizontalAlignment = Alignment.CenterHorizontally) {
          AsyncImage(
              model = imageUrl,
              contentDescription = name,
              contentScale = ContentScale.Crop,
          )
          Text(
              text = name,
              color = white,
              maxLines = 2,
              overflow = TextOverflow.Ellipsis,
          )
          // When shown, this line is fully opaque while the card is focused and at 0.7 alpha
          // otherwise.
          if (!secondLine.isNullOrBlank()) {
              Text(
                  text = secondLine,
                  color = white.copy(alpha = if (focusedState.value) 1f else 0.7f),
                  maxLines = 2,
                  overflow = TextOverflow.Ellipsis,
              )
          }
          // Only null is checked, so a count of zero is still shown, as a bare number.
          if (episodeCount != null) {
              Text(
                  text = episodeCount.toString(),
                  color = white,
              )
          }
      }
  }
}
