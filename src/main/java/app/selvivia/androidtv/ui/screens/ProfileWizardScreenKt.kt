/*
 * Builds a full-screen, two-column Compose dialog that leads a new profile through the steps of
 * one remembered ProfileWizard. The screen collects the wizard's state flow. On each recomposition
 * it draws WizardLeftColumn (avatar, progress bars, title, body text) next to the step composable
 * picked by the current WizardStep. Step composables only report input through callbacks into the
 * wizard (setName, setAvatar, answer, enterPin, next, retry), so what is shown follows the
 * wizard's state. Two pieces of UI state live outside the wizard: the focused avatar or color
 * preview and the open filter sub-list. Back goes to onDismiss, onFinished or onAbandon depending
 * on whether a profile was already created and which step is showing.
 */
package app.selvivia.androidtv.ui.screens

import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Text
import app.selvivia.androidtv.R
import app.selvivia.androidtv.data.AvatarAssetsKt.avatarPickerRows
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.model.hasStreamAddon
import app.selvivia.androidtv.ui.LocalizedMessageException
import app.selvivia.androidtv.ui.components.Avatar
import app.selvivia.androidtv.ui.components.AvatarColorGrid
import app.selvivia.androidtv.ui.components.AvatarSetRows
import app.selvivia.androidtv.ui.components.GlassConfirmButton
import app.selvivia.androidtv.ui.components.PinPad
import app.selvivia.androidtv.ui.components.QrCode
import app.selvivia.androidtv.ui.profilewizard.ProfileDraft
import app.selvivia.androidtv.ui.profilewizard.ProfileWizard
import app.selvivia.androidtv.ui.profilewizard.ProfileWizardUiState
import app.selvivia.androidtv.ui.profilewizard.WizardStep
import app.selvivia.androidtv.ui.takeover.TakeoverCardFill
import app.selvivia.androidtv.ui.theme.GlassTokens
import app.selvivia.androidtv.network.ContentFiltersState
import kotlin.random.Random

// Left column: fixed x of the header/question text.
val LeftStart = 60.dp
// Top of the left column.
val LeftTop = 80.dp
/**
 * Width of the left column; ColorStep also uses it to pad its grid: RightStart - LeftStart -
 * LeftWidth = 400 - 60 - 300 = 40dp.
 */
val LeftWidth = 300.dp
// Right column: where the step content starts.
val RightStart = 400.dp
// Width of the option / button rows column.
val RowsWidth = 360.dp
// Continue / finish button width.
val WizardButtonWidth = 140.dp
/**
 * Header avatar size, also one term of WizardFieldModifier's top offset.
 */
val AvatarSize = 56.dp
/**
 * Height of the progress-bar row; with the 28dp gap it sets where the title starts.
 */
val BarsHeight = 3.dp
/**
 * WizardFieldModifier's top padding is 80 + 56 + 28 + 3 + 16 = 183dp, which mirrors the left
 * column's avatar, 28dp spacer, bars and this gap, so the text field starts level with the step
 * title.
 */
val BarsToTitle = 16.dp
// Rows/field column — starts under the avatar, progress bars and title.
val WizardFieldModifier = Modifier
    .padding(top = LeftTop + AvatarSize + 28.dp + BarsHeight + BarsToTitle)
    .width(RowsWidth)

/**
 * Shared color for the e-mail validation error, the creation error and the PIN mismatch text.
 */
val ErrorText = Color(0xFFFF6B6B)

/**
 * Profile wizard — full-screen dialog with two columns (header and question
 * text left, the active step's content right).
 */
