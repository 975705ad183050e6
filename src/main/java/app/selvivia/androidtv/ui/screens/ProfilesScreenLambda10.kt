/*
 * One composer callback stands for two different screen calls. A single private constructor keeps
 * every argument in shared slots typed Any? or as plain function types, and each public
 * constructor fills those slots in its own order and fixes classId. invoke reads classId, casts
 * each slot back to the type that constructor stored, and calls ProfilesScreen or DetailsScreen
 * with the composer it receives. When the slot layout changes, a constructor and its branch in
 * invoke have to change together; otherwise a cast fails at run time.
 */
package app.selvivia.androidtv.ui.screens

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier

import app.selvivia.androidtv.data.AddonRepository
import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsLibraryViewModel
import app.selvivia.androidtv.ui.screens.details.DetailsScreen

// Variant 0 recomposes ProfilesScreen, variant 1 recomposes DetailsScreen.
class ProfilesScreenLambda10 private constructor(
    private val classId: Int,
    private val subject: Any?,
    private val text: String,
    private val onItem: Function1<*, *>,
    private val onPair: Function2<*, *, *>,
    private val onValue: Function1<*, *>,
    private val modifierOrHandler: Any?,
    private val viewModelOrHandler: Any?,
    private val keyOrHandler: Any?,
    private val addonsOrHandler: Any?,
    private val metaOrHandler: Any?,
    private val content: Function3<*, *, *, *>,
    private val focusOrHandler: Any?,
    private val onDone: Function<*>,
    private val onBack: Function0<*>
) : (GapComposer, Int) -> Unit {

    /**
     * Builds variant 1. The profile goes into subject, the modifier into modifierOrHandler, the
     * library view model into viewModelOrHandler, the key into keyOrHandler, the repositories into
     * addonsOrHandler and metaOrHandler, and the focus view model into focusOrHandler.
     */
    constructor(
        profile: Profile,
        text: String,
        key: String,
        addonRepository: AddonRepository,
        metaRepository: MetaRepository,
        onPair: Function2<*, *, *>,
        onBack: Function0<*>,
        onItem: Function1<*, *>,
        content: Function3<*, *, *, *>,
        onValue: Function1<*, *>,
        onDone: Function0<*>,
        modifier: Modifier,
        libraryViewModel: DetailsLibraryViewModel,
        focusViewModel: FocusStateViewModel,
        changed: Int
    ) : this(
        1,
        profile,
        text,
        onItem,
        onPair,
        onValue,
        modifier,
        libraryViewModel,
        key,
        addonRepository,
        metaRepository,
        content,
        focusViewModel,
        onDone,
        onBack
    )

    /**
     * Builds variant 0. The profile list goes into subject, and the six extra handlers and
     * callbacks go into the shared slots in the order that the variant-0 branch of invoke reads
     * them back.
     */
    constructor(
        profiles: List<*>,
        text: String,
        onItem: Function1<*, *>,
        onPair: Function2<*, *, *>,
        onValue: Function1<*, *>,
        firstHandler: Function2<*, *, *>,
        secondHandler: Function2<*, *, *>,
        firstCallback: Function1<*, *>,
        secondCallback: Function1<*, *>,
        thirdCallback: Function1<*, *>,
        content: Function3<*, *, *, *>,
        thirdHandler: Function2<*, *, *>,
        onDone: Function1<*, *>,
        onBack: Function0<*>,
        changed: Int
    ) : this(
        0,
        profiles,
        text,
        onItem,
        onPair,
        onValue,
        firstHandler,
        secondHandler,
        firstCallback,
        secondCallback,
        thirdCallback,
        content,
        thirdHandler,
        onDone,
        onBack
    )

    /**
     * classId 0 selects ProfilesScreen. Any other value falls through to DetailsScreen, so only
     * the two values set by the constructors are meaningful.
     */
    override fun invoke(composer: GapComposer, changed: Int) {
        when (classId) {
            0x0 -> {
                // Each cast here must match the slot that the variant-0 constructor filled. A
                // mismatch throws ClassCastException when the lambda is invoked, not when it is
                // built.
                val profiles = subject as List<*>
                val firstHandler = modifierOrHandler as Function2<*, *, *>
                val secondHandler = viewModelOrHandler as Function2<*, *, *>
                val firstCallback = keyOrHandler as Function1<*, *>
                val secondCallback = addonsOrHandler as Function1<*, *>
                val thirdCallback = metaOrHandler as Function1<*, *>
                val thirdHandler = focusOrHandler as Function2<*, *, *>
                // In this variant onDone holds a one-argument function, whereas variant 1 stores a
                // no-argument one in the same field.
                val onSelected = onDone as Function1<*, *>
                // The changed flags passed on are computed from a fixed constant on every call,
                // not from the changed argument of invoke.
                val updateChangedFlags = Stack.updateChangedFlags(1)
                ProfilesScreen(
                    profiles,
                    text,
                    onItem,
                    onPair,
                    onValue,
                    firstHandler,
                    secondHandler,
                    firstCallback,
                    secondCallback,
                    thirdCallback,
                    content,
                    thirdHandler,
                    onSelected,
                    onBack,
                    composer,
                    updateChangedFlags
                )
            }
            else -> {
                // These casts read back the slots that the variant-1 constructor filled: the
                // profile from subject, the key from keyOrHandler, and so on.
                val profile = subject as Profile
                val key = keyOrHandler as String
                val addonRepository = addonsOrHandler as AddonRepository
                val metaRepository = metaOrHandler as MetaRepository
                val onDismiss = onDone as Function0<*>
                val modifier = modifierOrHandler as Modifier
                val libraryViewModel = viewModelOrHandler as DetailsLibraryViewModel
                val focusViewModel = focusOrHandler as FocusStateViewModel
                val updateChangedFlags = Stack.updateChangedFlags(36865)
                // DetailsScreen takes onPair, onBack and onItem in that order, which is not the
                // order in which they are stored.
                DetailsScreen(
                    profile,
                    text,
                    key,
                    addonRepository,
                    metaRepository,
                    onPair,
                    onBack,
                    onItem,
                    content,
                    onValue,
                    onDismiss,
                    modifier,
                    libraryViewModel,
                    focusViewModel,
                    composer,
                    updateChangedFlags
                )
            }
        }
    }
}
