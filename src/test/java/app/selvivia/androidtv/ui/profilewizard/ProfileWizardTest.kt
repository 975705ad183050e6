package app.selvivia.androidtv.ui.profilewizard

import app.selvivia.androidtv.ui.startAsNewDevice
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.pressKey
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import app.selvivia.androidtv.MainActivity
import app.selvivia.androidtv.SelviViaApplication
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ContentFiltersState
import app.selvivia.androidtv.runBlocking
import app.selvivia.androidtv.stubs.StandIns
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The wizard as MainActivity runs it, with its content-filter editor, against the stand-ins; then the
 * rules the profile creation rests on: PIN confirmation, e-mail check, failed create and retry, failed
 * filter load and retry.
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class ProfileWizardTest {
    @get:Rule val rule = createEmptyComposeRule()
    /**
     * The check is failures-- > 0, which compares before decrementing: with 1, the first create
     * throws "backend down" and later ones pass.
     */
    private var failures = 1
    /**
     * At 0 every filter load passes unless a test raises it; at 2 the first two throw.
     */
    private var filterFailures = 0
    private val created = mutableListOf<ProfileDraft>()

    // Unconfined: the wizard's launches run at once, so every step is settled when a call returns.
    private val wizard = ProfileWizard(CoroutineScope(Dispatchers.Unconfined), false, { draft ->
        if (failures-- > 0) error("backend down")
        // Only drafts whose create passed are recorded, so created.single() shows exactly one
        // create got through.
        created += draft
        // The returned Profile reuses the draft's key and name.
        Profile(draft.profileKey, draft.name)
    }, { if (filterFailures-- > 0) error("filters down") else ContentFiltersState() })

    /**
     * Polls up to 15 s for any node with the text, because the activity's screens compose
     * asynchronously.
     */
    private fun await(text: String) =
        rule.waitUntil(15_000) { rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    private fun click(text: String) {
        await(text)
        rule.onNode(hasText(text)).performClick()
    }

    /**
     * Waits until some node holds focus, then sends the key to it; the avatar and colour steps are
     * answered this way, not by a labelled click.
     */
    private fun focusedClick(key: Key) {
        rule.waitUntil(15_000) { rule.onAllNodes(isFocused()).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(isFocused()).performKeyInput { pressKey(key) }
    }

    @Test
    fun filtersSetInTheWizardEditorAreTheNewProfilesOnTheBackend() {
        val app = ApplicationProvider.getApplicationContext<SelviViaApplication>()
        startAsNewDevice(app)
        val repository = app.container.userSettingsRepository
        // StandIns is started here, not as a rule; use closes it after the activity scenario has
        // closed.
        StandIns().start().use { standIns ->
            ActivityScenario.launch(MainActivity::class.java).use {
                click("Add profile")
                click("New profile")
                // The name field is found as the only node that takes text input.
                rule.waitUntil(15_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
                rule.onNode(hasSetTextAction()).performTextInput("Kid")
                click("Continue")
                await("Choose an avatar")
                focusedClick(Key.DirectionCenter)
                await("Choose a color")
                focusedClick(Key.DirectionCenter)
                // Yes opens the editor on the loaded defaults.
                click("Turn on content filters?")
                click("Age rating")
                // "Teenagers" is the pick that the assertions later read back as maxAge 16 for
                // both movies and series.
                click("Teenagers")
                click("Genres")
                click("Drama")
                // Back leaves the genre list for the editor's main list, which shows the hidden genre.
                Espresso.pressBack()
                await("Hidden: Drama")
                click("Continue")
                await("Protect this profile with a PIN?")
                click("Continue")
                await("Add a recovery email?")
                click("Continue")
                click("Finish")
                // Finish returns before the profile is stored, so the test waits until the
                // repository reports an active profile.
                rule.waitUntil(15_000) { runBlocking { repository.activeProfile.first() } != null }
            }
            val key = runBlocking { repository.activeProfile.first() }!!.profileKey
            // The backend object is locked while read, and its accounts are keyed by the new
            // profile's profileKey.
            val filters = synchronized(standIns.backend) { standIns.backend.accounts.getValue(key).filters }
            val age = filters.getValue("ageFilter").jsonObject
            assertEquals(16, age.getValue("movie").jsonObject.getValue("maxAge").jsonPrimitive.content.toInt())
            assertEquals(16, age.getValue("series").jsonObject.getValue("maxAge").jsonPrimitive.content.toInt())
            assertEquals(JsonArray(listOf(JsonPrimitive("Drama"))), filters["excludedGenres"])
        }
    }

    private fun toPinQuestion() {
        // The name's surrounding spaces are trimmed in the draft, which a later test asserts as
        // "Kid".
        wizard.setName(" Kid ")
        wizard.next()
        wizard.setAvatar("initial")
        wizard.setColor(0xFF00FF00)
        // No to content filters goes straight on to the PIN question.
        wizard.answer(false)
        assertEquals(WizardStep.PinQuestion, wizard.state.value.step)
    }

    @Test
    fun editorRetriesAFailedLoadOfTheDefaultsAndContinueLeavesThemUnwritten() {
        // The load started by the colour fails, and so does the one yes starts again.
        filterFailures = 2
        wizard.setName("Kid")
        wizard.next()
        wizard.setAvatar("initial")
        wizard.setColor(0xFF00FF00)
        // Yes opens the editor, which has no filters yet: its retry row loads them.
        wizard.answer(true)
        // The editor opens even though the load failed; the exception's message is kept in
        // filtersError and draft.filters stays null.
        assertTrue(wizard.state.value.filtersOpen)
        assertEquals("filters down", wizard.state.value.filtersError)
        assertNull(wizard.state.value.draft.filters)
        // This is the third load, and filterFailures is now 0, so it passes and the draft gets
        // default filters.
        wizard.retryFilters()
        assertNull(wizard.state.value.filtersError)
        assertEquals(ContentFiltersState(), wizard.state.value.draft.filters)
        // From the editor, three no answers reach the create, which fails because failures starts
        // at 1; retry's call then passes.
        wizard.answer(false)
        wizard.answer(false)
        wizard.answer(false)
        wizard.retry()
        // Filters left at the defaults are not written.
        assertEquals(FilterWrites(null, null), created.single().filterWrites)
    }

    @Test
    fun pinConfirmationMustMatchAndEmailMustBeValid() {
        toPinQuestion()
        wizard.answer(true)
        // A partial entry of two digits is not counted, so "1234" is the first entry and "4321"
        // the mismatching confirmation.
        wizard.enterPin("12")          // digits still being typed
        wizard.enterPin("1234")
        wizard.enterPin("4321")
        assertTrue(wizard.state.value.pinMismatch)
        // A mismatch clears the first entry, so the next two calls start the PIN pair over.
        assertNull(wizard.state.value.pinFirstEntry)
        wizard.enterPin("1234")
        wizard.enterPin("1234")
        assertEquals(WizardStep.EmailQuestion, wizard.state.value.step)

        wizard.answer(true)
        wizard.setEmail("kid@home")
        wizard.next()
        // "kid@home" is rejected: next() sets emailInvalid.
        assertTrue(wizard.state.value.emailInvalid)
        // Set to 0 so the create that the next valid next() starts passes on its first call.
        failures = 0
        wizard.setEmail(" Kid@Home.Example ")
        wizard.next()
        val draft = created.single()
        assertEquals("Kid", draft.name)
        assertEquals("1234", draft.pin)
        // The stored e-mail is trimmed and lower-cased.
        assertEquals("kid@home.example", draft.recoveryEmail)
        assertEquals(WizardStep.Finish, wizard.state.value.step)
    }

    @Test
    fun failedCreateStaysOnCreatingUntilRetried() {
        toPinQuestion()
        wizard.answer(false)
        wizard.answer(false)
        // A failed create leaves the wizard on Creating, not Finish.
        assertEquals(WizardStep.Creating, wizard.state.value.step)
        // createError holds the exception the callback threw.
        assertEquals("backend down", wizard.state.value.createError?.message)
        // retry makes the second create call; the counter has reached 0, so it passes and the step
        // moves to Finish.
        wizard.retry()
        assertEquals(WizardStep.Finish, wizard.state.value.step)
        assertEquals("Kid", wizard.state.value.created?.name)
        // A declined PIN leaves the draft's pin null.
        assertNull(created.single().pin)
    }
}