@Composable
fun ProfileWizardScreen(
    profiles: List<Profile>,
    onCreateProfile: suspend (ProfileDraft) -> Profile,
    onLoadFilterDefaults: suspend () -> ContentFiltersState,
    onFinished: (Profile) -> Unit,
    onAbandon: (Profile) -> Unit,
    onDismiss: () -> Unit,
) {
    // Scope is tied to this composition and is handed to the wizard, so coroutines it launches
    // there are cancelled when the dialog leaves composition.
    val scope = rememberCoroutineScope()
    // rememberUpdatedState so the remembered wizard always calls the CURRENT lambdas.
    val onCreateProfileState = rememberUpdatedState(onCreateProfile)
    val onLoadFilterDefaultsState = rememberUpdatedState(onLoadFilterDefaults)
    // Remembered with no keys: profiles.isNotEmpty() is read only on first composition, while the
    // two suspend lambdas go through the updated states and so always reach the latest callbacks.
    val wizard = remember {
        ProfileWizard(
            scope,
            profiles.isNotEmpty(),
            { draft -> onCreateProfileState.value(draft) },
            { onLoadFilterDefaultsState.value() },
        )
    }
    // Collected only while the lifecycle is at least STARTED; the dismiss handler reads
    // wizard.state.value directly instead, to see the latest value at the moment Back is pressed.
    val state by wizard.state.collectAsStateWithLifecycle()
    // Seed for the avatar order, fixed for the lifetime of the wizard.
    val avatarSeed = remember { Random.nextLong() }
    // Focused avatar key (String) or color (Long), previewed in the header.
    var preview by remember { mutableStateOf<Any?>(null) }
    // Sub-list of the content-filter editor (age, languages, genres), null for its main list.
    var filterPick by remember { mutableStateOf<FilterPick?>(null) }
    // usePlatformDefaultWidth = false and decorFitsSystemWindows = false let the dialog content
    // fill the whole screen.
    Dialog(
        onDismissRequest = {
            preview = null
            val created = wizard.state.value.created
            when {
                // Back in a sub-list of the filter editor returns to the editor's main list.
                filterPick != null -> filterPick = null
                // The order of the branches matters: an open filter sub-list is closed first. With
                // no created profile the wizard just closes. On Finish the created profile counts
                // as done; on any other step a profile that already exists is handed to onAbandon.
                created == null -> onDismiss()
                wizard.state.value.step == WizardStep.Finish -> onFinished(created)
                else -> onAbandon(created)
            }
        },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // Read once so every branch below renders from the same state value.
        val ui = state
        Box(Modifier.fillMaxSize()) {
            // Avatar keys are Strings and colors are Longs, so the casts split the single preview
            // value into the two header overrides; at most one of them is non-null.
            WizardLeftColumn(ui, preview as? String, preview as? Long)
            Box(Modifier.fillMaxSize().padding(start = RightStart)) {
                when (ui.step) {
                    // Lists every existing profile; picking one passes it to the wizard's
                    // copyAddonsFrom.
                    WizardStep.Addons -> AddonsStep(profiles, wizard::copyAddonsFrom)
                    WizardStep.Name -> NameStep(ui.draft.name, wizard::setName, wizard::next)
                    WizardStep.Avatar -> AvatarStep(
                        ui.draft.name,
                        ui.draft.avatarKey,
                        avatarSeed,
                        { key -> preview = key },
                        { key ->
                            preview = null
                            // The preview is cleared before the pick so the header shows the
                            // chosen avatar, not the last focused one.
                            wizard.setAvatar(key)
                        },
                    )
                    WizardStep.Color -> ColorStep(
                        ui.draft.name,
                        ui.draft.avatarKey,
                        ui.draft.avatarColor,
                        { color -> preview = color },
                        { color ->
                            preview = null
                            // Same ordering as the avatar pick: the preview is cleared, then the
                            // color is stored.
                            wizard.setColor(color)
                        },
                    )
                    // Yes on the question opens the filter editor; its Continue, like the question's, goes on.
                    WizardStep.ContentFilters -> if (ui.filtersOpen) {
                        // The sub-list choice is hoisted to this screen so the dismiss handler can
                        // step back out of it before closing anything.
                        ContentFiltersStep(ui, wizard, filterPick) { filterPick = it }
                    } else QuestionStep(
                        R.string.profile_wizard_filters_enable,
                        { wizard.answer(true) },
                        { wizard.answer(false) },
                    )
                    WizardStep.PinQuestion -> QuestionStep(
                        R.string.profile_wizard_pin_set,
                        { wizard.answer(true) },
                        { wizard.answer(false) },
                    )
                    // A fresh pad for the first entry and for its confirmation.
                    WizardStep.PinEntry -> key(ui.pinFirstEntry) { PinEntryStep(ui.pinMismatch, wizard::enterPin) }
                    WizardStep.EmailQuestion -> QuestionStep(
                        R.string.profile_wizard_email_add,
                        { wizard.answer(true) },
                        { wizard.answer(false) },
                    )
                    // A null recovery e-mail starts the field empty; the invalid flag from the
                    // wizard state drives the error line.
                    WizardStep.EmailEntry -> EmailStep(
                        ui.draft.recoveryEmail.orEmpty(),
                        ui.emailInvalid,
                        wizard::setEmail,
                        wizard::next,
                    )
                    // Shows a spinner while createError is null; otherwise shows the error with a
                    // Retry that calls wizard.retry.
                    WizardStep.Creating -> CreatingStep(ui.createError, wizard::retry)
                    // If no created profile is present this renders nothing; the Finish button
                    // calls onFinished, the same as Back on this step.
                    WizardStep.Finish -> ui.created?.let { created ->
                        FinishStep(created, ui.draft.recoveryEmail, { onFinished(created) })
                    }
                }
            }
        }
    }
}

