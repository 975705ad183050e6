/*
 * Bundles many zero-argument callbacks into one function-reference class: each instance holds a
 * receiver and an integer classId, and invoke casts the receiver to the type that id expects and
 * runs the matching branch. Two shorter constructors build references for PlaybackFacade and
 * SettingsViewModel, and for the facade one the reported member name and signature come from
 * facadeMethodName. Branches cover back-callback updates, focus invalidation, content capture,
 * episode and popup handling during playback, profile wizard steps, trailer controls and paged
 * reviews. Most wizard branches copy state inside a guarded update, so a call made at the wrong
 * step leaves the state unchanged.
 */
package androidx.activity

import android.os.Build
import android.view.View
import androidx.compose.foundation.FocusableNode
import androidx.compose.foundation.text.contextmenu.provider.TextContextMenuDataProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusEventModifierNode
import androidx.compose.ui.focus.FocusInvalidationManager
import androidx.compose.ui.focus.FocusStateImpl
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.node.requireLayoutNode
import androidx.compose.ui.platform.coreshims.ContentCaptureSessionCompat
import androidx.core.graphics.Insets
import androidx.core.os.BuildCompat
import app.selvivia.androidtv.domain.model.ProfileSettings
import app.selvivia.androidtv.playback.PlaybackExit
import app.selvivia.androidtv.playback.PlaybackFacade
import app.selvivia.androidtv.playback.trailer.TrailerEmbedEngine
import app.selvivia.androidtv.ui.profilewizard.ProfileWizard
import app.selvivia.androidtv.ui.profilewizard.WizardStep
import app.selvivia.androidtv.ui.profilewizard.normalizedRecoveryEmail
import app.selvivia.androidtv.ui.screens.details.DetailsViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingsViewModel
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlinx.coroutines.flow.update

/** Bound function reference whose [invoke] runs the callable selected by [classId]. */
class AddCallbackFunction : FunctionReferenceImpl, Function0<Any?> {
  /**
   * Picks the branch in invoke; ids 0 to 28 have their own branch, and any other value falls to
   * the final branch, which expects a DetailsViewModel receiver.
   */
  val classId: Int

  /**
   * Full constructor; the reference metadata goes to FunctionReferenceImpl, while classId alone
   * decides what invoke runs.
   */
  constructor(
      arity: Int,
      receiver: Any?,
      owner: Class<*>,
      name: String,
      signature: String,
      flags: Int,
      extraFlags: Int,
      classId: Int,
  ) : super(arity, receiver, owner, name, signature, flags, extraFlags) {
    this.classId = classId
  }

  /**
   * The signature is the derived name plus "()V", so id 8 reports "refreshStreams" with
   * "refreshStreams()V".
   */
  constructor(facade: PlaybackFacade, classId: Int) : this(
      0,
      facade,
      PlaybackFacade::class.java,
      facadeMethodName(classId),
      facadeMethodName(classId) + "()V",
      0,
      0,
      classId,
  )

  /**
   * Always uses id 9, whose branch restores the subtitle style from a fresh ProfileSettings.
   */
  constructor(model: SettingsViewModel) : this(
      0,
      model,
      SettingsViewModel::class.java,
      "resetSubtitleStyle",
      "resetSubtitleStyle()V",
      0,
      0,
      9,
  )

