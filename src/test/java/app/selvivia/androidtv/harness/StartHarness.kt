package app.selvivia.androidtv.harness

import app.selvivia.androidtv.ui.grantInternet
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.InputDevice
import android.view.KeyEvent
import android.view.PixelCopy
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.AccessibilityAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.text.AnnotatedString
import androidx.test.platform.app.InstrumentationRegistry
import app.selvivia.androidtv.stubs.StandIns
import java.io.File
import java.time.Duration
import org.junit.Assert.fail
import org.junit.AssumptionViolatedException
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runner.notification.Failure
import org.junit.runner.notification.RunNotifier
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowChoreographer

/**
 * The README's start harness, not a test: starts the app's MainActivity under Robolectric with the
 * stand-in servers running, then reads commands from standard input and prints what the screen
 * holds after each one (focused line marked with ">"). Runs only with -Dharness=true:
 *   mvn -B -q test -Dtest=StartHarness -Dharness=true -DforkCount=0 -Drobolectric.usePreinstrumentedJars=false
 * Commands: up, down, left, right, enter, back, hold (Select held), type <text>, wait [ms], dump (semantics tree),
 * shot <file.png> (screenshot), quit.
 */
@RunWith(StartHarness.Runner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
class StartHarness {

    /**
     * Skips (as Assume does) without -Dharness=true, before any Application is created; fails at once,
     * naming the start chain, while the app's Application class is not in the build.
     */
    class Runner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
        override fun run(notifier: RunNotifier) {
            val missing = runCatching { Class.forName(APPLICATION, false, javaClass.classLoader) }.isFailure
            if (harnessing() && !missing) return super.run(notifier)
            val test = describeChild(children.first())
            notifier.fireTestStarted(test)
            if (!harnessing()) notifier.fireTestAssumptionFailed(Failure(test, AssumptionViolatedException("the start harness runs only with -Dharness=true")))
            else notifier.fireTestFailure(Failure(test, AssertionError("$APPLICATION is not in the build, so $MAIN_ACTIVITY cannot start")))
            notifier.fireTestFinished(test)
        }
    }

    @Test
    fun run() {
        StandIns().start().use { standIns ->
            println("stand-ins: backend ${standIns.backendUrl} (selvivia.backend.url), addon ${standIns.addonUrl}/manifest.json")
            @Suppress("UNCHECKED_CAST")
            val main = runCatching { Class.forName(MAIN_ACTIVITY) as Class<out Activity> }
                .getOrElse { fail("${RuntimeEnvironment.getApplication().javaClass.name} started; $MAIN_ACTIVITY is not in the build yet"); return }
            InstrumentationRegistry.getInstrumentation().setInTouchMode(false)   // a TV: D-pad, not touch
            grantInternet(RuntimeEnvironment.getApplication())
            Robolectric.buildActivity(main).setup().windowFocusChanged(true).use { controller ->
                // From here frames come as the clock moves, one each 16 ms. Left to itself, Robolectric moves
                // the clock on each frame it schedules, so an endless animation (a spinner) never lets it idle.
                ShadowChoreographer.setPaused(true)
                ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
                commands(controller.get())
            }
        }
    }

    private var current: Activity? = null

    private fun commands(activity: Activity) {
        current = activity
        settle(3000)
        show(activity)
        val input = System.`in`.bufferedReader()
        while (true) {
            val line = input.readLine()?.trim() ?: return
            val arg = line.substringAfter(' ', "").trim()
            when (val command = line.substringBefore(' ')) {
                // On a text field, enter is the on-screen keyboard's action key (Next / Done).
                "enter" if focusedField(activity)?.config?.getOrNull(SemanticsActions.OnImeAction) != null ->
                    focusedField(activity)!!.config[SemanticsActions.OnImeAction].action?.invoke()
                in KEYS, "hold" -> (KEYS[command] ?: KeyEvent.KEYCODE_DPAD_CENTER).let { code ->
                    // A TV gives the window's content focus for the first key.
                    val root = composeRoot(activity)?.view
                    if (root?.findFocus() == null) root?.requestFocus()
                    // Keys go to the top window: the activity's own, or a dialog over it.
                    val window = topWindow(activity)
                    // hold: Select kept down past the app's long-press time (500 ms), then the key repeat a remote
                    // sends for a held key, the first marked long press (Surface long-clicks on it), then released.
                    val events = listOf(KeyEvent.ACTION_DOWN to 0) + listOf(KeyEvent.ACTION_DOWN to 1).filter { command == "hold" } + (KeyEvent.ACTION_UP to 0)
                    for ((action, repeat) in events) {
                        if (repeat > 0) settle(1000)
                        // From the D-pad, as a remote sends them (text fields then let focus move on).
                        val event = KeyEvent(0, 0, action, code, repeat, 0, -1, 0, if (repeat == 1) KeyEvent.FLAG_LONG_PRESS else 0, InputDevice.SOURCE_DPAD)
                        // From the remote's device: a text field lets only a D-pad device's keys move focus on.
                        (org.robolectric.shadow.api.Shadow.extract<Any>(event) as org.robolectric.shadows.ShadowInputEvent).setDevice(REMOTE)
                        if (window == activity.window.decorView) activity.dispatchKeyEvent(event)
                        else window.dispatchKeyEvent(event)
                    }
                }
                "type" -> type(activity, arg)
                "wait" -> settle(arg.toLongOrNull() ?: 3000)
                "dump" -> { println(composeRoot(activity)?.let { tree(it.semanticsOwner.unmergedRootSemanticsNode, "") } ?: "no Compose content"); continue }
                "shot" -> { shot(activity, File(arg.ifEmpty { "screen.png" })); continue }
                "quit" -> return
                "" -> {}
                else -> { println("commands: up down left right enter back hold | type <text> | wait [ms] | dump | shot <file.png> | quit"); continue }
            }
            settle()
            show(activity)
        }
    }

    /** Runs the main looper with the clock moving while network answers arrive on other threads. */
    private fun settle(realMs: Long = 1500) {
        val end = System.currentTimeMillis() + realMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            current?.let { composeRoot(it)?.measureAndLayoutForTest() }
            Thread.sleep(4)
        }
    }

    /** The merged semantics tree's texts, one node a line; ">" marks the focused node. */
    private fun show(activity: Activity) {
        if (activity.isFinishing) println("(the activity has finished)")
        // An activity the app starts (the system installer, a settings screen) shows as its intent.
        generateSequence { shadowOf(activity.application).nextStartedActivity }.forEach { println("(started: ${it.action} ${it.data ?: ""})") }
        val root = composeRoot(activity) ?: return println("(no Compose content on screen)")
        println("--- screen ---")
        nodes(root.semanticsOwner.rootSemanticsNode).forEach { n ->
            val text = (n.config.getOrNull(SemanticsProperties.EditableText)?.let { listOf("[${it.text}]") }.orEmpty() +
                n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + state(n)).joinToString(" | ")
            val focused = n.config.getOrNull(SemanticsProperties.Focused) == true
            if (text.isNotEmpty() || focused) println((if (focused) "> " else "  ") + text)
        }
    }

    /** A switch's or check box's state ([on], [off], [mixed]); [selected] marks the chosen one of a list. */
    private fun state(n: SemanticsNode): List<String> = listOfNotNull(
        n.config.getOrNull(SemanticsProperties.ToggleableState)?.let {
            when (it) { ToggleableState.On -> "[on]"; ToggleableState.Off -> "[off]"; ToggleableState.Indeterminate -> "[mixed]" }
        },
        "[selected]".takeIf { n.config.getOrNull(SemanticsProperties.Selected) == true },
    )

    private fun focusedField(activity: Activity) = composeRoot(activity)?.semanticsOwner?.unmergedRootSemanticsNode?.let(::nodes)?.lastOrNull {
        it.config.getOrNull(SemanticsProperties.Focused) == true && SemanticsActions.SetText in it.config
    }

    private fun type(activity: Activity, text: String) {
        val node = focusedField(activity) ?: return println("no focused text field")
        node.config.getOrNull(SemanticsActions.InsertTextAtCursor)?.action?.invoke(AnnotatedString(text))
            ?: node.config[SemanticsActions.SetText].action?.invoke(
                AnnotatedString(node.config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty() + text))
    }

    private fun tree(n: SemanticsNode, indent: String): String = buildString {
        append("${indent}Node #${n.id} at ${n.boundsInRoot}\n")
        val (actions, properties) = n.config.partition { it.value is AccessibilityAction<*> }
        properties.forEach { (key, value) -> append("$indent  ${key.name} = $value\n") }
        if (actions.isNotEmpty()) append("$indent  Actions = ${actions.map { it.key.name }}\n")
        n.children.forEach { append(tree(it, "$indent  ")) }
    }

    private fun shot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        var copied = false
        runCatching { PixelCopy.request(activity.window, bitmap, { copied = it == PixelCopy.SUCCESS }, Handler(Looper.getMainLooper())) }
        shadowOf(Looper.getMainLooper()).idle()
        if (!copied) view.draw(Canvas(bitmap))
        // Each dialog over the activity is drawn on top, centred as its window is, over the dim its
        // window asks for (the system's compositor draws that dim, not the dialog's own views).
        windows().filter { it != view }.forEach { top ->
            val canvas = Canvas(bitmap)
            (top.layoutParams as? WindowManager.LayoutParams)?.takeIf { it.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0 }
                ?.let { canvas.drawColor(Color.argb((it.dimAmount * 255).toInt(), 0, 0, 0)) }
            canvas.translate((view.width - top.width) / 2f, (view.height - top.height) / 2f)
            top.draw(canvas)
        }
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot ${bitmap.width}x${bitmap.height} -> ${file.absolutePath}")
    }

    /** The Compose content of the top window (a dialog's when one is open). */
    private fun composeRoot(activity: Activity): ViewRootForTest? = findRoot(topWindow(activity))

    /** The last window added and still attached: a dialog over the activity, or the activity's own. */
    private fun topWindow(activity: Activity): View = windows().lastOrNull() ?: activity.window.decorView

    /** The windows with Compose content, bottom to top. */
    private fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }
            .get(global.getMethod("getInstance").invoke(null)) as List<*>
        return views.filterIsInstance<View>().filter { it.isAttachedToWindow && findRoot(it) != null }
    }

    private fun findRoot(view: View): ViewRootForTest? = when (view) {
        is ViewRootForTest -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findRoot(view.getChildAt(it)) }
        else -> null
    }

    private fun nodes(n: SemanticsNode): List<SemanticsNode> = listOf(n) + n.children.flatMap(::nodes)

    companion object {
        fun harnessing() = System.getProperty("harness") == "true"
        val REMOTE: InputDevice by lazy {
            org.robolectric.shadows.InputDeviceBuilder.newBuilder().setId(1).setSources(InputDevice.SOURCE_DPAD or InputDevice.SOURCE_KEYBOARD).build()
        }
        const val MAIN_ACTIVITY = "app.selvivia.androidtv.MainActivity"
        const val APPLICATION = "app.selvivia.androidtv.SelviViaApplication"
        val KEYS = mapOf(
            "up" to KeyEvent.KEYCODE_DPAD_UP, "down" to KeyEvent.KEYCODE_DPAD_DOWN, "left" to KeyEvent.KEYCODE_DPAD_LEFT,
            "right" to KeyEvent.KEYCODE_DPAD_RIGHT, "enter" to KeyEvent.KEYCODE_DPAD_CENTER, "back" to KeyEvent.KEYCODE_BACK,
        )
    }
}