// ── Steps ─────────────────────────────────────────────────────────────────────

@Composable
fun InitialFocus(requester: FocusRequester) {
    // Keyed on Unit, so focus is requested once each time the caller enters composition, after its
    // modifiers are attached, and not on every recomposition.
    LaunchedEffect(Unit) { requester.requestFocus() }
}

/** Question step — a focused primary option and a secondary one to go on without it. */
@Composable
fun QuestionStep(
    @StringRes primaryLabel: Int,
    onPrimary: () -> Unit,
    onSecondary: () -> Unit,
) {
    // The primary option takes initial focus; the secondary one always uses the generic continue
    // label.
    val primaryFocus = remember { FocusRequester() }
    InitialFocus(primaryFocus)
    StepRows {
        GlassConfirmButton(stringResource(primaryLabel), onPrimary, Modifier.fillMaxWidth(), primaryFocus)
        GlassConfirmButton(stringResource(R.string.profile_wizard_continue), onSecondary, Modifier.fillMaxWidth())
    }
}

/** Rows column, vertically centered in the right region. */
@Composable
fun StepRows(content: @Composable () -> Unit) {
    // The rows column is pinned to the start of the right region and centered vertically.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
        Column(
            modifier = Modifier.width(RowsWidth),
            verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap),
            horizontalAlignment = Alignment.Start,
        ) { content() }
    }
}

/**
 * Generic text-entry step (name / email): the field, error or hint (if any),
 * then the continue button. The caller owns the [value].
 */