  /**
   * Each branch casts receiver to its own type, so a receiver that does not match the id throws
   * ClassCastException; branches return their call's result, such as the provider data for 3 or a
   * nullable session wrapper for 5, or Unit.
   */
  override fun invoke(): Any? = when (classId) {
        0 -> {
          (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
        }
    1 -> {
          (receiver as OnBackPressedDispatcher).updateEnabledCallbacks()
        }
    2 -> {
          (receiver as FocusableNode).focusTargetNode.requestFocus()
        }
    3 -> {
          (receiver as TextContextMenuDataProvider).data()
        }
    4 -> {
          val manager = receiver as FocusInvalidationManager
          val focusTargetNodes = manager.focusTargetNodes
          val focusEventNodes = manager.focusEventNodes
          val focusOwner = manager.focusOwner
          val focusTarget = focusOwner.activeFocusTargetNode
          // With no active focus target, every pending event node is told it is Inactive.
          if (focusTarget == null) {
            focusEventNodes.forEach { it.onFocusEvent(FocusStateImpl.Inactive) }
          } else {
            if (focusTarget.isAttached) {
              // Only a target queued for invalidation is refreshed before its state is read.
              if (focusTargetNodes.contains(focusTarget)) {
                focusTarget.invalidateFocus()
              }
              val focusState = focusTarget.focusState
              check(focusTarget.node.isAttached) { "visitAncestors called on an unattached node" }
              // Walk from the focused node itself up through its ancestors; only the nearest
              // focus target keeps its own state, the ones above it become ActiveParent.
              var indexCount = 0
              // The walk starts at the focused node's own modifier node, not at the tail of its
              // chain.
              var node: Modifier.Node? = focusTarget.node
              var layoutNode: LayoutNode? = focusTarget.requireLayoutNode()
              while (true) {
                if (layoutNode == null) break
                // Layout nodes whose aggregate child kinds lack the mask bits are skipped whole.
                if (layoutNode.nodes.head.aggregateChildKindSet and 0x1400 != 0) {
                  while (node != null) {
                    if (node.kindSet and 0x1400 != 0) {
                      if (node.kindSet and 0x400 != 0) {
                        indexCount++
                      }
                      node.run {
                        if (node is FocusEventModifierNode && focusEventNodes.contains(node)) {
                          // The first node that matches 0x400 raises indexCount to 1, so nodes up
                          // to it get the target's state, and nodes after a second match get
                          // ActiveParent.
                          if (indexCount <= 1) {
                            node.onFocusEvent(focusState)
                          } else {
                            node.onFocusEvent(FocusStateImpl.ActiveParent)
                          }
                          // Removing a node here keeps it out of the Inactive broadcast after the
                          // walk.
                          focusEventNodes.remove(node)
                        }
                      }
                    }
                    node = node.parent
                  }
                }
                layoutNode = layoutNode.parent
                // After moving up a layout level, the walk restarts from the tail of the parent's
                // chain and climbs through its parents.
                node = layoutNode?.nodes?.tail
              }
              // Event nodes not reached on the ancestor path are not around the focused node, so
              // they get Inactive.
              focusEventNodes.forEach { it.onFocusEvent(FocusStateImpl.Inactive) }
            }
          }
          // Owner focus is cleared when nothing holds focus or the root reports Inactive.
          if (focusOwner.activeFocusTargetNode == null ||
                  focusOwner.rootFocusNode.focusState == FocusStateImpl.Inactive) {
            focusOwner.clearOwnerFocus()
          }
          // Both queues are emptied whatever path ran above, and the scheduled flag is reset last.
          focusTargetNodes.clear()
          focusEventNodes.clear()
          manager.isInvalidationScheduled = false
          Unit
        }
    5 -> {
          val view = receiver as View
          var contentCaptureSessionCompat: ContentCaptureSessionCompat? = null
          val sdk = Build.VERSION.SDK_INT
          // Marking the view for content capture needs API 30, while reading its session needs API
          // 29.
          if (sdk >= 30) {
              BuildCompat.Api30Impl.setImportantForContentCapture(view)
          }
          if (sdk >= 29) {
              val session = Insets.Api29Impl.getContentCaptureSession(view)
              if (session != null) {
                  contentCaptureSessionCompat = ContentCaptureSessionCompat(
                          session,
                          view
                      )
              }
          }
          // Null below API 29 or when the view has no capture session.
          contentCaptureSessionCompat
        }
    6 -> {
          val flow = (receiver as PlaybackFacade).episodeFlow
          val nextVideo = flow.getNextVideo()
          // With autoplayFirstStream set or no next video, playback moves on directly; otherwise
          // the picker opens for that video.
          if (flow.settings.value.autoplayFirstStream || nextVideo == null) flow.handleNextEpisode(
                  false,
              ) else flow.showStreamPickerForEpisode(nextVideo)
          Unit
        }
    7 -> {
          val flow = (receiver as PlaybackFacade).episodeFlow
          // Does nothing unless a picker is pending; it is cleared first, and playback resumes
          // only if it was playing and a player exists.
          val pending = flow._pendingEpisodePicker.value
          if (pending != null) {
            flow._pendingEpisodePicker.value = null
            if (pending.wasPlaying) flow.session.player.value?.play()
          }
          Unit
        }
    8 -> {
          (receiver as PlaybackFacade).refreshStreams()
        }
    9 -> {
          (receiver as SettingsViewModel).updateSettingsAtomic { settings: ProfileSettings ->
            settings.copy(subtitleStyle = ProfileSettings().subtitleStyle)
          }
          Unit
        }
    10 -> {
          val flow = (receiver as PlaybackFacade).episodeFlow
          // Hides the popup for the current content key before moving to the next episode.
          flow._showNextVideoPopup.set(flow.contentKey(), false)
          flow.handleNextEpisode(false)
          Unit
        }
    11 -> {
          val flow = (receiver as PlaybackFacade).episodeFlow
          val key = flow.contentKey()
          // While the still-watching prompt is active, dismissal is sent as an exit event; trySend
          // does not suspend, so a send that cannot complete is dropped.
          if (flow._stillWatchingPromptActive.get(key)) {
            flow._exits.trySend(PlaybackExit.StillWatchingDismissed)
          } else {
            // Otherwise the popup is hidden and its dismissal is recorded under the same key.
            flow._showNextVideoPopup.set(key, false)
            flow.popupDismissedForEpisode.set(key, true)
          }
          Unit
        }
    12 -> {
          (receiver as PlaybackFacade).refreshStreams()
        }
    13 -> {
          val wizard = receiver as ProfileWizard
          // Filters load only when the wizard is at the ContentFilters step.
          if (wizard._state.value.step == WizardStep.ContentFilters) wizard.loadFilters()
          Unit
        }
    14 -> {
          val wizard = receiver as ProfileWizard
          wizard._state.update {
            var next = it
            if (it.step == WizardStep.ContentFilters) {
              // Without filters the state is returned unchanged; with them, only selectedCords is
              // emptied.
              val fr = it.draft.filters ?: return@update next
              next = it.copy(
                  draft = it.draft.copy(filters = fr.copy(selectedCords = emptyList())),
                )
            }
            return@update next
          }
        }
    15 -> {
          val wizard = receiver as ProfileWizard
          wizard._state.update {
            var next = it
            // Moving on to PinQuestion needs filters to be present.
            if (it.step == WizardStep.ContentFilters && it.draft.filters != null) {
              next = it.copy(step = WizardStep.PinQuestion)
            }
            return@update next
          }
        }
    16 -> {
          val wizard = receiver as ProfileWizard
          wizard._state.update {
            var next = it
            if (it.step == WizardStep.PinQuestion) {
              // Entering PIN entry clears any earlier error and mismatch.
              next = it.copy(step = WizardStep.PinEntry, pinError = null, pinMismatch = false)
            }
            return@update next
          }
        }
    17 -> {
          val wizard = receiver as ProfileWizard
          wizard._state.update {
            var next = it
            if (it.step == WizardStep.EmailQuestion) {
              next = it.copy(
                  draft = it.draft.copy(recoveryEmail = null),
                )
            }
            return@update next
          }
          // The step is read after the update, so create runs only if the wizard is still at
          // EmailQuestion.
          if (wizard._state.value.step == WizardStep.EmailQuestion) wizard.create()
          Unit
        }
    18 -> {
          val wizard = receiver as ProfileWizard
          wizard._state.update {
            var next = it
            if (it.step == WizardStep.EmailQuestion) {
              next = it.copy(step = WizardStep.EmailEntry, emailError = false)
            }
            return@update next
          }
        }
    19 -> {
          val wizard = receiver as ProfileWizard
          val before = wizard._state.value
          // Only at EmailEntry is the draft email checked; a null draft email is passed as an
          // empty string.
          if (before.step == WizardStep.EmailEntry) {
            val normalized = normalizedRecoveryEmail(before.draft.recoveryEmail ?: "")
            // An invalid email sets emailError and keeps the step; a valid one is stored in
            // normalized form before create.
            if (normalized == null) {
              wizard._state.update {
                val next = it.copy(emailError = true)
                return@update next
              }
            } else {
              wizard._state.update {
                val next = it.copy(
                    draft = it.draft.copy(recoveryEmail = normalized),
                  )
                return@update next
              }
              wizard.create()
            }
          }
          Unit
        }
    20 -> {
          val wizard = receiver as ProfileWizard
          val before = wizard._state.value
          // Retries create only after a failed creation.
          if (before.step == WizardStep.Creating && before.createError != null) wizard.create()
          Unit
        }
    21 -> {
          val wizard = receiver as ProfileWizard
          wizard._state.update {
            var next = it
            // The name is trimmed before the check, so "  " stays on Name while " Ann " becomes
            // "Ann" and moves to Avatar.
            val name = it.step == WizardStep.Name && it.draft.name.trim().isNotEmpty()
            if (name) {
              next = it.copy(step = WizardStep.Avatar, draft = it.draft.copy(name = it.draft.name.trim()))
            }
            return@update next
          }
        }
    22 -> {
          val wizard = receiver as ProfileWizard
          wizard._state.update {
            var next = it
            if (it.step == WizardStep.PinQuestion) {
              // Skipping the PIN clears any draft PIN and goes straight to the email question.
              next = it.copy(step = WizardStep.EmailQuestion, draft = it.draft.copy(pin = null))
            }
            return@update next
          }
        }
    23 -> {
          val engine = receiver as TrailerEmbedEngine
          val session = engine.session
          val handOff = session.handOff
          if (handOff != null) {
            // Hands off only when a target exists, with "card" as the reason when none was
            // recorded.
            engine.handOff(session, handOff, session.handOffReason ?: "card", true)
          }
          Unit
        }
    24 -> {
          (receiver as TrailerEmbedEngine).back()
          Unit
        }
    25 -> {
          (receiver as TrailerEmbedEngine).back()
          Unit
        }
    26 -> {
          (receiver as TrailerEmbedEngine).back()
          Unit
        }
    27 -> {
          val viewModel = receiver as DetailsViewModel
          // Streams open only when the UI state holds a streams entry; otherwise nothing happens.
          viewModel._uiState.value.streams?.let { showStreams ->
            viewModel.openStreams(showStreams.target)
          }
          Unit
        }
    28 -> {
          val viewModel = receiver as DetailsViewModel
          val reviews = viewModel._uiState.value.reviews
          // Fetches the next page only when idle with no failure and pages remain, so page 2 of 3
          // fetches 3, while page 3 of 3 fetches nothing.
          if (reviews != null && !reviews.loading && reviews.failedPage == null &&
                  reviews.page < reviews.pageCount) {
            viewModel.fetchReviewsPage(reviews.page + 1)
          }
          Unit
        }
    else -> {
          val viewModel = receiver as DetailsViewModel
          val reviews = viewModel._uiState.value.reviews
          // Retries a failed page: with failedPage 4 and no load running, failedPage is cleared in
          // state and page 4 is fetched again.
          val failedPage = reviews?.failedPage
          if (reviews != null && failedPage != null && !reviews.loading) {
            viewModel._uiState.update {
              it.copy(reviews = reviews.copy(failedPage = null))
            }
            viewModel.fetchReviewsPage(failedPage)
          }
          Unit
        }
  }

  /**
   * Any id not listed, such as 6, maps to onNextEpisodePressed; the name only feeds reference
   * metadata, since invoke dispatches on classId.
   */
  companion object {
    /** Name of the [PlaybackFacade] member a reference built for [classId] points at. */
    private fun facadeMethodName(classId: Int): String = when (classId) {
      7 -> "onStreamsPickerClosed"
      8 -> "refreshStreams"
      10 -> "onPopupPlayNow"
      11 -> "onPopupDismissed"
      else -> "onNextEpisodePressed"
    }
  }
}
