/*
 * Runs one of eleven bodies, chosen by classId, behind a single three-argument function object;
 * contentPadding and content hold the captured values, and each body casts them to the types it
 * needs. Seven bodies are composable: they take a scope, a ComposerImpl and an int of flags, and
 * they read and write positional remembered slots. Of these, some emit a Box layout node and
 * others return a Modifier. The other bodies measure a layout, handle drag pointer changes, style
 * a Spannable and save focus before running a callback. Callers must pass arguments of the types
 * the chosen body casts to, or invoke throws ClassCastException.
 */
package androidx.tv.material3

import android.graphics.Typeface
import android.text.Spannable

import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationState
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.`Transition$$ExternalSyntheticOutline0`
import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.contextmenu.ContextMenuColors
import androidx.compose.foundation.contextmenu.ContextMenuScope
import androidx.compose.foundation.gestures.DragEvent.DragStarted
import androidx.compose.foundation.gestures.`DragGestureNode$startListeningForEvents$1`
import androidx.compose.foundation.gestures.ScrollableNode
import androidx.compose.foundation.interaction.MutableInteractionSourceImpl
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.`TextFieldPressGestureFilterKt$tapPressTextFieldModifier$1$2$1`
import androidx.compose.foundation.text.selection.SelectionMagnifierKt
import androidx.compose.foundation.text.selection.`SelectionMagnifierKt$rememberAnimatedMagnifierPosition$1$1`
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.runtime.`Latch$await$2$2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.NeverEqualPolicy
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.State
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.internal.ThreadMap_jvmKt
import androidx.compose.ui.Actual_jvmKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.`PainterNode$measure$1`
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.SuspendingPointerInputFilterKt
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.android.style.TypefaceSpan
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontSynthesis
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.SystemFontFamily
import androidx.compose.ui.unit.Constraints
import androidx.core.math.MathUtils
import androidx.navigation.compose.`NavHostKt$NavHost$visibleEntries$2$1`

import app.selvivia.androidtv.domain.model.Profile
import app.selvivia.androidtv.domain.stremio.MetaPreview
import app.selvivia.androidtv.ui.FocusStateViewModel
import app.selvivia.androidtv.ui.components.AvatarKt
import app.selvivia.androidtv.ui.screens.search.NativeSearchScreenKt
import app.selvivia.androidtv.ui.theme.GlassTokens

import kotlin.jvm.internal.Lambda

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobKt
import kotlinx.coroutines.internal.ContextScope

import okio.Okio

/**
 * Shared three-argument lambda; [classId] selects which body runs and how
 * [contentPadding] and [content] are interpreted.
 */
class `ButtonKt$ButtonImpl$2` private constructor(
    val classId: Int,
    val contentPadding: Any?,
    val content: Any?,
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {

    /**
     * Builds the variant with classId 8, storing state as contentPadding and impl as content; body
     * 8 reads state as a Boolean and passes it to impl.
     */
    constructor(
        impl: ComposableLambdaImpl,
        state: MutableState<*>,
    ) : this(8, state, impl)

    /**
     * Reorders its arguments: i becomes classId, o becomes contentPadding and o1 becomes content,
     * so callers put the variant number in the middle position.
     */
    constructor(
        o: Any?,
        i: Int,
        o1: Any?,
    ) : this(i, o, o1)

    override fun invoke(
        o: Any?,
        o1: Any?,
        o2: Any?,
    ): Any? {
        // Each branch casts o, o1, o2, contentPadding and content to its own expected types; a
        // classId outside 0 to 9 runs the else body rather than failing.
        when (classId) {
            0 -> {
                val scope = o as BoxScope
                val impl = o1 as ComposerImpl
                // Skips when the flags masked with 0x11 equal exactly 16 and the composer is
                // skipping. For example, flags 0x10 or 0x12 mask to 16 and may skip, while 0x11
                // masks to 17 and always composes.
                if ((((o2 as Number).toInt() and 0x11) == 16) && impl.skipping) {
                    impl.skipToGroupEnd()
                    return Unit
                }
                // labelLarge from the current LocalTypography becomes the provided text style for
                // everything the wrapped lambda composes.
                val labelLarge = (impl.consume(TypographyKt.LocalTypography) as Typography).labelLarge
                val impl1 = content as ComposableLambdaImpl
                val impl2 = contentPadding as PaddingValuesImpl
                // The inner lambda receives the padding and content captured here; the fixed
                // number is passed as the composableLambda key.
                TextKt.ProvideTextStyle(
                    labelLarge,
                    ThreadMap_jvmKt.composableLambda(
                        impl,
                        898599249,
                        `ButtonKt$ButtonImpl$2$1`(
                            impl2,
                            0,
                            impl1,
                        ),
                    ),
                    impl,
                    0x30,
                )
                return Unit
            }
            1 -> {
                val scope = o as MeasureScope
                // The child is measured once with the incoming constraints, and both branches
                // below place that same placeable.
                val placeable = (o1 as Measurable).measure_BRTryo0((o2 as Constraints).value)
                var l: Long
                // Only the lookahead pass can report a different size: if the predicate in
                // contentPadding rejects the transition's target state, the size is 0L, meaning 0
                // by 0, while the child is still placed.
                if (scope.isLookingAhead()) {
                    val value = (content as Transition<*>).`targetState$delegate`.value
                    l = if (!((contentPadding as Function1<Any?, Boolean>).invoke(value))) {
                        0L
                    } else {
                        MathUtils.IntSize(placeable.width, placeable.height)
                    }
                } else {
                    // Outside lookahead the reported size equals the measured child size; a 120 by
                    // 40 placeable yields a 120 by 40 layout.
                    l = MathUtils.IntSize(placeable.width, placeable.height)
                }
                // Packed size: width in the high 32 bits, height in the low 32 bits.
                return scope.`layout$1`(
                    (l shr 0x20).toInt(),
                    (l and 4294967295L).toInt(),
                    emptyMap(),
                    `PainterNode$measure$1`(placeable, 1),
                )
            }
            2 -> {
                val instance = o as ColumnScopeInstance
                val impl = o1 as ComposerImpl
                if ((((o2 as Number).toInt() and 0x11) == 16) && impl.skipping) {
                    impl.skipToGroupEnd()
                }
                else {
                    // The ContextMenuScope is created on first composition and reused afterwards,
                    // since rememberedValue returns the stored slot on later passes.
                    var o3 = impl.rememberedValue()
                    if (o3 === Composer.Companion.Empty) {
                        o3 = ContextMenuScope()
                        impl.updateRememberedValue(o3)
                    }
                    val scope = o3 as ContextMenuScope
                    // Clearing before contentPadding fills the scope again keeps items from the
                    // previous composition from being listed twice.
                    scope.composables.clear()
                    (contentPadding as Function1<Any?, Any?>).invoke(scope)
                    // Renders the collected items with the ContextMenuColors held in content.
                    scope.`Content$foundation_release`(
                        content as ContextMenuColors,
                        impl,
                        0,
                    )
                }
                return Unit
            }
            3 -> {
                // Body 3 gets two pointer changes and an offset: o is checked against canDrag and
                // fed to the velocity tracker, while o1's position sets the drag start.
                val change = o as PointerInputChange
                val change1 = o1 as PointerInputChange
                val packedValue = (o2 as Offset).packedValue
                val node = contentPadding as ScrollableNode
                // Nothing happens unless canDrag accepts the change; a rejected change neither
                // starts listening nor feeds the velocity tracker.
                if (node.canDrag.invoke(change) as Boolean) {
                    if (!node.isListeningForEvents) {
                        // The channel is created on the first accepted drag and then kept, so
                        // later drags reuse it.
                        if (node.channel == null) {
                            node.channel = Okio.`Channel$default`(Int.MAX_VALUE, 6, null)
                        }
                        // The flag is set before launching, so a later accepted change on this
                        // node sees it true and does not launch a second listener.
                        node.isListeningForEvents = true
                        JobKt.`launch$default`(
                            node.coroutineScope,
                            null,
                            null,
                            `DragGestureNode$startListeningForEvents$1`(node, null),
                            3,
                        )
                    }
                    // Records the accepted change in the VelocityTracker held in content.
                    RectKt.addPointerInputChange(content as VelocityTracker, change)
                    // The drag start is change1's position minus the offset in o2; for example,
                    // position (100, 50) minus (8, 0) gives a start at (92, 50).
                    val minus_MK_Hz9U = Offset.minus_MK_Hz9U(
                        change1.position,
                        packedValue,
                    )
                    // If the channel is still null nothing is sent, and the result of trySend is
                    // not checked.
                    val channel = node.channel
                    if (channel != null) {
                        channel.trySend_JP2dKIU(DragStarted(minus_MK_Hz9U))
                    }
                }
                return Unit
            }
            4 -> {
                val modifier = o as Modifier
                val impl = o1 as ComposerImpl
                (o2 as Number).toInt()
                // The replace group opened here is closed by impl.end(false) before returning.
                // Remembered slots between them are matched by position, so they must be read in
                // the same order on every composition.
                impl.startReplaceGroup(-102778667)
                var o3 = impl.rememberedValue()
                val policy = Composer.Companion.Empty
                // First composition creates a composition-scoped coroutine scope and stores its
                // canceller; later compositions reuse the stored one, so the scope stays tied to
                // this call site.
                val canceller = (
                    if (o3 == policy) {
                        `Transition$$ExternalSyntheticOutline0`.m(
                            AnchoredGroupPath.createCompositionCoroutineScope(impl),
                            impl,
                        )
                    } else {
                        o3
                    }
                ) as CompositionScopedCoroutineScopeCanceller
                val coroutineScope2: CoroutineScope = canceller.coroutineScope
                var o4 = impl.rememberedValue()
                // The state uses NeverEqualPolicy, so every write notifies readers even when the
                // same value is written again.
                if (o4 == policy) {
                    o4 = AnchoredGroupPath.mutableStateOf(
                        null,
                        NeverEqualPolicy.`INSTANCE$3`,
                    )
                    impl.updateRememberedValue(o4)
                }
                val state = o4 as MutableState<*>
                // rememberUpdatedState lets the long-lived gesture handler call the latest
                // function from contentPadding without being rebuilt for that change.
                val state1 = AnchoredGroupPath.rememberUpdatedState(
                    contentPadding as Function1<*, *>,
                    impl,
                )
                val impl1 = content as MutableInteractionSourceImpl
                // The disposable effect's callback is rebuilt when the interaction source changes.
                // The effect is keyed on the same source, so a new source disposes the old effect.
                val changed = impl.changed(impl1)
                var o5 = impl.rememberedValue()
                if (changed or (o5 == policy)) {
                    o5 = `Latch$await$2$2`(
                        state,
                        21,
                        impl1,
                    )
                    impl.updateRememberedValue(o5)
                }
                AnchoredGroupPath.DisposableEffect(
                    impl1,
                    o5 as Function1<Any?, Any?>,
                    impl,
                )
                val companion = Modifier.Companion
                // The pointer handler is rebuilt when the coroutine scope, the interaction source
                // or the updated-state holder changes; pointerInput is also keyed on the
                // interaction source.
                val z = impl.changedInstance(coroutineScope2) or impl.changed(impl1) or impl.changed(
                    state1,
                )
                var o6 = impl.rememberedValue()
                if (z or (o6 == policy)) {
                    val impl2 = content as MutableInteractionSourceImpl
                    val scope = coroutineScope2 as ContextScope
                    val o7 = `TextFieldPressGestureFilterKt$tapPressTextFieldModifier$1$2$1`(
                        scope,
                        state,
                        impl2,
                        state1,
                        null,
                    )
                    impl.updateRememberedValue(o7)
                    o6 = o7
                }
                val modifier1 = SuspendingPointerInputFilterKt.pointerInput(
                    companion,
                    impl1,
                    o6 as Function2<Any?, Any?, Any?>,
                )
                impl.end(false)
                return modifier1
            }
            5 -> {
                val modifier = o as Modifier
                val impl = o1 as ComposerImpl
                (o2 as Number).toInt()
                // As in body 4, this replace group must be ended before returning, and its
                // remembered slots must be read in a fixed order.
                impl.startReplaceGroup(759876635)
                var o3 = impl.rememberedValue()
                val policy = Composer.Companion.Empty
                // The derived state recomputes from the Function0 in contentPadding whenever the
                // state that function reads changes.
                if (o3 == policy) {
                    o3 = AnchoredGroupPath.derivedStateOf(
                        contentPadding as Function0<*>,
                    )
                    impl.updateRememberedValue(o3)
                }
                val state = o3 as State<*>
                var o4 = impl.rememberedValue()
                // The Animatable starts at the derived offset as read on first composition, with
                // OffsetDisplacementThreshold as its visibility threshold; later compositions
                // reuse it without resetting it.
                if (o4 == policy) {
                    val packedValue = (state.value as Offset).packedValue
                    val offset = Offset(packedValue)
                    val l = SelectionMagnifierKt.OffsetDisplacementThreshold
                    val offset1 = Offset(l)
                    var impl1 = SelectionMagnifierKt.UnspecifiedSafeOffsetVectorConverter
                    o4 = Animatable(
                        offset,
                        impl1,
                        offset1,
                        8,
                    )
                    impl.updateRememberedValue(o4)
                }
                val animatable = o4 as Animatable<*, *>
                var unit = Unit
                val changedInstance = impl.changedInstance(animatable)
                var o5 = impl.rememberedValue()
                if (changedInstance or (o5 == policy)) {
                    o5 = `SelectionMagnifierKt$rememberAnimatedMagnifierPosition$1$1`(
                        state,
                        animatable,
                        null,
                    )
                    impl.updateRememberedValue(o5)
                }
                // Keyed on Unit, so the stored coroutine starts once per entry into composition. A
                // new animatable instance only rebuilds the stored lambda; it does not restart the
                // effect.
                AnchoredGroupPath.LaunchedEffect(
                    impl,
                    unit,
                    o5 as Function2<Any?, Any?, Any?>,
                )
                var internalState: AnimationState<*, *> = animatable.internalState
                val changed = impl.changed(internalState)
                var o6 = impl.rememberedValue()
                // The Function0 handed to content wraps the animatable's internal state and is
                // rebuilt when that state object changes.
                if (changed or (o6 == policy)) {
                    o6 = `NavHostKt$NavHost$visibleEntries$2$1`(internalState, 5)
                    impl.updateRememberedValue(o6)
                }
                val function = o6 as Function0<*>
                // content turns the position provider into the Modifier this body returns.
                val modifier1: Modifier = (content as Function1<Any?, Any?>).invoke(function) as Modifier
                impl.end(false)
                return modifier1
            }
            6 -> {
                // Body 6 resolves a Typeface from a SpanStyle and applies it as a span over the
                // range given by o1 and o2.
                val style = o as SpanStyle
                val intValue = (o1 as Number).toInt()
                val intValue1 = (o2 as Number).toInt()
                // Missing style attributes get fixed fallbacks: weight becomes FontWeight.Normal,
                // the style value 0 and the synthesis value 1. Only fontFamily may reach the
                // resolver as null.
                val fontFamily: SystemFontFamily? = style.fontFamily
                val weight: FontWeight = style.fontWeight
                    ?: FontWeight.Normal
                val fontStyle = style.fontStyle
                val i: Int = (fontStyle?.value ?: 0)
                val fontStyle1 = FontStyle(i)
                val fontSynthesis = style.fontSynthesis
                val i1: Int = fontSynthesis?.value ?: 1
                val fontSynthesis1 = FontSynthesis(i1)
                // The resolver's result is cast to a non-null Typeface, so a null return throws at
                // this cast and no span is set.
                val typeface: Typeface? = (content as Function4<Any?, Any?, Any?, Any?, Any?>)
                    .invoke(fontFamily, weight, fontStyle1, fontSynthesis1) as Typeface
                val span = TypefaceSpan(0, typeface)
                (contentPadding as Spannable).setSpan(span, intValue, intValue1, 0x21)
                return Unit
            }
            7 -> {
                val s = o as String
                val s1 = o1 as String
                val preview = o2 as MetaPreview
                val model = contentPadding as FocusStateViewModel
                // The current library focus value is written to the SavedStateHandle under
                // library_focus_state before the callback in content runs with the two strings and
                // the preview.
                var value = model._libraryLiveState.value
                model.savedStateHandle.set("library_focus_state", value)
                (content as Function3<Any?, Any?, Any?, Any?>).invoke(s, s1, preview)
                return Unit
            }
            8 -> {
                val scope = o as BoxScope
                val impl = o1 as ComposerImpl
                val intValue = (o2 as Number).toInt()
                // This body masks the flags with 0x51 instead of 0x11. Flags 0x10 skip when the
                // composer is skipping, while setting bit 0x01 or 0x40 forces composing.
                if ((intValue and 0x51) == 16 && impl.skipping) {
                    impl.skipToGroupEnd()
                }
                else {
                    // A Box with GlassTokens row padding and TopStart alignment is emitted as a
                    // layout node. The steps below create or reuse the node, then set its measure
                    // policy, locals, key hash and modifier, in that order, before any children
                    // compose.
                    val modifier = OffsetKt.padding_VpY3zN4(
                        Modifier.Companion,
                        GlassTokens.RowHorizontalPadding,
                        GlassTokens.RowVerticalPadding,
                    )
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(
                        Alignment.Companion.TopStart,
                        false,
                    )
                    val compoundKeyHash = impl.compoundKeyHash
                    val map: PersistentCompositionLocalMap = impl.currentCompositionLocalScope()
                    val modifier1 = Actual_jvmKt.materializeModifier(
                        impl,
                        modifier,
                    )
                    val o3 = ComposeUiNode.Companion.Constructor
                    if (impl.applier !is Applier<*>) {
                        AnchoredGroupPath.invalidApplier()
                        throw NullPointerException()
                    }
                    impl.startReusableNode()
                    // A new node is created only while inserting; otherwise the existing node at
                    // this position is reused.
                    if (impl.inserting) {
                        impl.createNode(o3)
                    }
                    else {
                        impl.useNode()
                    }
                    val o4 = ComposeUiNode.Companion.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(
                        impl,
                        policy,
                        o4,
                    )
                    AnchoredGroupPath.set_impl(
                        impl,
                        map,
                        ComposeUiNode.Companion.SetResolvedCompositionLocals,
                    )
                    val o5 = ComposeUiNode.Companion.SetCompositeKeyHash
                    // The key hash is written when the node is new or the remembered hash differs,
                    // so an unchanged hash is not written again.
                    if (impl.inserting || (impl.rememberedValue() != compoundKeyHash)) {
                        `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, o5)
                    }
                    AnchoredGroupPath.set_impl(
                        impl,
                        modifier1,
                        ComposeUiNode.Companion.SetModifier,
                    )
                    // The state's Boolean is read here, during composition, so this body
                    // recomposes when it changes; children receive it together with the composer
                    // and a zero flag.
                    val value = (contentPadding as MutableState<Boolean>).value
                    (content as Function3<Any?, Any?, Any?, Any?>).invoke(value, impl, 0)
                    // end(true) closes the node group opened by startReusableNode.
                    impl.end(true)
                }
                return Unit
            }
            9 -> {
                val scope = o as BoxScope
                val impl = o1 as ComposerImpl
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x51) == 16 && impl.skipping) {
                    impl.skipToGroupEnd()
                    return Unit
                }

                // The avatar box is 56 wide and tall. It has a 3-wide white circle border while
                // the state is true and a zero-width transparent border otherwise, so the
                // selection changes the border without changing the size.
                val modifier = SizeKt.size_3ABfNKs(Modifier.Companion, 56f)
                val state = contentPadding as MutableState<Boolean>
                val modifier3 = ImageKt.border_xT4_qwU(
                    modifier,
                    if (state.value) 3.0f else 0.0f,
                    if (state.value) Color.White else Color.Transparent,
                    RoundedCornerShapeKt.CircleShape
                )

                val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                val compoundKeyHash = impl.compoundKeyHash
                val map = impl.currentCompositionLocalScope()
                val materializeModifier = Actual_jvmKt.materializeModifier(impl, modifier3)

                val factoryLambda = ComposeUiNode.Companion.Constructor
                if (impl.applier !is Applier<*>) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(factoryLambda)
                } else {
                    impl.useNode()
                }

                AnchoredGroupPath.set_impl(impl, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                AnchoredGroupPath.set_impl(impl, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)

                val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                }
                AnchoredGroupPath.set_impl(impl, materializeModifier, ComposeUiNode.Companion.SetModifier)

                // Avatar receives the profile's name, its id's hashCode as an int, the same size
                // of 56, and the profile's avatar key and color.
                val profile = content as Profile
                AvatarKt.Avatar_osbwsH8(
                    profile.name,
                    profile.id.hashCode(),
                    56f,
                    null,
                    profile.avatarKey,
                    profile.avatarColor,
                    impl,
                    0x180,
                )
                impl.end(true)

                return Unit
            }
            else -> {
                val scope = o as BoxScope
                val impl = o1 as ComposerImpl
                val intValue = (o2 as Number).toInt()
                if ((intValue and 0x51) == 16 && impl.skipping) {
                    impl.skipToGroupEnd()
                    return Unit
                }
                // The else body fills the available size with 1 of padding. It draws a border 2
                // wide in the theme's secondary color while the state is true, and a transparent
                // one otherwise.
                val modifier = OffsetKt.padding_3ABfNKs(
                    SizeKt.FillWholeMaxSize,
                    1f,
                )
                // The color lookup sits in its own replace group because LocalColorScheme is
                // consumed only on the true branch, which changes which calls run from one
                // composition to the next.
                impl.startReplaceGroup(1940660406)
                val l = if ((contentPadding as MutableState<Boolean>).value) {
                    (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).getSecondary_0d7_KjU()
                } else {
                    Color.Transparent
                }
                impl.end(false)
                val borderStroke = ImageKt.BorderStroke_cXLIe8U(2f, l)
                // The corner radius comes from NativeSearchScreenKt.KEY_CORNER, and the border is
                // appended after the padding, so it is drawn inside the 1 of padding.
                val roundedCornerShape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(
                    NativeSearchScreenKt.KEY_CORNER,
                )
                val modifier1 = modifier.then(
                    BorderModifierNodeElement(
                        borderStroke.width,
                        borderStroke.brush,
                        roundedCornerShape,
                    )
                )
                // Children are centered inside the bordered node and composed by the Function2 in
                // content, with the composer and a zero flag.
                val policy = BoxKt.maybeCachedBoxMeasurePolicy(
                    Alignment.Companion.Center,
                    false,
                )
                val compoundKeyHash = impl.compoundKeyHash
                val map: PersistentCompositionLocalMap = impl.currentCompositionLocalScope()
                val modifier2 = Actual_jvmKt.materializeModifier(
                    impl,
                    modifier1,
                )
                val o3 = ComposeUiNode.Companion.Constructor
                if (impl.applier !is Applier<*>) {
                    AnchoredGroupPath.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                if (impl.inserting) {
                    impl.createNode(o3)
                }
                else {
                    impl.useNode()
                }
                val o4 = ComposeUiNode.Companion.SetMeasurePolicy
                AnchoredGroupPath.set_impl(
                    impl,
                    policy,
                    o4,
                )
                AnchoredGroupPath.set_impl(
                    impl,
                    map,
                    ComposeUiNode.Companion.SetResolvedCompositionLocals,
                )
                val o5 = ComposeUiNode.Companion.SetCompositeKeyHash
                if (impl.inserting || (impl.rememberedValue() != compoundKeyHash)) {
                    `Scale$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, o5)
                }
                AnchoredGroupPath.set_impl(
                    impl,
                    modifier2,
                    ComposeUiNode.Companion.SetModifier,
                )
                (content as Function2<Any?, Any?, Any?>).invoke(impl, 0)
                impl.end(true)
                return Unit
            }
        }
    }
}