@Composable
fun TextStep(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    keyboard: KeyboardOptions,
    onSubmit: () -> Unit,
    modifier: Modifier,
    validationError: String? = null,
    hint: String? = null,
) {
    // Tracks focus only to swap the border stroke below.
    var fieldFocused by remember { mutableStateOf(false) }
    val fieldFocus = remember { FocusRequester() }
    val fieldShape = RoundedCornerShape(GlassTokens.RowRadius)
    InitialFocus(fieldFocus)
    Column(modifier, verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
        // Focused: the thicker focus outline in the theme's secondary color; unfocused: a hairline
        // in the ghost border color.
        val fieldStroke = if (fieldFocused) {
            BorderStroke(GlassTokens.FocusOutlineWidth, MaterialTheme.colorScheme.secondary)
        } else {
            BorderStroke(GlassTokens.HairlineWidth, GlassTokens.GhostBorder)
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
                .background(TakeoverCardFill, fieldShape)
                .border(fieldStroke, fieldShape)
                .padding(horizontal = 16.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            // Only onNext is handled, matching ImeAction.Next in both callers, so the keyboard's
            // action key and the button both run the same onSubmit.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(fieldFocus)
                    .onFocusChanged { fieldFocused = it.isFocused },
                singleLine = true,
                textStyle = TextStyle(color = Color.White, fontSize = 18.sp),
                keyboardOptions = keyboard,
                keyboardActions = KeyboardActions(onNext = { onSubmit() }),
                cursorBrush = SolidColor(Color.White),
            )
        }
        // Error overrides the hint below the field.
        if (validationError != null) {
            Text(
                text = validationError,
                color = ErrorText,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else if (hint != null) {
            Text(
                text = hint,
                color = Color.White.copy(alpha = 0.6f),
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // The button calls onSubmit as-is; any blank check lives in the caller's onSubmit.
        GlassConfirmButton(
            stringResource(R.string.profile_wizard_continue),
            onSubmit,
            Modifier.width(WizardButtonWidth),
        )
    }
}

/**
 * Keeps a local TextFieldValue so the cursor and selection survive recomposition and reports only
 * the text upward. The field is remembered without a key, so the name passed in is read only when
 * the step first appears. Submitting a blank or whitespace-only name does nothing.
 */
@Composable
fun NameStep(
    name: String,
    onNameChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    // The selection collapses at the end of the text, e.g. "Ann" puts the cursor at index 3, so
    // typing continues after the stored name.
    var field by remember { mutableStateOf(TextFieldValue(name, TextRange(name.length))) }
    val keyboard = LocalSoftwareKeyboardController.current
    TextStep(
        value = field,
        onValueChange = {
            field = it
            onNameChange(it.text)
        },
        keyboard = KeyboardOptions(
            capitalization = KeyboardCapitalization.Words,
            imeAction = ImeAction.Next,
        ),
        onSubmit = {
            if (field.text.isNotBlank()) {
                // The controller may be null; ?. simply skips hiding then, and the wizard still
                // advances.
                keyboard?.hide()
                onSubmit()
            }
        },
        modifier = WizardFieldModifier,
    )
}

/**
 * Works like NameStep but with an e-mail keyboard, no capitalization and no autocorrect. A blank
 * field cannot be submitted from here, and the error line appears only when the caller passes
 * invalid = true.
 */
@Composable
fun EmailStep(
    email: String,
    invalid: Boolean,
    onEmailChange: (String) -> Unit,
    onSubmit: () -> Unit,
) {
    var field by remember { mutableStateOf(TextFieldValue(email, TextRange(email.length))) }
    val keyboard = LocalSoftwareKeyboardController.current
    TextStep(
        value = field,
        onValueChange = {
            field = it
            onEmailChange(it.text)
        },
        keyboard = KeyboardOptions(
            capitalization = KeyboardCapitalization.None,
            autoCorrectEnabled = false,
            keyboardType = KeyboardType.Email,
            imeAction = ImeAction.Next,
        ),
        onSubmit = {
            if (field.text.isNotBlank()) {
                keyboard?.hide()
                onSubmit()
            }
        },
        modifier = WizardFieldModifier,
        validationError = if (invalid) stringResource(R.string.profile_wizard_email_invalid) else null,
    )
}

/**
 * The rows are recomputed whenever avatarKey changes. Random(seed) is rebuilt each time, so every
 * recompute draws the same sequence from the same seed.
 */
@Composable
fun AvatarStep(
    name: String,
    avatarKey: String?,
    seed: Long,
    onPreview: (String) -> Unit,
    onPick: (String) -> Unit,
) {
    // Row order is shuffled from the wizard's seed, so it stays put while the
    // dialog is open.
    val rows = remember(avatarKey) { avatarPickerRows(Random(seed), avatarKey) }
    // The top padding is LeftTop - 8dp = 72dp, which lifts the grid a little above the header's
    // top edge.
    AvatarSetRows(
        rows,
        name,
        avatarKey,
        72.dp,
        onPick,
        Modifier
            .padding(top = LeftTop - 8.dp)
            .then(Modifier.fillMaxSize()),
        false,
        MaterialTheme.colorScheme.secondary,
        onPreview,
    )
}

/**
 * With no avatar picked yet, the "initial" key is used, the same fallback the header uses. The
 * 40dp end padding keeps the centered grid clear of the screen edge.
 */
@Composable
fun ColorStep(
    name: String,
    avatarKey: String?,
    avatarColor: Long?,
    onPreview: (Long) -> Unit,
    onPick: (Long) -> Unit,
) {
    Box(
        modifier = Modifier.fillMaxSize().padding(end = RightStart - LeftStart - LeftWidth),
        contentAlignment = Alignment.Center,
    ) {
        AvatarColorGrid(
            name,
            avatarKey ?: "initial",
            avatarColor,
            56.dp,
            onPick,
            Modifier,
            false,
            onPreview,
        )
    }
}

/**
 * One button per existing profile. Only the row at index 0 carries the focus requester, so it gets
 * initial focus.
 */
@Composable
fun AddonsStep(
    profiles: List<Profile>,
    onPick: (Profile) -> Unit,
) {
    val firstFocus = remember { FocusRequester() }
    InitialFocus(firstFocus)
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
        // The list is capped at 380dp tall and scrolls beyond that.
        LazyColumn(
            modifier = Modifier.width(RowsWidth).heightIn(max = 380.dp),
            contentPadding = PaddingValues(vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(GlassTokens.RowGap),
        ) {
            itemsIndexed(profiles) { index, profile ->
                val rowModifier = if (index == 0) {
                    Modifier.fillMaxWidth().focusRequester(firstFocus)
                } else {
                    Modifier.fillMaxWidth()
                }
                GlassConfirmButton(profile.name, { onPick(profile) }, rowModifier)
            }
        }
    }
}

/**
 * Error resolution: a LocalizedMessageException is formatted from its string resource and format
 * arguments. Other errors use their message, and a null message falls back to the generic
 * creation-failed string.
 */
@Composable
fun CreatingStep(
    error: Throwable?,
    onRetry: () -> Unit,
) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
        if (error == null) {
            CircularProgressIndicator(
                modifier = Modifier.size(32.dp),
                color = MaterialTheme.colorScheme.secondary,
                strokeWidth = 3.dp,
            )
        } else {
            // Only composed in the error branch, so each time the error goes from null to non-null
            // the Retry button is focused again.
            val context = LocalContext.current
            val retryFocus = remember { FocusRequester() }
            InitialFocus(retryFocus)
            Column(
                modifier = Modifier.width(RowsWidth),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                val localized = error as? LocalizedMessageException
                val message = localized?.let {
                    // The format arguments are spread into getString's varargs, e.g. two arguments
                    // fill %1$s and %2$s in order.
                    context.getString(it.messageRes, *it.formatArgs.toTypedArray())
                } ?: error.message
                Text(
                    text = message ?: stringResource(R.string.profiles_create_failed),
                    color = ErrorText,
                    style = MaterialTheme.typography.bodyLarge,
                )
                GlassConfirmButton(
                    stringResource(R.string.error_retry),
                    onRetry,
                    Modifier.width(WizardButtonWidth),
                    retryFocus,
                )
            }
        }
    }
}

/**
 * Left column: the profile key, then either a warning (no e-mail) or a sent-link note with the
 * e-mail highlighted, then the Finish button. Right column: a QR code built from the profile key,
 * with a scan hint.
 */
@Composable
fun FinishStep(
    profile: Profile,
    email: String?,
    onDone: () -> Unit,
) {
    val doneFocus = remember { FocusRequester() }
    InitialFocus(doneFocus)
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(32.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.width(320.dp)) {
            Text(
                text = stringResource(R.string.edit_profile_your_key),
                color = GlassTokens.SubtitleText,
                style = MaterialTheme.typography.labelLarge,
            )
            Spacer(Modifier.height(8.dp))
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(GlassTokens.ActiveFill, RoundedCornerShape(GlassTokens.RowRadius))
                    .padding(horizontal = 20.dp, vertical = 14.dp),
                contentAlignment = Alignment.Center,
            ) {
                // Monospace with extra letter spacing keeps the key's characters easy to read and
                // copy.
                Text(
                    text = profile.profileKey,
                    color = Color.White,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.Medium,
                    fontFamily = FontFamily.Monospace,
                    letterSpacing = 3.sp,
                )
            }
            Spacer(Modifier.height(12.dp))
            // Without an e-mail the key is the only way back to this profile.
            if (email == null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The "!" marker sits beside the warning, top-aligned with its first line.
                    Text(text = "!", color = Color(0xFFFFAA00), fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text(
                        text = stringResource(R.string.profile_wizard_key_warning),
                        color = GlassTokens.BodyText,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
            } else {
                // The formatted string embeds the e-mail. Its position is looked up so only that
                // span is emphasized, e.g. an e-mail found at index 10 with length 5 styles
                // characters 10 to 15.
                val full = stringResource(R.string.profile_wizard_key_link_sent, email)
                val start = full.indexOf(email)
                Text(
                    text = buildAnnotatedString {
                        append(full)
                        // If a translation drops or changes the placeholder, indexOf returns -1
                        // and the text is shown without emphasis instead of styling a wrong range.
                        if (start >= 0) {
                            addStyle(
                                SpanStyle(color = Color.White, fontWeight = FontWeight.Medium),
                                start,
                                start + email.length,
                            )
                        }
                    },
                    color = GlassTokens.BodyText,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            Spacer(Modifier.height(32.dp))
            // Finish takes initial focus and calls onDone, which the screen wires to onFinished.
            GlassConfirmButton(
                stringResource(R.string.profile_wizard_finish),
                onDone,
                Modifier.width(WizardButtonWidth),
                doneFocus,
            )
        }
        // The QR encodes a fixed address followed by the profile key, so each profile gets its own
        // configuration page.
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // QR → online addon configuration for this profile.
            QrCode("https://config.app.example/" + profile.profileKey, 130.dp)
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.edit_profile_scan_addons),
                color = GlassTokens.BodyText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}

/**
 * PIN entry step: every change of the entered PIN is reported to [onPinChange];
 * [mismatch] shows in red under the pad.
 */
@Composable
fun PinEntryStep(mismatch: Boolean, onPinChange: (String) -> Unit) {
    // The PIN lives here, not in the wizard. The parent keys this composable on pinFirstEntry, so
    // storing the first entry throws this state away and starts an empty pad for the confirmation.
    var pin by remember { mutableStateOf("") }
    val firstDigit = remember { FocusRequester() }
    InitialFocus(firstDigit)
    // Keyed on pin, so every value is reported after composition, including the initial "" when a
    // fresh pad appears; typing 1 then 2 reports "", "1", "12".
    LaunchedEffect(pin) { onPinChange(pin) }
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.CenterStart) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The message Text below is always composed and is empty when there is no mismatch, so
            // its line's space stays reserved and the pad does not shift.
            PinPad(pin, { pin = it }, isError = mismatch, focusRequester = firstDigit)
            // Single line — the error must not wrap and widen the column.
            Text(
                text = if (mismatch) stringResource(R.string.profile_wizard_pin_mismatch) else "",
                color = ErrorText,
                style = MaterialTheme.typography.bodyMedium,
                maxLines = 1,
            )
        }
    }
}

/**
 * Header of the wizard: avatar and name, progress bars over the questions,
 * then the step title and body. [previewAvatarKey] / [previewColor] override
 * the draft's avatar while one is focused.
 */
@Composable
fun WizardLeftColumn(
    state: ProfileWizardUiState,
    previewAvatarKey: String?,
    previewColor: Long?,
) {
    // The preview overrides are used only for the avatar circle; the name, bars and texts always
    // come from the wizard state.
    val draft = state.draft
    val step = state.step
    val name = draft.name
    Column(Modifier.padding(start = LeftStart, top = LeftTop).width(LeftWidth)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A focused avatar wins over the draft's saved key.
            val avatarKey = previewAvatarKey ?: draft.avatarKey
            // The placeholder circle shows only while the name is blank and no avatar is picked or
            // previewed.
            if (name.isBlank() && avatarKey == null) {
                // Nothing picked yet: empty placeholder circle.
                Box(Modifier.size(AvatarSize).drawBehind { drawCircle(GlassTokens.GhostBorder) })
            } else {
                // A fixed fallback color is used when neither a preview nor a picked color exists.
                Avatar(
                    name,
                    0,
                    AvatarSize,
                    avatarId = avatarKey ?: "initial",
                    color = previewColor ?: draft.avatarColor ?: 0xFF6B7280L,
                )
            }
            Spacer(Modifier.width(14.dp))
            // A blank name shows the generic new-profile label in the dimmer subtitle color.
            Text(
                text = if (name.isBlank()) stringResource(R.string.profile_wizard_new_profile) else name,
                color = if (name.isBlank()) GlassTokens.SubtitleText else Color.White,
                fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Spacer(Modifier.height(28.dp))
        Row(
            modifier = Modifier.height(BarsHeight),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // No bars on Finish.
            if (step != WizardStep.Finish) {
                repeat(state.questions.size) { index ->
                    // Entry steps count as their question answered.
                    val filled = when (step) {
                        // Entry steps fill up to their question. If questions were [Name, Avatar,
                        // PinQuestion, EmailQuestion], PinEntry gives 2 + 1 = 3 white bars, and
                        // Creating fills all 4. A step missing from questions gets indexOf = -1,
                        // so filled = 0.
                        WizardStep.PinEntry -> state.questions.indexOf(WizardStep.PinQuestion) + 1
                        WizardStep.EmailEntry -> state.questions.indexOf(WizardStep.EmailQuestion) + 1
                        WizardStep.Creating -> state.questions.size
                        WizardStep.Finish -> 0
                        else -> state.questions.indexOf(step) + 1
                    }
                    // Each bar is 22dp wide and takes the row's 3dp height.
                    Box(
                        Modifier
                            .width(22.dp)
                            .fillMaxHeight()
                            .background(
                                if (index < filled) Color.White else GlassTokens.GhostBorder,
                                RoundedCornerShape(2.dp),
                            ),
                    )
                }
            }
        }
        Spacer(Modifier.height(BarsToTitle))
        // This `when` is an expression with no else, so adding a WizardStep value will not compile
        // until it is given a title here.
        val title = when (step) {
            WizardStep.Addons -> R.string.profiles_addons_title
            WizardStep.Name -> R.string.profile_wizard_name_title
            WizardStep.Avatar -> R.string.profile_wizard_avatar_title
            WizardStep.Color -> R.string.profile_wizard_color_title
            WizardStep.ContentFilters -> R.string.profile_wizard_filters_title
            WizardStep.PinQuestion -> R.string.profile_wizard_pin_title
            WizardStep.PinEntry -> R.string.profile_wizard_pin_entry_title
            WizardStep.EmailQuestion -> R.string.profile_wizard_email_title
            WizardStep.EmailEntry -> R.string.profile_wizard_email_entry_title
            WizardStep.Creating -> R.string.profile_wizard_creating
            WizardStep.Finish -> R.string.profile_wizard_ready_title
        }
        Text(
            text = stringResource(title),
            color = Color.White,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.headlineMedium,
        )
        // Each body string is drawn below the title with a 10dp gap before it; ContentFilters and
        // EmailEntry show two paragraphs.
        val bodies = when (step) {
            WizardStep.Addons -> listOf(R.string.profile_wizard_addons_body)
            WizardStep.Name -> listOf(R.string.profile_wizard_name_body)
            WizardStep.Avatar -> listOf(R.string.profile_wizard_avatar_body)
            WizardStep.Color -> listOf(R.string.profile_wizard_color_body)
            WizardStep.ContentFilters -> listOf(R.string.profile_wizard_filters_body, R.string.content_filters_notice)
            WizardStep.PinQuestion -> listOf(R.string.profile_wizard_pin_body)
            // The body switches to the confirmation text once the first entry is stored, i.e. when
            // pinFirstEntry is non-null.
            WizardStep.PinEntry -> listOf(
                if (state.pinFirstEntry == null) {
                    R.string.profile_wizard_pin_entry_body
                } else {
                    R.string.profile_wizard_pin_confirm_body
                },
            )
            WizardStep.EmailQuestion -> listOf(R.string.profile_wizard_email_body)
            WizardStep.EmailEntry -> listOf(
                R.string.profile_wizard_email_entry_body,
                R.string.profile_wizard_email_entry_link,
            )
            // Creating and Finish show only the title here.
            WizardStep.Creating, WizardStep.Finish -> emptyList()
        }
        for (body in bodies) {
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(body),
                color = GlassTokens.BodyText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        val created = state.created
        // The addon note and its how-to appear only on Finish, and only when the created profile
        // has no stream addon.
        if (step == WizardStep.Finish && created != null && !created.hasStreamAddon) {
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.profile_wizard_addon_note),
                color = Color.White,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.bodyLarge,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = stringResource(R.string.profile_wizard_addon_note_how),
                color = GlassTokens.BodyText,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
    }
}
