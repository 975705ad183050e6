package app.selvivia.androidtv.ui.profilewizard

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.network.ContentFiltersState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The wizard's rules the profile creation rests on: PIN confirmation, e-mail check, failed create and retry. */
class ProfileWizardTest {
    private var failures = 1
    private val created = mutableListOf<ProfileDraft>()

    // Unconfined: the wizard's launches run at once, so every step is settled when a call returns.
    private val wizard = ProfileWizard(CoroutineScope(Dispatchers.Unconfined), false, { draft ->
        if (failures-- > 0) error("backend down")
        created += draft
        Profile(draft.profileKey, draft.name)
    }, { ContentFiltersState() })

    private fun toPinQuestion() {
        wizard.setName(" Kid ")
        wizard.next()
        wizard.setAvatar("initial")
        wizard.setColor(0xFF00FF00)
        wizard.answer(false)
        assertEquals(WizardStep.PinQuestion, wizard.state.value.step)
    }

    @Test
    fun pinConfirmationMustMatchAndEmailMustBeValid() {
        toPinQuestion()
        wizard.answer(true)
        wizard.enterPin("12")          // digits still being typed
        wizard.enterPin("1234")
        wizard.enterPin("4321")
        assertTrue(wizard.state.value.pinMismatch)
        assertNull(wizard.state.value.pinFirstEntry)
        wizard.enterPin("1234")
        wizard.enterPin("1234")
        assertEquals(WizardStep.EmailQuestion, wizard.state.value.step)

        wizard.answer(true)
        wizard.setEmail("kid@home")
        wizard.next()
        assertTrue(wizard.state.value.emailInvalid)
        failures = 0
        wizard.setEmail(" Kid@Home.Example ")
        wizard.next()
        val draft = created.single()
        assertEquals("Kid", draft.name)
        assertEquals("1234", draft.pin)
        assertEquals("kid@home.example", draft.recoveryEmail)
        assertEquals(WizardStep.Finish, wizard.state.value.step)
    }

    @Test
    fun failedCreateStaysOnCreatingUntilRetried() {
        toPinQuestion()
        wizard.answer(false)
        wizard.answer(false)
        assertEquals(WizardStep.Creating, wizard.state.value.step)
        assertEquals("backend down", wizard.state.value.createError?.message)
        wizard.retry()
        assertEquals(WizardStep.Finish, wizard.state.value.step)
        assertEquals("Kid", wizard.state.value.created?.name)
        assertNull(created.single().pin)
    }
}
