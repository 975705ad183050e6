package app.selvivia.androidtv.ui.focus

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Home's invisible first-focus target hands focus that lands on it on to content that loads after it. */
@RunWith(RobolectricTestRunner::class)
class InitialFocusTest {
    @get:Rule val rule = createComposeRule()

    @Test
    fun invisibleTargetTakesFirstFocusAndPassesItToContentThatAppearsLater() {
        rule.setContent {
            val content = remember { FocusRequester() }
            var loaded by remember { mutableStateOf(false) }
            LaunchedEffect(Unit) { delay(300); loaded = true }
            Column {
                Box(Modifier.size(1.dp).testTag("target").focusTrampoline(content).initialFocus(rememberInitialFocus()))
                if (loaded) Box(Modifier.size(10.dp).testTag("poster").focusRequester(content).focusable())
            }
        }
        // As when the window gains focus: the first focusable, the invisible target, takes it.
        rule.onNode(hasTestTag("target")).requestFocus()
        // The trampoline tries again while the content is not there yet.
        rule.waitUntil(15_000) { rule.onAllNodes(hasTestTag("poster") and isFocused()).fetchSemanticsNodes().isNotEmpty() }
    }
}
