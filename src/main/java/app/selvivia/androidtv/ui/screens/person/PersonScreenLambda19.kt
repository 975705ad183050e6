/*
 * Calls one of four composables again with arguments stored at construction, in Compose's restart
 * shape of a composer and an Int. Each constructor sets a classId and stores its arguments in the
 * shared eight slots in its own order. invoke reads them back from those slots with matching
 * casts, so a constructor and its branch must agree slot by slot. Branch 0 calls PersonScreen, 1
 * NativeSearchScreenKt.ActionRow, 2 SettingRowKt.SettingsCategoryList and 3
 * SettingRowKt.WatchlistActionDrawer. The changed flags passed on come from
 * Stack.updateChangedFlags: a fixed number in branches 0, 2 and 3, and intArg in branch 1.
 */
package app.selvivia.androidtv.ui.screens.person

import androidx.compose.runtime.GapComposer
import androidx.compose.runtime.Stack
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.core.os.BundleKt

import app.selvivia.androidtv.data.MetaRepository
import app.selvivia.androidtv.data.UserSettingsRepositoryImpl
import app.selvivia.androidtv.domain.model.ListProvider
import app.selvivia.androidtv.domain.model.ProviderSyncSettings
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.screens.search.MicBinding
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreenKt
import app.selvivia.androidtv.ui.screens.search.NativeSearchViewModel
import app.selvivia.androidtv.ui.screens.settings.SettingRowKt
import app.selvivia.androidtv.ui.screens.settings.SettingsCategory

// Several merged composable lambda bodies; classId selects which one runs.
class PersonScreenLambda19 : Function2<Any?, Any?, Any?> {
    /**
     * Each constructor fixes one id: 0, 1, 2 or 3, in the order they appear in the class.
     */
    val classId: Int
    /**
     * This is PersonScreen's first argument in branch 0 and the flags base in branch 1; branches 2
     * and 3 pass it on as an ordinary argument.
     */
    val intArg: Int
    /**
     * The slots are untyped because their content depends on classId; third can be Function<*>
     * because every branch stores a function in it.
     */
    val first: Any?
    val second: Any?
    val third: Function<*>?
    val fourth: Any?
    val fifth: Any?
    val sixth: Any?
    val seventh: Any?
    val eighth: Any?

    constructor(intArg: Int, repository: MetaRepository, impl: UserSettingsRepositoryImpl, function: Function0<*>,
            function1: Function3<*, *, *, *>, modifier: Modifier, text: String, settings: ProviderSyncSettings,
            model: FocusStateViewModel, changed: Int) {
        // Branch 0 fills the slots in call order, first to eighth, with intArg kept apart.
        classId = 0
        this.intArg = intArg
        first = repository
        second = impl
        third = function
        fourth = function1
        fifth = modifier
        sixth = text
        seventh = settings
        eighth = model
    }

    /**
     * The composer arrives in p1; p2 is not read.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (classId) {
            0 -> {
                val repository = first as MetaRepository
                val impl = second as UserSettingsRepositoryImpl
                val function = third as Function0<*>
                val function1 = fourth as Function3<*, *, *, *>
                val modifier = fifth as Modifier
                val text = sixth as String
                val settings = seventh as ProviderSyncSettings
                val model = eighth as FocusStateViewModel
                val composer = p1 as GapComposer
                val updateChangedFlags = Stack.updateChangedFlags(134217793)
                // Arguments go to PersonScreen in the same order the constructor took them.
                BundleKt.PersonScreen(intArg, repository, impl, function, function1, modifier, text, settings, model,
                        composer, updateChangedFlags)
            }
            1 -> {
                // Slots are read out of numeric order here; the mapping must match the constructor
                // that sets classId 1.
                val model = first as NativeSearchViewModel
                val list = second as List<*>
                val requester = fourth as FocusRequester
                val function = sixth as Function1<*, *>
                val function1 = seventh as Function1<*, *>
                val binding = eighth as MicBinding
                val function2 = third as Function0<*>
                val modifier = fifth as Modifier
                val composer = p1 as GapComposer
                NativeSearchScreenKt.ActionRow(model, list, requester, function, function1, binding, function2,
                        modifier, composer, Stack.updateChangedFlags(intArg or 1))
            }
            2 -> {
                // Slot layout matches the constructor that sets classId 2, where fourth and fifth
                // hold the requester and the modifier.
                val category = first as SettingsCategory
                val function = second as Function1<*, *>
                val function1 = third as Function1<*, *>
                val modifier = fifth as Modifier
                val requester = fourth as FocusRequester
                val function2 = seventh as Function1<*, *>
                val text = sixth as String
                val list = eighth as List<*>
                val composer = p1 as GapComposer
                val updateChangedFlags = Stack.updateChangedFlags(1576369)
                SettingRowKt.SettingsCategoryList(category, function, function1, modifier, requester, intArg,
                        function2, text, list, composer, updateChangedFlags)
            }
            else -> {
                val text = sixth as String
                // The first slot may hold null here, so it is cast to a nullable Int.
                val integer = first as Int?
                val provider = second as ListProvider
                val otherText = fourth as String
                val function = third as Function0<*>
                val function1 = fifth as Function0<*>
                val function2 = seventh as Function1<*, *>
                val function3 = eighth as Function0<*>
                val composer = p1 as GapComposer
                val updateChangedFlags = Stack.updateChangedFlags(102432769)
                // intArg goes second, between the text and the nullable Int.
                SettingRowKt.WatchlistActionDrawer(text, intArg, integer, provider, otherText, function, function1,
                        function2, function3, composer, updateChangedFlags)
            }
        }
        return Unit
    }

    /**
     * Branch 1 constructor; intArg here is the base for the changed flags.
     */
    constructor(model: NativeSearchViewModel, list: List<*>, requester: FocusRequester, function: Function1<*, *>,
            function1: Function1<*, *>, binding: MicBinding, function2: Function0<*>, modifier: Modifier, intArg: Int) {
        classId = 1
        first = model
        second = list
        fourth = requester
        sixth = function
        seventh = function1
        eighth = binding
        third = function2
        fifth = modifier
        this.intArg = intArg
    }

    /**
     * Branch 2 constructor; intArg is passed through as SettingsCategoryList's sixth argument.
     */
    constructor(category: SettingsCategory, function: Function1<*, *>, function1: Function1<*, *>, modifier: Modifier,
            requester: FocusRequester, intArg: Int, function2: Function1<*, *>, text: String, list: List<*>,
            changed: Int) {
        classId = 2
        first = category
        second = function
        third = function1
        fifth = modifier
        fourth = requester
        this.intArg = intArg
        seventh = function2
        sixth = text
        eighth = list
    }

    /**
     * Branch 3 constructor; the first slot takes a nullable Int and the two text arguments go to
     * the sixth and fourth slots.
     */
    constructor(text: String, intArg: Int, integer: Int?, provider: ListProvider, otherText: String,
            function: Function0<*>, function1: Function0<*>, function2: Function1<*, *>, function3: Function0<*>,
            changed: Int) {
        classId = 3
        sixth = text
        this.intArg = intArg
        first = integer
        second = provider
        fourth = otherText
        third = function
        fifth = function1
        seventh = function2
        eighth = function3
    }
}
